/*
 * Converts dp to px and back with the display density, rounding to nearest by adding 0.5 before
 * truncating: 3 dp at density 1.5 is 4.5, plus 0.5 gives 5 px.
 */
package com.zendeza.ccbad.util;

import android.content.Context;

/**
 * dp与px互换，按屏幕密度四舍五入为整数。
 */
public class DensityUtils {

	public static int dp2Px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int px2Dp(Context context, float px) {
		return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
