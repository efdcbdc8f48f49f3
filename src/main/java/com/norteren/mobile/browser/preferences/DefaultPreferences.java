/*
 * Keeps the browser's general settings in the app's default SharedPreferences and shares them
 * through one instance. Each getter reads one key and returns a hard-coded fallback only while
 * that key is absent. Each setter commits its single key at once. Keys come from three places:
 * PrefsContants literals, string resources resolved through the context, and two PrefsContants
 * fields filled from resources at startup. setToDefault seeds a fixed set of values plus the
 * initialised flag that SettingManager checks, and tryFirstTimeOnCurrentVersion records the
 * installed version code.
 */
package com.norteren.mobile.browser.preferences;

import static com.norteren.mobile.browser.preferences.PrefsContants.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.webkit.WebSettings;

import com.norteren.goddess.R;
import com.norteren.goddess.utils.Constants;

public class DefaultPreferences extends BasePreferences {
	
	/**
	 * The single shared instance; getInstance creates it on first use and never replaces it.
	 */
	private static DefaultPreferences mInstance = null;

	private DefaultPreferences (Context context) {
		super(context, PreferenceManager.getDefaultSharedPreferences(context));
	}

	/**
	 * Synchronized so two threads cannot both see null and build two instances; only the first
	 * caller's context is used, and later context arguments are ignored.
	 */
	public static synchronized DefaultPreferences getInstance(Context context) {
		if(mInstance == null) {
			mInstance = new DefaultPreferences(context);
		}
		return mInstance;
	}
	
	@Override
	public void setToDefault() {
		// All defaults go into one editor and are written by the single commit at the end, so they
		// are stored together.
		SharedPreferences.Editor editor = mPreferences.edit();

		// Written in the same commit as the defaults, so isInitialed turns true with them;
		// SettingManager calls this only while the flag is false, so seeding happens once.
		editor.putBoolean(PREFERENCES_INITIALED, true);

		// Keys are resolved from string resources the same way the getters resolve them; this key
		// and the load-image key two lines down are the strings PrefsContants puts in
		// KEY_OVER_VIEW and KEY_ENABLE_IMAGE.
		editor.putBoolean(mContext.getString(R.string.key_panoramic_view_preference), true);
		editor.putBoolean(mContext.getString(R.string.key_install_after_download_preference), true);
		editor.putBoolean(mContext.getString(R.string.key_load_image_preference), true);
		editor.putBoolean(mContext.getString(R.string.key_remember_form_preference), true);
		editor.putBoolean(mContext.getString(R.string.key_enable_passwords_preference), true);
		editor.putBoolean(mContext.getString(R.string.key_enable_cookies_preference), true);
		editor.putBoolean(mContext.getString(R.string.key_enable_javascript_preference), true);
		// Stored as the enum constant name so getPluginState can turn it back into a PluginState
		// with valueOf.
		editor.putString(mContext.getString(R.string.key_enable_flash_preference), "ON_DEMAND");
		// Once a value is stored here, getUserAgentString returns it instead of its Constants
		// fallback.
		editor.putString(mContext.getString(R.string.key_user_agent_preference), "");
		editor.putBoolean(mContext.getString(R.string.key_show_open_url_dialog), true);
		editor.putBoolean(mContext.getString(R.string.key_keep_screen_on_preference), true);
		editor.putString(mContext.getString(R.string.key_volume_button_preference), "DEFAULT");
		editor.putBoolean(mContext.getString(R.string.key_enable_gesture_preference), true);
		// Numbers in this store are kept as strings; getMaxDownload reads this one back with
		// Integer.parseInt.
		editor.putString(mContext.getString(R.string.key_max_download_preference), "0");
		editor.putBoolean(mContext.getString(R.string.key_enable_shaking_preference), false);
		editor.putBoolean(mContext.getString(R.string.key_show_status_bar_preference), false);
		editor.putBoolean(mContext.getString(R.string.key_only_download_in_wifi_preference), false);
		// isClearCache and isPrivateClearCacheOnExit both read this same key.
		editor.putBoolean(PREFERENCES_PRIVACY_CLEAR_CACHE_ON_EXIT, false);

		editor.commit();
	}

