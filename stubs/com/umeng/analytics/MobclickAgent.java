/*
 * Stand-in for the Umeng analytics SDK, which no registry here serves.
 * It records nothing and sends nothing; only the members the app calls are here.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void onEvent(Context context, String eventId, String label) {
	}

	public static void onEvent(Context context, String eventId, int count) {
	}

	public static void setDebugMode(boolean debug) {
	}

	public static void onError(Context context) {
	}
}
