package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's marker (not served by any registry): one marker the map keeps
 * and draws.
 */
public class Marker {

	final LatLng position;
	final BitmapDescriptor icon;
	final int zIndex;

	Marker(MarkerOptions options) {
		this.position = options.position;
		this.icon = options.icon;
		this.zIndex = options.zIndex;
	}

	public LatLng getPosition() {
		return position;
	}
}
