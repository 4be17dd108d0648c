package com.unionpay;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the UnionPay payment plugin's entry (not served by any registry). Billing: no
 * payment plugin exists here, so startPay starts nothing and answers that the plugin is not
 * installed (-1), and installing it installs nothing. No payment is ever completed by this class.
 */
public class UPPayAssistEx {

	private static final int PLUGIN_NOT_INSTALLED = -1;

	public static int startPay(Activity activity, String spId, String sysProvider, String orderInfo,
			String mode) {
		return PLUGIN_NOT_INSTALLED;
	}

	public static void installUPPayPlugin(Context context) {
		// there is no plugin to install
	}
}
