// Stand-in for the sliding-menu widget library: a small working replacement with only the members this app calls.
// Holds one horizontal LinearLayout of two children, the menu and the content; the menu is the screen
// width less the rightPadding attribute, the content the full screen width. It starts closed.
package com.x.sildemenu.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

public class SidleMenu extends HorizontalScrollView {
	private final int screenWidth;
	private final int rightPadding;
	private int menuWidth;
	private boolean placed;

	public SidleMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingMenu);
		rightPadding = a.getDimensionPixelSize(R.styleable.SlidingMenu_rightPadding,
				(int) (50 * context.getResources().getDisplayMetrics().density));
		a.recycle();
		setHorizontalScrollBarEnabled(false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		ViewGroup wrapper = (ViewGroup) getChildAt(0);
		menuWidth = screenWidth - rightPadding;
		wrapper.getChildAt(0).getLayoutParams().width = menuWidth;
		wrapper.getChildAt(1).getLayoutParams().width = screenWidth;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (!placed) {
			placed = true;
			scrollTo(menuWidth, 0);
		}
	}

	/** A drag settles open or closed, whichever is nearer. */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			smoothScrollTo(getScrollX() > menuWidth / 2 ? menuWidth : 0, 0);
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/** Opens the menu when mostly closed, otherwise closes it. */
	public void toggle() {
		smoothScrollTo(getScrollX() > menuWidth / 2 ? 0 : menuWidth, 0);
	}
}
