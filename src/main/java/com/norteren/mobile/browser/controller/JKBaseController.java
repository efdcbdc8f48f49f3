/*
 * Base for controllers driven by JKControllers. init runs on the caller's thread,
 * onInitInBackground on a worker thread and postInit on the handler's thread. destroy clears the
 * listeners and cancels the stored background task.
 */
package com.norteren.mobile.browser.controller;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public abstract class JKBaseController implements BackgroundInitialRunable{

	protected Context mContext=null;
	private BackTask mTask=null; 
	private boolean mIsInitialized=false;
	private List<JKControllerListener> mListeners=new ArrayList<JKControllerListener>();
	
	public void registListener(JKControllerListener listener){
		mListeners.add(listener);
	}
	
	public void unregistListener(JKControllerListener listener){
		mListeners.remove(listener);
	}
	
	public void removeAllListeners(){
		mListeners.clear();
	}
	
	public boolean isInitialized(){
		return mIsInitialized;
	}
	
	public Context getAppContext(){
		return mContext;
	}

	/**
	 * Keeps only the application context, but hands onInit the context it was given.
	 */
	final void init(Context context){
		mContext=context.getApplicationContext();
		onInit(context);
	}
	
	final void postInit(){
		// The flag is set before onPostInit, so subclasses already see isInitialized() as true
		// there.
		mIsInitialized=true;
		onPostInit();
	}
	
	final void destroy(){
		removeAllListeners();
		// The task reference is cleared only when the task was still running and is cancelled
		// here.
		if(mTask!=null && !mTask.isCancelled()){
			mTask.cancel(true);
			mTask=null;
		}
		mIsInitialized=false;
		onDestroy();
	}
	
	protected void setBackTask(BackTask task){
		mTask=task;
	}

	protected BackTask getBackTask(){
		return mTask;
	}
	
	void initInBackground(){
		onInitInBackground();
	}
	
	
	protected void onInit(Context context){};
	public void onInitInBackground() {};
	protected void onPostInit(){};
	protected void onDestroy(){};
	
	
	
}
