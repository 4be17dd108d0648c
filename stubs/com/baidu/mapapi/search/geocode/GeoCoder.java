package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Baidu map SDK's geocoder (not served by any registry): a geocoding service with
 * no address database behind it, so it answers only from what it can compute. A coordinate lookup
 * gets its coordinates back (no address); an address lookup has no coordinates to give and is
 * answered with a null result. Answers reach the listener on the main looper, as from a service;
 * none comes after destroy().
 */
public class GeoCoder {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;
	private boolean destroyed = false;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean geocode(GeoCodeOption option) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && listener != null) {
					listener.onGetGeoCodeResult(null);
				}
			}
		});
		return true;
	}

	public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && listener != null) {
					listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(option.location));
				}
			}
		});
		return true;
	}

	public void destroy() {
		destroyed = true;
		listener = null;
	}
}
