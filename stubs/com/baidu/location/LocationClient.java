package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's client (not served by any registry): a device service whose
 * position comes from a setting, the system properties
 * <ul>
 * <li>location.latitude, location.longitude (decimal degrees; without both there is no fix and
 * nothing is delivered, as on a device that cannot locate itself)</li>
 * <li>location.province, location.city, location.district, location.address (address parts, each
 * null when unset)</li>
 * </ul>
 * read afresh for every fix. start() delivers a fix to the registered listeners on the main looper,
 * then again every scan span while started when the option's span is 1000 ms or more.
 */
public class LocationClient {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started = false;

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = readLocation();
			if (location != null) {
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	/**
	 * This stub ignores the context, whereas the Baidu client uses it to reach its location
	 * service.
	 */
	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(deliver);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(deliver);
	}

	private static BDLocation readLocation() {
		String lat = System.getProperty("location.latitude");
		String lng = System.getProperty("location.longitude");
		if (lat == null || lng == null) {
			return null;
		}
		// A malformed coordinate property throws NumberFormatException inside the delivery
		// runnable on the main looper, which the Baidu SDK would never do.
		return new BDLocation(Double.parseDouble(lat.trim()), Double.parseDouble(lng.trim()),
				System.getProperty("location.province"), System.getProperty("location.city"),
				System.getProperty("location.district"), System.getProperty("location.address"));
	}
}