	public boolean tryFirstTimeOnCurrentVersion() {
		// Stays false if the package lookup throws, and in that case no version is recorded.
		boolean ok = false;
		try {
			PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			int version = pInfo.versionCode;

			// Gives 0 when no version was recorded, so the first run after install differs from
			// any non-zero versionCode.
			int lastVersion = mPreferences.getInt(LAST_VERSION_KEY, 0);
			// Any change counts, upgrade or downgrade. Example: stored 12 and installed 13 stores
			// 13 and returns true; the next call compares 13 with 13 and returns false. True
			// therefore comes once per version change.
			if (lastVersion != version) {
				mPreferences.edit().putInt(LAST_VERSION_KEY, version).commit();
				ok = true;
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return ok;
	}

	public boolean isInitialed() {
		return mPreferences.getBoolean(PREFERENCES_INITIALED, false);
	}
	
	public boolean isShowOpenUrlDialog() {
		// Falls back to false when unset, while setToDefault writes true, so the result depends on
		// whether the defaults were seeded.
		return mPreferences.getBoolean(mContext.getResources().getString(R.string.key_show_open_url_dialog), false);
	}
	
	public void setShowOpenUrlDialog(boolean show) {
		mPreferences.edit().putBoolean(mContext.getResources().getString(R.string.key_show_open_url_dialog), show).commit();
	}
	
	public boolean isNightMode() {
		return mPreferences.getBoolean(KEY_NIGHTMODE, false);
	}
	
	public void setNightMode(boolean b) {
		mPreferences.edit().putBoolean(KEY_NIGHTMODE, b).commit();
	}
	
	public boolean isPrivacyModeOn() {
		return mPreferences.getBoolean(KEY_PRIVACY_MODE, false);
	}
	
	public void setPrivacyMode(boolean on) {
		mPreferences.edit().putBoolean(KEY_PRIVACY_MODE, on).commit();
	}
	
	public boolean shortcutExists() {
		return mPreferences.getBoolean(KEY_SHORTCUT, false);
	}
	
	public void setShortcutExists( boolean exist ) {
		mPreferences.edit().putBoolean(KEY_SHORTCUT, exist).commit();
	}
	
	public int getCurrentPage() {
		return mPreferences.getInt(KEY_FRONTPAGE, 0);
	}
	
	public void setCurrentPage(int currentPage) {
		mPreferences.edit().putInt(KEY_FRONTPAGE, currentPage).commit();
	}
	
	public boolean isClearHistory() {
		return mPreferences.getBoolean( KEY_CLEAR_HISTORY,false);
	}
	
	public void setClearHistory(boolean clear) {
		mPreferences.edit().putBoolean(KEY_CLEAR_HISTORY, clear).commit();
	}
	
	public boolean isClearCache() {
		return mPreferences.getBoolean( PREFERENCES_PRIVACY_CLEAR_CACHE_ON_EXIT,false);
	}
	
	public void setClearCache(boolean clear) {
		mPreferences.edit().putBoolean(PREFERENCES_PRIVACY_CLEAR_CACHE_ON_EXIT, clear).commit();
	}
	
	public WebSettings.ZoomDensity getDefaultZoom() {
		// The stored text must equal a ZoomDensity constant name such as MEDIUM; any other string
		// makes valueOf throw IllegalArgumentException.
		return WebSettings.ZoomDensity.valueOf(mPreferences.getString(PREFERENCES_DEFAULT_ZOOM_LEVEL, WebSettings.ZoomDensity.MEDIUM.toString()));
	}

	public int getToolbarsDuration() {
		// The duration is kept as a string, for example "3000"; a stored value that is not a
		// decimal integer makes parseInt throw NumberFormatException.
		return Integer.parseInt(mPreferences.getString(PREFERENCES_GENERAL_BARS_DURATION, "3000"));
	}
	
	public String getSearchUrl() {
		return mPreferences.getString(PREFERENCES_GENERAL_SEARCH_URL, "");
	}
	
	/**
	 * Reads the same key as isClearCache, so the two always return the same value.
	 */
	public boolean isPrivateClearCacheOnExit() {
		return mPreferences.getBoolean(PREFERENCES_PRIVACY_CLEAR_CACHE_ON_EXIT, false);
	}
	
	public long getAppboxLastFreshTime() {
		return mPreferences.getLong(PREFERENCES_APPBOX_LAST_FRESHTIME, 0);
	}
	
	public void setAppboxLastFreshTime(long time) {
		mPreferences.edit().putLong(PREFERENCES_APPBOX_LAST_FRESHTIME, time).commit();
	}
	
	public int getDefaultSearchEngineType(int curSelCategoryIndex) {
		// Each category gets its own key by appending the index to the prefix, so category 2 uses
		// PREFERENCES_DEFAULT_SEARCH_ENGINE_TYPE2; categories never set give engine 0.
		return mPreferences.getInt(PREFERENCES_DEFAULT_SEARCH_ENGINE_TYPE + curSelCategoryIndex, 0);
	}
	
	public void setDefaultSearchEngineType(int curSelCategoryIndex, int engineIndex) {
		mPreferences.edit().putInt(PREFERENCES_DEFAULT_SEARCH_ENGINE_TYPE + curSelCategoryIndex, engineIndex).commit();
	}
	
	public boolean isEnableGesture() {
		return mPreferences.getBoolean(mContext.getString(R.string.key_enable_gesture_preference), true);
	}
	
	public void setEnableGesture(boolean enable) {
		mPreferences.edit().putBoolean(mContext.getString(R.string.key_enable_gesture_preference), enable).commit();
	}

	public boolean isShowStatusAtFull() {
		return mPreferences.getBoolean(mContext.getString(R.string.key_show_status_bar_preference), false);
	}
	
	public boolean isFullScreen()
	{
		return mPreferences.getBoolean(KEY_FULLSCREEN, false);
	}
	
	public void setFullScreen(boolean b) {
		mPreferences.edit().putBoolean(KEY_FULLSCREEN, b).commit();
	}
	
	public int getMaxDownload() {
		return Integer.parseInt(mPreferences.getString(mContext.getString(R.string.key_max_download_preference), "0"));
	}

	public void setMaxDownload(int max) {
		// Written with putString rather than putInt because getMaxDownload reads the key with
		// getString, which throws ClassCastException on an int entry.
		mPreferences.edit().putString(mContext.getString(R.string.key_max_download_preference), String.valueOf(max)).commit();
	}
	
	public boolean isOnlyInWifi() {
		return mPreferences.getBoolean(mContext.getString(R.string.key_only_download_in_wifi_preference), false);
	}

	public boolean isInstallAfterDownload() {
		return mPreferences.getBoolean(mContext.getString(R.string.key_install_after_download_preference), true);
	}

	public boolean isEnableJavascript() {
		return mPreferences.getBoolean(mContext.getString(R.string.key_enable_javascript_preference), true);
	}
	
	public boolean isEnableImages() {
		// KEY_ENABLE_IMAGE is null until PrefsContants.initialFromResources runs; after that it
		// names the same entry setToDefault writes through key_load_image_preference.
		return mPreferences.getBoolean(KEY_ENABLE_IMAGE, true);
	}
	
	public void setEnableImages(boolean enable) {
		mPreferences.edit().putBoolean(KEY_ENABLE_IMAGE, enable).commit();
	}

	public boolean isLoadWithOverview() {
		// KEY_OVER_VIEW is also assigned by initialFromResources and names the panoramic-view
		// entry that setToDefault seeds.
		return mPreferences.getBoolean(KEY_OVER_VIEW, true);
	}
	
	public boolean isEnableFormData() {
		return mPreferences.getBoolean(mContext.getString(R.string.key_remember_form_preference), true);
	}
	
	public boolean isEnablePassword() {
		return mPreferences.getBoolean(mContext.getString(R.string.key_enable_passwords_preference), true);
	}
	
	public boolean isEnableCookies() {
		return mPreferences.getBoolean(mContext.getString(R.string.key_enable_cookies_preference), true);
	}
	
	public String getUserAgentString() {
		return mPreferences.getString(mContext.getString(R.string.key_user_agent_preference), Constants.USER_AGENT_DEFAULT);
	}

	public void setUserAgentString(String ua) {
		mPreferences.edit().putString(mContext.getString(R.string.key_user_agent_preference), ua).commit();
	}
	
	public boolean isEnableProxySetting() {
		return mPreferences.getBoolean(mContext.getString(R.string.key_enable_proxy_preference), false);
	}
	
	public WebSettings.PluginState getPluginState() {
		// Same valueOf rule as getDefaultZoom. setPluginState stores the name via toString, so a
		// value written there always reads back.
		return WebSettings.PluginState.valueOf(mPreferences.getString(mContext.getString(R.string.key_enable_flash_preference),
				WebSettings.PluginState.ON_DEMAND.toString()));
	}
	
	public void setPluginState(WebSettings.PluginState ps) {
		mPreferences.edit().putString(mContext.getString(R.string.key_enable_flash_preference), ps.toString()).commit();
	}
	
	public boolean isEnableGeoLocation() {
		return mPreferences.getBoolean(mContext.getString( R.string.key_enable_geographical_location_preference), true);
	}

	public boolean isKeepScreenOn() {
		return mPreferences.getBoolean(mContext.getString(R.string.key_keep_screen_on_preference), true);
	}
	
	public String getProxyAddress() {
		return mPreferences.getString(mContext.getString(R.string.key_proxy_host_preference), "");
	}

	public int getProxyPort() {
		// The port is kept as a string and parsed on every read; "80" is used while nothing is
		// stored.
		return Integer.parseInt(mPreferences.getString(mContext.getString(R.string.key_proxy_port_preference), "80"));
	}
	
	public boolean useShaking() {
		return mPreferences.getBoolean(mContext.getString(R.string.key_enable_shaking_preference), false);
	}
	
	public String getVolumeKeysBehavior() {
		return mPreferences.getString(mContext.getString(R.string.key_volume_button_preference), "DEFAULT");
	}
	
	public void setVolumeKeysBehavior(String behavior) {
		mPreferences.edit().putString(mContext.getString(R.string.key_volume_button_preference), behavior).commit();
	}
	
	public boolean useWideViewport() {
		return mPreferences.getBoolean(PREFERENCES_BROWSER_USE_WIDE_VIEWPORT, true);
	}
	
	public boolean isEnablePluginsEclair() {
		return mPreferences.getBoolean(PREFERENCES_BROWSER_ENABLE_PLUGINS_ECLAIR, true);
	}
	
	public String getDeviceUniqueID() {
		// Returns null until setDeviceUniqueID has stored an ID.
		return mPreferences.getString(KEY_UNIQUE_ID, null);
	}

	public void setDeviceUniqueID(String uniqueId) {
		mPreferences.edit().putString(KEY_UNIQUE_ID, uniqueId).commit();
	}
	
	public void setHotwordUpdateTime(long currentTimeMillis) {
		mPreferences.edit().putLong(HOTWORDUPDATETIME, currentTimeMillis).commit();
	}
	
	public long getHotwordUpdateTime() {
		return mPreferences.getLong(HOTWORDUPDATETIME, 0);
	}
	
	public void setHotwordContent(String content) {
		mPreferences.edit().putString(HOTWORDCONTENT, content).commit();
	}
	
	public String getHotwordContent() {
		// Returns null until setHotwordContent has been called.
		return mPreferences.getString(HOTWORDCONTENT, null);
	}
	
	public boolean isAppHasNew() {
		return mPreferences.getBoolean(APPHASNEW, false);
	}
	
	public void setAppHasNew(boolean hasNew) {
		mPreferences.edit().putBoolean(APPHASNEW, hasNew).commit();
	}
	
	public boolean isExtensionHasNew() {
		return mPreferences.getBoolean(EXTENSIONHASNEW, false);
	}
	
	public void setExtensionHasNew(boolean hasNew) {
		mPreferences.edit().putBoolean(EXTENSIONHASNEW, hasNew).commit();
	}
	
	public boolean isSkinHasNew() {
		return mPreferences.getBoolean(SKINHASNEW, false);
	}
	
	public void setSkinHasNew(boolean hasNew) {
		mPreferences.edit().putBoolean(SKINHASNEW, hasNew).commit();
	}
	
	public boolean isMute() {
		return mPreferences.getBoolean(MUTE, false);
	}
	
	public void setMute(boolean mute) {
		mPreferences.edit().putBoolean(MUTE, mute).commit();
	}
}
