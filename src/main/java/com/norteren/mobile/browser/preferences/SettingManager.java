/*
 * Creates the five preference stores and hands them out through one controller. onInit fills the
 * resource-based keys, obtains each singleton, then seeds defaults only if DefaultPreferences has
 * never been initialised. The getters return null until onInit has run.
 */
package com.norteren.mobile.browser.preferences;

import android.content.Context;

import com.norteren.mobile.browser.controller.JKBaseController;

public class SettingManager extends JKBaseController {

	private DefaultPreferences mDefaultPreference;
	private ExtensionPreference mExtensionPreference;
	private SkinPreferences mSkinPreference;
	private GesturePreferences mGesturePreference;
	private UserPreferences mUserPreference;

	@Override
	protected void onInit(Context context) {
		super.onInit(context);

		// Must run before any preference getter so that KEY_ENABLE_IMAGE and KEY_OVER_VIEW are not
		// null.
		PrefsContants.initialFromResources(context);
		
		mDefaultPreference = DefaultPreferences.getInstance(context);
		mExtensionPreference = ExtensionPreference.getInstance(context);
		mSkinPreference = SkinPreferences.getInstance(context);
		mGesturePreference = GesturePreferences.getInstance(context);
		mUserPreference = UserPreferences.getInstance(context);
		// DefaultPreferences.setToDefault writes this flag, so this reset happens only on the
		// first start with empty settings.
		if (!mDefaultPreference.isInitialed()) {
			setToDefault(); 
		}
	}

	@Override
	protected void onDestroy() {
	}

	public DefaultPreferences getDefaultPreference() {
		return mDefaultPreference;
	}
	
	public ExtensionPreference getExtensionPreference() {
		return mExtensionPreference;
	}
	
	public SkinPreferences getSkinPreference() {
		return mSkinPreference;
	}
	
	public GesturePreferences getGesturePreference() {
		return mGesturePreference;
	}
	
	public UserPreferences getUserPreferences() {
		return mUserPreference;
	}

	/**
	 * Of the five stores, only DefaultPreferences writes values here; the other setToDefault
	 * methods leave their data unchanged.
	 */
	public void setToDefault() {
		mDefaultPreference.setToDefault();
		mExtensionPreference.setToDefault();
		mSkinPreference.setToDefault();
		mGesturePreference.setToDefault(); 
		mUserPreference.setToDefault();
	}

	public boolean tryFirstTimeOnCurrentVersion () {
		// Returns true once for each change in the installed version code and false otherwise.
		return mDefaultPreference.tryFirstTimeOnCurrentVersion();
	}
}
