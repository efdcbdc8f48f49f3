/*
 * Stand-in for the Umeng update SDK, which no registry here serves.
 * An update check always answers that there is no new version (status 1).
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	public static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener listener;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	public static void update(Context context) {
		if (listener != null) {
			listener.onUpdateReturned(STATUS_NO_UPDATE, null);
		}
	}
}
