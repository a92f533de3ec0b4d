// Stand-in for the Baidu map SDK: a small working replacement with only the members this app calls.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	/** Nothing to set up: the location stand-in uses Android's own services. */
	public static void initialize(Context context) {
	}
}
