/*
 * Base class with empty default handlers, so a subclass overrides only the events it needs and
 * registers through JKBrowserMointer.addListener.
 */
package com.norteren.goddess.api;

import android.content.Context;

public abstract class  JKEventListener {
	
	
	
	public void onPackageRemoved(Context context, String packageName) {		
	}
	
	public void onPackageInstalled(Context context, String packageName) {
		
	}
	public void onPackageChanged(Context context, String packageName){
		
	}
	public void onDownloadCompleted(String fileName){
		
	}
}
