// Stand-in for the pie-chart widget library: a small working replacement with only the members this app calls.
package org.x.pieview;

public class Easing {
	public enum EasingOption { EaseInOutQuad }
}
