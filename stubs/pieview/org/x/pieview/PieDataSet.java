// Stand-in for the pie-chart widget library: a small working replacement with only the members this app calls.
package org.x.pieview;

import java.util.ArrayList;
import java.util.List;

/** The slices with their colours; slice space is in degrees, selection shift in dp. */
public class PieDataSet {
	final List<Entry> entries;
	List<Integer> colors = new ArrayList<Integer>();
	float sliceSpace;
	float selectionShift = 12f;

	public PieDataSet(List<Entry> entries, String label) {
		this.entries = entries;
	}

	public void setSliceSpace(float degrees) {
		sliceSpace = degrees;
	}

	public void setSelectionShift(float dp) {
		selectionShift = dp;
	}

	public void setColors(List<Integer> colors) {
		this.colors = colors;
	}
}
