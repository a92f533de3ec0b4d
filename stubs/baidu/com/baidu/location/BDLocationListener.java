// Stand-in for the Baidu location SDK: a small working replacement with only the members this app calls.
package com.baidu.location;

public interface BDLocationListener {
	/** Called on the main thread; null when the device has no position or no address for it. */
	void onReceiveLocation(BDLocation location);
}
