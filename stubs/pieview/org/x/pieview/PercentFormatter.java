// Stand-in for the pie-chart widget library: a small working replacement with only the members this app calls.
package org.x.pieview;

import java.util.Locale;

/** Shows a value with one decimal and a percent sign, e.g. "25.0 %". */
public class PercentFormatter {
	String format(float value) {
		return String.format(Locale.US, "%.1f %%", value);
	}
}
