package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK's initialiser (not served by any registry). Plain: the map
 * stand-in needs no engine, so initialising is accepted and does nothing.
 */
public class SDKInitializer {

	public static void initialize(Context context) {
		// the stand-in map has no engine or key check to start
	}
}
