/*
 * Stores the name of the current skin in the private skin SharedPreferences file, accessed through
 * one shared instance; a settings reset leaves it unchanged.
 */
package com.norteren.mobile.browser.preferences;

import static com.norteren.mobile.browser.preferences.PrefsContants.CURRENT_SKIN;

import android.content.Context;

public class SkinPreferences extends BasePreferences {

	private static SkinPreferences mInstance = null;

	private SkinPreferences(Context context) {
		super(context, context.getSharedPreferences(PrefsContants.SKIN_PREFS_NAME,Context.MODE_PRIVATE));
	}
	
	public static synchronized SkinPreferences getInstance(Context context) {
		if(mInstance == null) {
			mInstance = new SkinPreferences(context);
		}
		return mInstance;
	}

	@Override
	public void setToDefault() {
	}
	
	public String getCurrentSkin () {
		// Returns null when no skin has been set, so callers must handle the no-skin case.
		return mPreferences.getString(CURRENT_SKIN, null);
	}
	
	public void setCurrentSkin ( String currentSkin ) {
		mPreferences.edit().putString(CURRENT_SKIN, currentSkin).commit();
	}
}
