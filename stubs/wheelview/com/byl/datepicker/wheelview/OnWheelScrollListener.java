// Stand-in for the wheel date-picker widget library: a small working replacement with only the members this app calls.
package com.byl.datepicker.wheelview;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
