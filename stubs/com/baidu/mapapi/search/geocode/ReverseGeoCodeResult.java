package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's coordinate lookup result (not served by any registry): the
 * coordinates asked about, given back; no address is invented for them.
 */
public class ReverseGeoCodeResult {

	private final LatLng location;

	ReverseGeoCodeResult(LatLng location) {
		this.location = location;
	}

	public LatLng getLocation() {
		return location;
	}
}
