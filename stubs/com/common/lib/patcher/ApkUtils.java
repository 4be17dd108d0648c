package com.common.lib.patcher;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the incremental-update library's ApkUtils (not served by any registry): where the
 * installed APK of a package lies, the old file a patch applies to.
 */
public class ApkUtils {

	/** The installed APK's path, or null when the package is not installed. */
	public static String getSourceApkPath(Context context, String packageName) {
		try {
			return context.getPackageManager().getApplicationInfo(packageName, 0).sourceDir;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
