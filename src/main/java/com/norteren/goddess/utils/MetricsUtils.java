/*
 * Reads the display metrics for the screen width and for dip-to-pixel conversion.
 */
package com.norteren.goddess.utils;

import android.content.Context;

public class MetricsUtils {
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int dip2px(Context context, float dip) {
		// Adding 0.5 rounds the result: 10 dip at density 1.5 gives 15.5, which the cast makes 15.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
