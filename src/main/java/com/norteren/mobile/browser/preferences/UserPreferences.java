/*
 * Keeps the signed-in user's account data in the private user SharedPreferences file, shared
 * through one instance. Each getter returns a fixed fallback while its key is unset, and each
 * setter commits its value at once. A settings reset through SettingManager leaves all of this
 * data in place.
 */
package com.norteren.mobile.browser.preferences;

import static com.norteren.mobile.browser.preferences.PrefsContants.*;

import android.content.Context;

public class UserPreferences extends BasePreferences {

	private static UserPreferences mInstance = null;

	private UserPreferences(Context context) {
		super(context, context.getSharedPreferences(PrefsContants.USER_PREFS_NAME, Context.MODE_PRIVATE));
	}

	public static synchronized UserPreferences getInstance(Context context) {
		if(mInstance == null) {
			mInstance = new UserPreferences(context);
		}
		return mInstance;
	}

	@Override
	public void setToDefault() {
		// 保持用户信息，不做更改
	}

	public boolean isAutoLogin() {
		// Auto-login reads as on until setAutoLogin(false) is stored.
		return mPreferences.getBoolean(KEY_USER_AUTO_LOGIN, true);
	}

	public void setAutoLogin(boolean auto) {
		mPreferences.edit().putBoolean(KEY_USER_AUTO_LOGIN, auto).commit();
	}

	public String getUserPid() {
		// The fallback is an empty string rather than null, so callers always get a non-null value
		// while the key is unset.
		return mPreferences.getString(KEY_USER_PID, "");
	}

	public void setUserPid(String pid) {
		mPreferences.edit().putString(KEY_USER_PID, pid).commit();
	}

	public String getUserId() {
		return mPreferences.getString(KEY_USER_ID, "");
	}

	public void setUserId(String id) {
		mPreferences.edit().putString(KEY_USER_ID, id).commit();
	}

	public String getUserName() {
		// A user who never stored a name reads as "guest".
		return mPreferences.getString(KEY_USERNAME, "guest");
	}

	public void setUserName(String username) {
		mPreferences.edit().putString(KEY_USERNAME, username).commit();
	}

	public String getPassword() {
		return mPreferences.getString(KEY_PASSWORD, "");
	}

	public void setPassword(String password) {
		mPreferences.edit().putString(KEY_PASSWORD, password).commit();
	}

	public String getNickName() {
		return mPreferences.getString(KEY_NICKNAME, "");
	}

	public void setNickName(String nickname) {
		mPreferences.edit().putString(KEY_NICKNAME, nickname).commit();
	}

	public String getSource() {
		return mPreferences.getString(KEY_USER_SOURCE, "");
	}

	public void setSource(String source) {
		mPreferences.edit().putString(KEY_USER_SOURCE, source).commit();
	}

	public float getUserDataVersion() {
		// Stored as a float; returns 0 when no data version was recorded.
		return mPreferences.getFloat(KEY_USER_DATA_VERSION, 0);
	}

	public void setUserDataVersion(float version) {
		mPreferences.edit().putFloat(KEY_USER_DATA_VERSION, version).commit();
	}

	public String getUserDataBackupDate() {
		// The date string is kept exactly as passed; no format is applied or checked here.
		return mPreferences.getString(KEY_USER_DATA_BACKUP_DATE, "");
	}

	public void setUserDataBackupDate(String date) {
		mPreferences.edit().putString(KEY_USER_DATA_BACKUP_DATE, date).commit();
	}
}
