package com.baidu.frontia;

import android.content.Context;

/**
 * Stand-in for the Baidu Frontia cloud SDK's application entry (not served by any registry).
 * Plain: initialisation is accepted and reaches no cloud service.
 */
public class FrontiaApplication {

	public static void initFrontiaApplication(Context context) {
		// nothing to set up: there is no cloud service behind this stand-in
	}
}
