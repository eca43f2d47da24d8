// Stand-in for the Baidu location SDK's LocationClient: the device's location. After start(), each
// requestLocation() reports one fix to the registered listeners on a thread of its own, as the SDK does,
// 300 ms later (the time a fix takes).
// The fix comes from Java system properties (a test sets them):
//   bdlocation.lat, bdlocation.lng          the coordinates; without both the fix fails
//                                           (locType 63, BDLocation.TypeNetWorkException)
//   bdlocation.province, bdlocation.city,
//   bdlocation.district, bdlocation.street  the address, reported when the option's address type is "all"
package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private static final long FIX_MILLIS = 300;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * Starting only sets a flag in this stub; the real client with a scan span of 1000 ms or more
	 * also reports fixes on its own, while this stub reports only on requestLocation.
	 */
	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	public void requestLocation() {
		if (!started) {
			return;
		}
		final BDLocation location = locate();
		final List<BDLocationListener> targets = new ArrayList<BDLocationListener>(listeners);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Locating takes a moment on a device, too: the fix never comes back within the call.
				try {
					Thread.sleep(FIX_MILLIS);
				} catch (InterruptedException e) {
					return;
				}
				for (BDLocationListener listener : targets) {
					listener.onReceiveLocation(location);
				}
			}
		}).start();
	}

	private BDLocation locate() {
		BDLocation location = new BDLocation();
		String lat = System.getProperty("bdlocation.lat");
		String lng = System.getProperty("bdlocation.lng");
		if (lat == null || lng == null) {
			return location;
		}
		location.setFix(Double.parseDouble(lat), Double.parseDouble(lng));
		if ("all".equals(option.addrType)) {
			location.setAddress(System.getProperty("bdlocation.province"), System.getProperty("bdlocation.city"),
					System.getProperty("bdlocation.district"), System.getProperty("bdlocation.street"));
		}
		return location;
	}
}
