/*
 * Asks the package manager whether the payment service package is installed; for an Activity
 * context its absence is explained in a dialog built by BaseHelper.showDialog.
 */
package com.zendeza.ccbad.alipay;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 检测支付宝安全支付服务是否已安装。
 */
public class MobileSecurePayHelper {

	/** 支付宝安全支付服务的包名 */
	static final String MSP_PACKAGE = "com.alipay.android.app";
	private final Context context;

	public MobileSecurePayHelper(Context context) {
		this.context = context;
	}

	/**
	 * True when the Alipay secure payment service is installed. When it is not, an Activity
	 * context gets a notice saying so; nothing is installed.
	 */
	public boolean detectMobile_sp() {
		try {
			context.getPackageManager().getPackageInfo(MSP_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			// A non-Activity context cannot host the dialog, so such a caller only gets the false
			// result.
			if (context instanceof Activity) {
				BaseHelper.showDialog((Activity) context, "提示", "未安装支付宝安全支付服务，无法使用支付宝支付。",
						android.R.drawable.ic_dialog_info);
			}
			return false;
		}
	}
}
