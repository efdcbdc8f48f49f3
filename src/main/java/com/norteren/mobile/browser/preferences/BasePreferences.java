/*
 * Wraps a SharedPreferences file and forwards each change to the listeners added on this wrapper.
 * It also maps known setting keys to tags for JKUtils.doMobEvent and to app events. The change
 * listener is registered in the constructor, and nothing in this class unregisters it. Subclasses
 * supply setToDefault.
 */
package com.norteren.mobile.browser.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;

import com.norteren.goddess.R;
import com.norteren.goddess.core.EventHandler;
import com.norteren.goddess.core.EventHandler.Events;
import com.norteren.goddess.utils.JKUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePreferences {
	
	final Context mContext;
	final SharedPreferences mPreferences;
	private List<OnBasePreferencesChangeListener> mListeners;
	public interface OnBasePreferencesChangeListener{
		void onSharedPreferenceChanged(BasePreferences preferences,String key);
	}
	
	BasePreferences(Context context,SharedPreferences preferences){
		mContext=context;
		mPreferences=preferences;
		mListeners=new ArrayList<BasePreferences.OnBasePreferencesChangeListener>();
		// Instance field initializers run before the constructor body, so the listener is non-null
		// here. Holding it in a field also keeps it registered, because SharedPreferences keeps
		// its listeners only weakly.
		mPreferences.registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
	}
	
	private OnSharedPreferenceChangeListener onSharedPreferenceChangeListener=new OnSharedPreferenceChangeListener() {
		
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
				String key) {
			// Wrapper listeners run first, in the order they were added; null entries are skipped.
			if(mListeners!=null){
				for(OnBasePreferencesChangeListener l:mListeners){
					if(l!=null){
						l.onSharedPreferenceChanged(BasePreferences.this, key);
					}
				}
			}
			// Keys are compared with string resources resolved on every change, in chain order,
			// and the first match wins. The gesture and status-bar keys only log a tag and post no
			// event.
			if(key.equals(mContext.getString(R.string.key_enable_gesture_preference))){
				JKUtils.doMobEvent("setting_gesture");
			}else if(key.equals(mContext.getString(R.string.key_show_status_bar_preference))){
				JKUtils.doMobEvent("setting_showtopbar");
			}else if(key.equals(mContext.getString(R.string.key_enable_shaking_preference))){
				JKUtils.doMobEvent("setting_shaking");
				// Carries the newly stored boolean, read with false as its default; for example,
				// turning shaking on posts onSetShakingEnable with true.
				EventHandler.notifyEvent(Events.onSetShakingEnable, sharedPreferences.getBoolean(key, false));
			}else if(key.equals(mContext.getString(R.string.key_volume_button_preference))){
				JKUtils.doMobEvent("setting_volumekey");
				// The volume-key branch and every later one post the same onApplyPreferences event
				// and differ only in the tag passed to JKUtils.doMobEvent.
				EventHandler.notifyEvent(Events.onApplyPreferences);
			}else if(key.equals(mContext.getString(R.string.key_max_download_preference))){
				JKUtils.doMobEvent("setting_maxdownload");
				EventHandler.notifyEvent(Events.onApplyPreferences);
			}else if(key.equals(mContext.getString(R.string.key_only_download_in_wifi_preference))){
				JKUtils.doMobEvent("setting_onlydowninwifi");
				EventHandler.notifyEvent(Events.onApplyPreferences);
			}else if(key.equals(mContext.getString(R.string.key_enable_javascript_preference))){
				JKUtils.doMobEvent("setting_javascript");
				EventHandler.notifyEvent(Events.onApplyPreferences);
			}else if(key.equals(mContext.getString(R.string.key_load_image_preference))){
				JKUtils.doMobEvent("setting_image");
				EventHandler.notifyEvent(Events.onApplyPreferences);
			}else if(key.equals(mContext.getString(R.string.key_panoramic_view_preference))){
				JKUtils.doMobEvent("setting_fullscreen");
				EventHandler.notifyEvent(Events.onApplyPreferences);
			}else if(key.equals(mContext.getString(R.string.key_remember_form_preference))){
				JKUtils.doMobEvent("setting_formdata");
				EventHandler.notifyEvent(Events.onApplyPreferences);
			}else if(key.equals(mContext.getString(R.string.key_enable_passwords_preference))){
				JKUtils.doMobEvent("setting_password");
				EventHandler.notifyEvent(Events.onApplyPreferences);
			}else if(key.equals(mContext.getString(R.string.key_enable_cookies_preference))){
				JKUtils.doMobEvent("setting_cookies");
				EventHandler.notifyEvent(Events.onApplyPreferences);
			}else if(key.equals(mContext.getString(R.string.key_user_agent_preference))){
				JKUtils.doMobEvent("setting_useragent");
				EventHandler.notifyEvent(Events.onApplyPreferences);
			}else if(key.equals(mContext.getString(R.string.key_enable_flash_preference))){
				JKUtils.doMobEvent("setting_flash");
				EventHandler.notifyEvent(Events.onApplyPreferences);
			}else if(key.equals(mContext.getString(R.string.key_enable_geographical_location_preference))){
				JKUtils.doMobEvent("setting_gps");
				EventHandler.notifyEvent(Events.onApplyPreferences);
			}else if(key.equals(mContext.getString(R.string.key_keep_screen_on_preference))){
				JKUtils.doMobEvent("setting_keepscreenon");
				EventHandler.notifyEvent(Events.onApplyPreferences);
			}else if(key.equals(mContext.getString(R.string.key_enable_proxy_preference))){
				JKUtils.doMobEvent("setting_enableproxy");
				EventHandler.notifyEvent(Events.onApplyPreferences);
			}else if(key.equals(mContext.getString(R.string.key_proxy_host_preference))){
				JKUtils.doMobEvent("setting_proxyaddress");
				EventHandler.notifyEvent(Events.onApplyPreferences);
			}else if(key.equals(mContext.getString(R.string.key_proxy_port_preference))){
				JKUtils.doMobEvent("setting_proxyport");
				EventHandler.notifyEvent(Events.onApplyPreferences);
			}else{
				// A key that matches none of the above logs nothing but still posts
				// onApplyPreferences, so other settings are applied without their own branch here.
				EventHandler.notifyEvent(Events.onApplyPreferences);
			}
		}
	};
	
	/**
	 * Abstract; each subclass decides what the default values are and how they are written.
	 */
	public abstract void setToDefault();
	
	/**
	 * Listeners are held strongly in a list; duplicates are allowed, and each copy is called.
	 */
	public void addOnBasePreferencesChangeListener(OnBasePreferencesChangeListener l){
		mListeners.add(l);
	}
	/**
	 * Removes one matching entry per call.
	 */
	public void removeOnBasePreferencesChangeListener(OnBasePreferencesChangeListener l){
		mListeners.remove(l);
	}
	public void removeAllOnBasePreferencesChangeListeners(){
		mListeners.clear();
	}
}
