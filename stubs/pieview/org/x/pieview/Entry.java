// Stand-in for the pie-chart widget library: a small working replacement with only the members this app calls.
package org.x.pieview;

/** One slice: its value and the index it was made from. */
public class Entry {
	final float val;
	final int xIndex;

	public Entry(float val, int xIndex) {
		this.val = val;
		this.xIndex = xIndex;
	}
}
