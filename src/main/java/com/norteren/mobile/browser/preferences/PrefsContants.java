/*
 * Holds the file names and keys the preference classes share. Most keys are fixed literals, but
 * KEY_ENABLE_IMAGE and KEY_OVER_VIEW are filled from string resources by initialFromResources,
 * which SettingManager calls before it gets any preference object. The literal values are the
 * names data is saved under, so changing one leaves values saved under the old name unreachable.
 */
package com.norteren.mobile.browser.preferences;

import android.content.Context;

import com.norteren.goddess.R;

public class PrefsContants {

	/**
	 * Each of these names selects a separate SharedPreferences file when passed to
	 * getSharedPreferences.
	 */
	public static final String DEFAULT_PREFS_NAME = "default";

	public static final String USER_PREFS_NAME = "user";

	public static final String SKIN_PREFS_NAME = "skin";

	public static final String EXTENSION_PREFS_NAME = "extension";

	public static final String GESTURE_PREFS_NAME = "GesturePreference";
	

	public final static String KEY_NIGHTMODE = "nightmode";
	
	public final static String KEY_NICKNAME = "nickname";
	
	public final static String KEY_PASSWORD = "password";
	
	public final static String KEY_USER_ID = "userid";
	
	public final static String KEY_USER_PID = "userpid";
	
	public final static String KEY_USERNAME = "username";
	
	public static final String KEY_PRIVACY_MODE = "privacymode";

	public static final String KEY_SHORTCUT = "shortcut";

	public static final String KEY_FRONTPAGE = "frontpage";
	
	/**
	 * The stored key is spelled exactly as shown and must stay identical for values saved earlier
	 * to be read.
	 */
	public final static String KEY_CLEAR_HISTORY = "clearHistroy";

	public final static String KEY_CLEAR_CACHE = "clearCache";
	
	public final static String KEY_FULLSCREEN = "fullscreen";
	
	/**
	 * Not final and null until initialFromResources assigns the resource string; the same applies
	 * to KEY_OVER_VIEW.
	 */
	public static String KEY_ENABLE_IMAGE;
	
	public static String KEY_OVER_VIEW;
	
	public static String KEY_UNIQUE_ID = "Device_Unique_ID";

	public static final String LAST_VERSION_KEY = "lastVersion";

	public static final String PREFERENCES_BROWSER_USE_WIDE_VIEWPORT = "BrowserUseWideViewPort";

	public static final String PREFERENCES_BROWSER_ENABLE_PLUGINS_ECLAIR = "BrowserEnablePluginsEclair";

	public static final String PREFERENCES_INITIALED = "preferences_initialed";

	public static final String PREFERENCES_DEFAULT_ZOOM_LEVEL = "DefaultZoomLevel";

	public static final String PREFERENCES_GENERAL_BARS_DURATION = "GeneralBarsDuration";

	public static final String PREFERENCES_GENERAL_SEARCH_URL = "GeneralSearchUrl";

	public static final String PREFERENCES_PRIVACY_CLEAR_CACHE_ON_EXIT = "PrivacyClearCacheOnExit";

	public static final String PREFERENCES_APPBOX_LAST_FRESHTIME = "PREFERENCES_APPBOX_LAST_FRESHTIME";
	
	/**
	 * Used as a prefix; DefaultPreferences appends a category index to build one key per category.
	 */
	public static final String PREFERENCES_DEFAULT_SEARCH_ENGINE_TYPE = "PREFERENCES_DEFAULT_SEARCH_ENGINE_TYPE";
	
	public static final String HOTWORDUPDATETIME = "hotwordupdatetime";
	
	public static final String HOTWORDCONTENT = "hotwordcontent";
	
	public static final String APPHASNEW = "apphasnew";
	
	public static final String EXTENSIONHASNEW = "extensionhasnew";
	
	public static final String SKINHASNEW = "skinhasnew";
	
	public static final String CURRENT_SKIN = "CURRENTSKIN";
	
	public static final String KEY_USER_AUTO_LOGIN = "user_auto_login";

	public static final String KEY_USER_SOURCE = "source";
	
	public static final String MUTE = "mute";

	public static final String KEY_USER_DATA_BACKUP_DATE = "data_backup_time";

	public static final String KEY_USER_DATA_VERSION = "currentVersionNum";
	
	public static void initialFromResources ( Context ctx ) {
		// These resolve to the same resource strings DefaultPreferences.setToDefault uses for the
		// load-image and panoramic-view keys, so both paths address a single entry.
		KEY_ENABLE_IMAGE =  ctx.getString(R.string.key_load_image_preference);
		KEY_OVER_VIEW = ctx.getString( R.string.key_panoramic_view_preference );
	}
	
}
