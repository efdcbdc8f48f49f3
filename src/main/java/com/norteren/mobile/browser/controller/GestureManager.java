/*
 * Loads a gesture library, matches drawn gestures against it and tracks which gesture names the
 * user has turned off. On background initialization it copies the bundled raw gesture file into
 * private storage if no copy is there yet. It then loads that copy and seeds the disabled set from
 * the keys in the gesture preferences. recognize and the static helpers reach the library through
 * the instance registered in JKControllers, so they depend on that instance having been
 * configured. Enabling or disabling a gesture updates both the in-memory set and the preferences.
 */
package com.norteren.mobile.browser.controller;

import android.content.Context;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;

import com.norteren.goddess.R;
import com.norteren.mobile.browser.preferences.GesturePreferences;
import com.norteren.mobile.gesture.FeatureStore;
import com.norteren.mobile.gesture.Prediction2;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class GestureManager extends JKBaseController{
	
	/**
	 * The top prediction's score must be strictly above this, so a score of exactly 7.0 is
	 * rejected.
	 */
	private static final double MULTI_RECOG_THRESHOLD=7.0;
	private static final String GESTURE_FILE_NAME="Gestrue";
	private GestureLibrary mLib=null;
	
	//preference relative
	private static GesturePreferences mPreferences=null;
	/**
	 * Static, so every instance shares it; an entry means that gesture is off.
	 */
	private static HashSet<String> mDisabledGesture=new HashSet<String>();
	
	
	/**
	 * Once true, every configure overload returns true without loading again.
	 */
	private boolean mConfigured = false; 

	@Override
	protected void onInit(Context context) {
		
	}

	@Override
	public void onInitInBackground() {
		// Runs on the InitTask worker thread; getAppContext was already set by init on the
		// caller's thread.
		configure(getAppContext());
	}
	
	public boolean configure(Context context) {
		if(mConfigured){
			return true;
		}
		// Copies only when the file is missing, so changes that removeGesture saved to the private
		// file survive restarts.
		if(!existInPrivatePath(context)){
			moveFromResource(context);
		}
		return configure(context, GESTURE_FILE_NAME);
	}

	public boolean configure(Context context, String file) {

		boolean ret=true;
		if(mConfigured){
			return true;
		}

		mLib=GestureLibraries.fromPrivateFile(context, file);
		ret=mLib.load();
		// The flag is set only after a successful load, so a later call can retry a failed load;
		// the preferences below are read either way.
		if(ret){
			mConfigured=true;
		}
		
		//initial preferences
		mPreferences=JKControllers.getSettingController()
											.getGesturePreference();
		// Every stored key counts as disabled, whatever its value.
		Map<String,?> disabledGestures=mPreferences.getAll();
		for (String key: disabledGestures.keySet()){
			mDisabledGesture.add(key);
		}
		
		return ret;
	}

	/**
	 * Unlike the private-file variant, this overload and the raw-resource one do not read the
	 * disabled-gesture preferences.
	 */
	public boolean configure(String file) {
		boolean ret=true;
		
		if(!mConfigured){
			mLib=GestureLibraries.fromFile(file);
			if(mLib.load()){
				mConfigured=true;
			}else{
				ret=false;
			}
		}
		
		return ret;
	}
	
	public boolean configure(Context context, int resourceId) {
		boolean ret=true;
		
		if(!mConfigured){
			mLib=GestureLibraries.fromRawResource(context, resourceId);
			if(mLib.load()){
				mConfigured=true;
			}else{
				ret=false;
			}
		}
		
		return ret;
	}


	public static GestureLibrary library() {
		return JKControllers.getGestureController().getLibrary();
	}

	public GestureLibrary getLibrary() {
		return mLib;
	}
	
	public boolean removeGesture(String gestureName) {
		GestureLibrary lib=library();
		lib.removeEntry(gestureName);
		return lib.save();
	}

	public boolean isGestureEnable(String gestureKey){
		return !mDisabledGesture.contains(gestureKey);
	}
	
	public void disableGesture(String gestureKey){
		mDisabledGesture.add(gestureKey);
		mPreferences.disableGesture(gestureKey);
	}
	
	public void enableGesture(String gestureKey){
		mDisabledGesture.remove(gestureKey);
		mPreferences.enableGesture(gestureKey);
	}
	
	public Prediction2 recognize(Gesture gesture){
		Prediction2 ret=null;
		if(FeatureStore.isLine(gesture)){
			return ret;
		}else{
			GestureLibrary lib=library();
			FeatureStore recognizer=new FeatureStore(lib);
			List<Prediction2> predictions =recognizer.recognize(gesture);
			// Only the first prediction is checked: a top score of 7.5 returns it, while 7.0 or
			// 6.9 gives null.
			if(predictions!=null && predictions.get(0).score>MULTI_RECOG_THRESHOLD){
				ret=predictions.get(0);
			}
		}
		return ret;
	}
	
	
	public static Gesture getGesture(String name){
		ArrayList<Gesture> gestures = library().getGestures(name);
		Gesture gesture=null;
		if (gestures != null && gestures.size() != 0) {
			gesture=gestures.get(0);
		}
		return gesture;
	}
	
	private boolean existInPrivatePath(Context context){
		String[] files=context.fileList();
		if(files!=null){
			for(int i=0;i<files.length;i++){
				if(files[i].equals(GESTURE_FILE_NAME)){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Copies in 1024-byte blocks until read returns no data. IO errors are printed and swallowed,
	 * so configure then loads whatever file exists.
	 */
	private void moveFromResource(Context context){
		InputStream is=context.getResources().openRawResource(R.raw.gestures);
		try {
			FileOutputStream fos=context.openFileOutput(GESTURE_FILE_NAME, Context.MODE_PRIVATE);
			byte[] block=new byte[1024];
			int len=0;
			while((len=is.read(block))>0){
				fos.write(block, 0, len);
			}
			fos.close();
			is.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
