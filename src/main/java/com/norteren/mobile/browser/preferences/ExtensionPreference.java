/*
 * Records an enabled flag for each extension in the private extension SharedPreferences file,
 * keyed by package name and shared through one instance; a package with no entry counts as
 * enabled.
 */
package com.norteren.mobile.browser.preferences;

import android.content.Context;

public class ExtensionPreference extends BasePreferences {
	
	private static ExtensionPreference mInstance = null;

	private ExtensionPreference(Context context) {
		super(context,  context.getSharedPreferences(PrefsContants.EXTENSION_PREFS_NAME, Context.MODE_PRIVATE) );
	}
	
	public static synchronized ExtensionPreference getInstance(Context context) {
		if(mInstance == null) {
			mInstance = new ExtensionPreference(context);
		}
		return mInstance;
	}
	
	/**
	 * Does nothing, so a settings reset leaves every stored extension flag as it is.
	 */
	@Override
	public void setToDefault() {
	}
	
	public void enableExtension(String packageName) {
		mPreferences.edit().putBoolean(packageName, true).commit();
	}
	
	public void disableExtension(String packageName) {
		mPreferences.edit().putBoolean(packageName, false).commit();
	}
	
	public boolean isPackageEnabled(String packageName) {
		// Defaults to true, so only packages passed to disableExtension read as disabled.
		return mPreferences.getBoolean(packageName, true);
	}

}
