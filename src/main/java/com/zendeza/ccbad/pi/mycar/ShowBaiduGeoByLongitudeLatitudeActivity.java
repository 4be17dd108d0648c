/*
 * Declares an Activity with no body of its own, marked deprecated, which the station list's map
 * button starts.
 */
package com.zendeza.ccbad.pi.mycar;

import android.app.Activity;

@Deprecated
public class ShowBaiduGeoByLongitudeLatitudeActivity extends Activity {
	
}
