// Stand-in for the pie-chart widget library: a small working replacement with only the members this app calls.
package org.x.pieview;

/** Names the entry with xIndex in data set dataSetIndex; stackIndex is unused by a pie. */
public class Highlight {
	final int xIndex;
	final int dataSetIndex;

	public Highlight(int xIndex, int dataSetIndex, int stackIndex) {
		this.xIndex = xIndex;
		this.dataSetIndex = dataSetIndex;
	}
}
