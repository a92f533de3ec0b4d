// Stand-in for the wheel date-picker widget library: a small working replacement with only the members this app calls.
// A vertical wheel of the adapter's items: a drag scrolls it, lifting the finger settles on the
// item nearest the centre line.
package com.byl.datepicker.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.byl.datepicker.wheelview.adapter.NumericWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the adapter's items as a vertical wheel, and a drag moves the current item one whole row
 * at a time. Lifting the finger just drops the leftover drag offset, with no fling or settling
 * animation as in the wheel library. setCurrentItem stores any index without a check, while the
 * library wraps it on a cyclic wheel and ignores an out-of-range index otherwise.
 */
public class WheelView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<OnWheelScrollListener> listeners = new ArrayList<OnWheelScrollListener>();
	private NumericWheelAdapter adapter;
	private boolean cyclic;
	private int visibleItems = 5;
	private int current;
	private float offset; // drag distance not yet turned into whole items, in px
	private float lastY;
	private boolean scrolling;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setViewAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, adapter.getTextSize(),
				getResources().getDisplayMetrics()));
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		listeners.add(listener);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	/** Selects the item at index (from 0) without telling the scrolling listeners. */
	public void setCurrentItem(int index) {
		current = index;
		invalidate();
	}

	public int getCurrentItem() {
		return current;
	}

	private float itemHeight() {
		return paint.getTextSize() * 1.6f;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = adapter == null ? 0 : (int) paint.measureText(adapter.getItemText(adapter.getItemsCount() - 1)) * 2;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize((int) (itemHeight() * visibleItems), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null) {
			return;
		}
		float h = itemHeight();
		float centre = getHeight() / 2f;
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(0, centre - h / 2, getWidth(), centre - h / 2, paint);
		canvas.drawLine(0, centre + h / 2, getWidth(), centre + h / 2, paint);
		int count = adapter.getItemsCount();
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = current + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			float baseline = centre + i * h + offset - (paint.ascent() + paint.descent()) / 2;
			canvas.drawText(adapter.getItemText(index), getWidth() / 2f, baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!scrolling) {
				scrolling = true;
				for (OnWheelScrollListener l : listeners) {
					l.onScrollingStarted(this);
				}
			}
			offset += event.getY() - lastY;
			lastY = event.getY();
			int count = adapter.getItemsCount();
			float h = itemHeight();
			while (offset > h / 2 && (cyclic || current > 0)) {
				current = (current - 1 + count) % count;
				offset -= h;
			}
			while (offset < -h / 2 && (cyclic || current < count - 1)) {
				current = (current + 1) % count;
				offset += h;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			offset = 0;
			invalidate();
			if (scrolling) {
				scrolling = false;
				for (OnWheelScrollListener l : listeners) {
					l.onScrollingFinished(this);
				}
			}
			break;
		}
		return true;
	}
}
