/*
 * Adds swipe-to-delete to a ListView. A horizontal swipe on a row shows a popup delete button over
 * that row's right end, and tapping the button passes the row's adapter position to
 * OnItemDeleteListener. onTouchEvent records the touched position on ACTION_DOWN and decides on
 * ACTION_MOVE whether the gesture is a swipe. The button's click handler reads selectedItem, which
 * the last down event set.
 */
package com.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.PopupWindow;

import fenvozo.greenwinter.breath.R;

/**
 * 侧滑删除列表：在某一行上横向滑动，行右端显示删除按钮，点击后回调 onItemDelete(该行位置)。
 * 按钮显示时再按下列表只收起按钮。
 */
public class SidleDelListView extends ListView {
	private OnItemDeleteListener onItemDeleteListener;
	private PopupWindow delPopup;
	private int touchSlop;
	private float downX, downY;
	/**
	 * Adapter position under the last ACTION_DOWN, or INVALID_POSITION when the touch hit no row.
	 * A swipe that starts on no row is ignored.
	 */
	private int selectedItem;
	/**
	 * Becomes true once the current gesture counts as a swipe; after that, every event of the
	 * gesture is consumed here.
	 */
	private boolean isSliding;
	/**
	 * True when the gesture began while the button was showing. That down only dismisses the
	 * button, and the rest of the gesture is swallowed.
	 */
	private boolean isHiding;

	public SidleDelListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		View view = LayoutInflater.from(context).inflate(R.layout.layout_button, null);
		delPopup = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		view.findViewById(R.id.btn_del).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				delPopup.dismiss();
				if (onItemDeleteListener != null) {
					onItemDeleteListener.onItemDelete(selectedItem);
				}
			}
		});
	}

	public void setOnItemDeleteListener(OnItemDeleteListener onItemDeleteListener) {
		this.onItemDeleteListener = onItemDeleteListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			isSliding = false;
			isHiding = delPopup.isShowing();
			if (isHiding) {
				delPopup.dismiss();
				return true;
			}
			downX = ev.getX();
			downY = ev.getY();
			selectedItem = pointToPosition((int) downX, (int) downY);
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && !isSliding && !isHiding
				&& selectedItem != INVALID_POSITION
				&& Math.abs(ev.getX() - downX) > touchSlop
				&& Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
			// A move counts as a swipe only once per gesture, and only when horizontal travel
			// exceeds the touch slop and also exceeds vertical travel. For example, with a slop of
			// 8, dx=20 and dy=5 passes, while dx=20 and dy=25 stays a scroll.
			isSliding = true;
			// getChildAt takes an index among the visible children, so the adapter position is
			// offset by the first visible position.
			showDelButton(getChildAt(selectedItem - getFirstVisiblePosition()));
			// 取消列表自身的按下状态，滑动不算点击
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		// Swallows the rest of a swipe or of a dismissing gesture, so the list neither scrolls nor
		// registers a click.
		if (isSliding || isHiding) {
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 删除按钮盖在该行的右端
	 */
	private void showDelButton(View item) {
		View content = delPopup.getContentView();
		// Measures the button view before it is shown, to learn its width for the x offset.
		content.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		delPopup.setHeight(item.getHeight());
		// showAsDropDown puts the popup below its anchor. The negative height offset lifts it up
		// to the row's top, and the x offset lines its right edge up with the row's right edge.
		delPopup.showAsDropDown(item, item.getWidth() - content.getMeasuredWidth(), -item.getHeight());
	}

	public interface OnItemDeleteListener {
		void onItemDelete(int index);
	}
}
