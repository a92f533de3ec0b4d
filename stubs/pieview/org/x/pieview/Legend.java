// Stand-in for the pie-chart widget library: a small working replacement with only the members this app calls.
package org.x.pieview;

/** The list of slice colours and labels, drawn to the right of the chart; spaces and offsets in dp. */
public class Legend {
	public enum LegendPosition { RIGHT_OF_CHART }

	float xEntrySpace = 6f;
	float yEntrySpace;
	float xOffset = 5f;
	float yOffset;

	/** Right of the chart is the only position this stand-in draws. */
	public void setPosition(LegendPosition position) {
	}

	public void setXEntrySpace(float space) {
		xEntrySpace = space;
	}

	public void setYEntrySpace(float space) {
		yEntrySpace = space;
	}

	public void setXOffset(float offset) {
		xOffset = offset;
	}

	public void setYOffset(float offset) {
		yOffset = offset;
	}
}
