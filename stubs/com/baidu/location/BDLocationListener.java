package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's listener (not served by any registry): receives each fix
 * that {@link LocationClient} delivers.
 */
public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
