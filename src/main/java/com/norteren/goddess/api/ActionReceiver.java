/*
 * Forwards package install, removal and change broadcasts to JKBrowserMointer, but only after
 * init() has been called; before that every broadcast is ignored.
 */
package com.norteren.goddess.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class ActionReceiver extends BroadcastReceiver {
	String TAG = "JKReceiver";
	/**
	 * Static, so the flag covers every receiver instance; nothing here resets it.
	 */
	private static boolean initialized = false;

	String getPackageName(Intent intent) {
		Uri uri = intent.getData();
		// For package broadcasts the data Uri has the form package:<name>, so the scheme-specific
		// part is the package name.
		return uri != null ? uri.getSchemeSpecificPart() : null;
	}

	
	//for developers to invoke.
	public static void init(){
		initialized=true;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
	    if(initialized){
				String action = intent.getAction();
				// Other actions fall through with no effect.
				if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
					JKBrowserMointer.getInstance().onPackageRemoved(context,
							getPackageName(intent));
				} else if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
					JKBrowserMointer.getInstance().onPackageInstalled(context,
							getPackageName(intent));
				} else if (action.equals(Intent.ACTION_PACKAGE_CHANGED)) {
					JKBrowserMointer.getInstance().onPackageChanged(context,
							getPackageName(intent));
				}
	   }
	}
}
