// Stand-in for the pie-chart widget library: a small working replacement with only the members this app calls.
package org.x.pieview;

import android.graphics.Color;

import java.util.List;

/** The slice labels (shown in the legend, in slice order) and the data set, with how values are written. */
public class PieData {
	final List<String> xVals;
	final PieDataSet set;
	PercentFormatter formatter;
	float valueTextSize = 13f;
	int valueTextColor = Color.BLACK;

	public PieData(List<String> xVals, PieDataSet set) {
		this.xVals = xVals;
		this.set = set;
	}

	public void setValueFormatter(PercentFormatter formatter) {
		this.formatter = formatter;
	}

	/** In dp. */
	public void setValueTextSize(float size) {
		valueTextSize = size;
	}

	public void setValueTextColor(int color) {
		valueTextColor = color;
	}
}
