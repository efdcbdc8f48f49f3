/*
 * Stand-in for the Umeng feedback SDK, which no registry here serves.
 * It counts the times the feedback screen was asked for; it shows nothing.
 */
package com.umeng.fb;

import android.content.Context;

public class UMFeedbackService {
	public static int opened;

	public static void openUmengFeedbackSDK(Context context) {
		opened++;
	}
}
