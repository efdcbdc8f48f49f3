/*
 * Tracks which gestures are turned off in the private gesture SharedPreferences file, shared
 * through one instance. A gesture is off while its name is stored as a key and is on again once
 * the key is removed.
 */
package com.norteren.mobile.browser.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class GesturePreferences extends BasePreferences{

	private static GesturePreferences mInstance = null;

	private GesturePreferences(Context context) {
		super(context, context.getSharedPreferences(PrefsContants.GESTURE_PREFS_NAME,Context.MODE_PRIVATE));
	}

	public static synchronized GesturePreferences getInstance(Context context) {
		if(mInstance == null) {
			mInstance = new GesturePreferences(context);
		}
		return mInstance;
	}
	
	@Override
	public void setToDefault() {
	}
	
	/**
	 * 获得所有gesture
	 * @return
	 */
	public Map<String, ?> getAll() {
		// Each entry maps a turned-off gesture name to true; gestures that are on have no entry.
		return mPreferences.getAll();
	}
	
	/**
	 * 根据 name，将相应的手势禁用
	 * @param name
	 */
	public void disableGesture(String name){
		SharedPreferences.Editor editor = mPreferences.edit();
		// The presence of the key is what marks the gesture off; this class never reads the stored
		// value itself.
		editor.putBoolean(name, true);
		editor.commit();
	}
	
	/**
	 * 根据 name，将相应的手势启用
	 * @param name
	 */
	public void enableGesture(String name) {
		SharedPreferences.Editor editor = mPreferences.edit();
		// Removing the key instead of writing false keeps getAll limited to gestures that are off.
		editor.remove(name);
		editor.commit();
	}
}
