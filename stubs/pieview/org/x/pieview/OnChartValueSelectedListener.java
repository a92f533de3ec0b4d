// Stand-in for the pie-chart widget library: a small working replacement with only the members this app calls.
package org.x.pieview;

public interface OnChartValueSelectedListener {
	void onValueSelected(Entry e, int dataSetIndex, Highlight h);

	void onNothingSelected();
}
