// Stand-in for the Baidu location SDK: a small working replacement with only the members this app calls.
// It reports the device's last known position (GPS, then network) with the city and province from
// Android's Geocoder.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class LocationClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private BDLocationListener listener;
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		this.listener = listener;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/** Looks the position up off the main thread, reports it on the main thread, then again every scan span. */
	public void start() {
		started = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final BDLocation location = locate();
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!started) {
							return;
						}
						listener.onReceiveLocation(location);
						if (option.scanSpan >= 1000) {
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									LocationClient.this.start();
								}
							}, option.scanSpan);
						}
					}
				});
			}
		}).start();
	}

	/** Stops the reports: a look-up under way reports nothing, and no further one runs. */
	public void stop() {
		started = false;
		handler.removeCallbacksAndMessages(null);
	}

	private BDLocation locate() {
		try {
			LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Location fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (fix == null) {
				fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if (fix == null) {
				return null;
			}
			List<Address> addresses = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
			if (addresses == null || addresses.isEmpty()) {
				return null;
			}
			return new BDLocation(addresses.get(0).getLocality(), addresses.get(0).getAdminArea());
		} catch (Exception e) {
			// No permission or no geocoder service: nothing to report, as with no fix.
			return null;
		}
	}
}
