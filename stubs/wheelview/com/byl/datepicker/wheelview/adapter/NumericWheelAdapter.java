// Stand-in for the wheel date-picker widget library: a small working replacement with only the members this app calls.
package com.byl.datepicker.wheelview.adapter;

import android.content.Context;

/** The numbers min..max, each followed by the label; item 0 is min. */
public class NumericWheelAdapter {
	private final int min;
	private final int max;
	private String label = "";
	private int textSize = 24;

	public NumericWheelAdapter(Context context, int min, int max) {
		this.min = min;
		this.max = max;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/** In sp. */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public int getItemsCount() {
		return max - min + 1;
	}

	public String getItemText(int index) {
		return (min + index) + label;
	}

	public int getTextSize() {
		return textSize;
	}
}
