/*
 * Creates the app's controllers by reflection, initializes them in a fixed order and exposes them
 * through static getters keyed by class name. init builds a single instance, constructs each class
 * in CONTROLLER_CLAZZ and calls each controller's init on the caller's thread. It then starts an
 * AsyncTask that runs each onInitInBackground in CONTROLLERS order, followed by the extra
 * registered runables. Progress and completion reach the listener on the main thread, and postInit
 * is posted to each controller afterwards.
 */
package com.norteren.mobile.browser.controller;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.norteren.goddess.manager.JKCheckUpdateManager;
import com.norteren.mobile.browser.preferences.SettingManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class JKControllers {
	private static final String TAG="JKControllers";
	
	
	public static final String SETTING			= "com.norteren.mobile.browser.preferences.SettingManager";
	public static final String CHECK_UPDATE		= "com.norteren.goddess.manager.JKCheckUpdateManager";
	public static final String SKIN 	 		= "com.norteren.goddess.skin.JKSkinManager";
	public static final String EXTENSION 		= "com.norteren.goddess.extensions.JKExtensionManager";
	public static final String GESTURE 			= "com.norteren.mobile.browser.controller.GestureManager";
	
	/**
	 * Kept index-aligned with CONTROLLER_CLAZZ; only these names are registered, so get returns
	 * null for SKIN or EXTENSION.
	 */
	private static String[] CONTROLLERS={
		SETTING
		,GESTURE
		,CHECK_UPDATE
	};
	
	private static Class[] CONTROLLER_CLAZZ={
		SettingManager.class
		,GestureManager.class
		,JKCheckUpdateManager.class
	};
	
	private static JKControllers instance=null;
	private Context mAppContext=null;
	private InitTask mInitTask=null;
	private ControllersListener mListener=null;
	
	private HashMap<String, JKBaseController> mControllers=new LinkedHashMap<String, JKBaseController>();
	private Handler mHandler=null;
	private List<BackgroundInitialRunable> mBgRunables=new ArrayList<BackgroundInitialRunable>();

	public static JKControllers getInstance(){
		return instance;
	}
	
	/**
	 * Returns null before init and for any name that was never registered.
	 */
	public static JKBaseController get(String controllerName){
		return instance==null?null:instance.mControllers.get(controllerName);
	}

	
	public static SettingManager getSettingController(){
		return (SettingManager) get(SETTING);
	}
	
	
	public static GestureManager getGestureController(){
		return (GestureManager) get(GESTURE);
	}
	
	public static void init(Context context, ControllersListener listener){
		// Only the first call has any effect; the context and listener passed to later calls are
		// ignored.
		if(instance==null){
			instance=new JKControllers();
			instance.setListener(listener);
			instance.registControllers();
			instance.initControllers(context.getApplicationContext());
		}
	}
	
	public static void destroy(){
		if(instance!=null){
			instance.destroyControllers();
		}
	}
	
	public void registBgInitialRunable(BackgroundInitialRunable runable){
		mBgRunables.add(runable);
	}
	
	public void unregistBgInitialRunable(BackgroundInitialRunable runable){
		mBgRunables.remove(runable);
	}
	
	private void initControllers(Context appContext){
		mAppContext = appContext.getApplicationContext();
		// The no-arg Handler binds to the calling thread's Looper, so init must run on a Looper
		// thread, and postInit later runs there.
		instance.mHandler=new Handler();
		
		// Insertion order is CONTROLLERS order, so settings are ready before the update check.
		for(JKBaseController controller : mControllers.values()){
			controller.init(mAppContext);
		}
		initInBackground();
	}
	
	private void initInBackground(){
		// Any previous task is cancelled, with interruption, before the new one starts.
		if(mInitTask!=null){
			mInitTask.cancel(true);
		}
		mInitTask=new InitTask();
		mInitTask.execute();
	}

	private class InitTask extends AsyncTask<Void, String, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			for(String key : CONTROLLERS){
				try{
					JKBaseController controller=mControllers.get(key);
					controller.initInBackground();
				}catch(Exception e){
					// A failure is rethrown with the controller's key attached, which stops the
					// loop before the remaining controllers run.
					throw new RuntimeException("Controller:"+key+"initial in background Failed",e);
				}
				publishProgress(key);
			}
			
			for(BackgroundInitialRunable runable : mBgRunables){
				// Any JKBaseController is skipped here; the registered controllers already ran in
				// the loop above.
				if(!(runable instanceof JKBaseController)){
					runable.onInitInBackground();
				}
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(mListener!=null){
				mListener.onAllControllersInitialized();
			}
			// Posted rather than run inline, so postInit runs after onAllControllersInitialized
			// returns, and isInitialized() is still false inside that callback.
			mHandler.post(new Runnable(){
				@Override
				public void run() {
					for(String controllerName : CONTROLLERS){
						JKBaseController controller=mControllers.get(controllerName);
						controller.postInit();
					}
				}});
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			if(mListener!=null){
				mListener.onControllerInitialized(values[0]);
			}
		}
	}

	private void destroyControllers(){
		for(JKBaseController controller : mControllers.values()){
			controller.onDestroy();
		}
		
		if(mInitTask!=null && !mInitTask.isCancelled()){
			mInitTask.cancel(true);
		}
	}

	private void setListener(ControllersListener listener){
		mListener=listener;
	}

	private void registControllers(){
		int size=CONTROLLERS.length;
		for(int i=0;i<size;i++){
			try {
				// newInstance needs an accessible no-arg constructor; a class that fails is logged
				// and left out of the map.
				mControllers.put(CONTROLLERS[i], 
						(JKBaseController) CONTROLLER_CLAZZ[i].newInstance());
			} catch (IllegalAccessException e) {
				Log.e(TAG, "controller " + CONTROLLERS[i] +"contruct error!");
			} catch (InstantiationException e) {
				Log.e(TAG, "controller " + CONTROLLERS[i] +"contruct error!");
			}
		}
	}


	public interface ControllersListener {
		public void onAllControllersInitialized();
		public void onControllerInitialized(String controllerName);
	}
}
