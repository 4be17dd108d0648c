package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's address lookup result (not served by any registry): the
 * coordinates found for an address.
 */
public class GeoCodeResult {

	private final LatLng location;

	GeoCodeResult(LatLng location) {
		this.location = location;
	}

	public LatLng getLocation() {
		return location;
	}
}
