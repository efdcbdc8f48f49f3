/*
 * Stand-in for the Umeng update SDK, which no registry here serves.
 * An update check compares the newest version code it knows of (none unless a call sets it) with
 * the calling app's: newer answers 0 (has update), else 1 (no new version).
 */
package com.umeng.update;

import android.content.Context;
import android.content.pm.PackageManager;

public class UmengUpdateAgent {
	public static final int STATUS_HAS_UPDATE = 0;
	public static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener listener;

	/** The newest version code known; 0 for none, as a version code is positive. */
	private static int newestVersionCode;

	/** Sets the newest version code known, as a release would; only tests call it. */
	public static void setNewestVersionCode(int versionCode) {
		newestVersionCode = versionCode;
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	public static void update(Context context) {
		if (listener == null) {
			return;
		}
		int current;
		try {
			current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			current = Integer.MAX_VALUE;
		}
		if (newestVersionCode > current) {
			listener.onUpdateReturned(STATUS_HAS_UPDATE, new UpdateResponse());
		} else {
			listener.onUpdateReturned(STATUS_NO_UPDATE, null);
		}
	}
}
