/*
 * Lazily created singleton that passes package events and finished downloads on to registered
 * JKEventListener objects. On first use it registers itself with DownloadMgr. It then receives
 * package events from ActionReceiver and finished tasks through the DownloadListener callbacks.
 * Listeners are held weakly: one no longer referenced elsewhere stops receiving events, and its
 * emptied entry is skipped but stays in the list.
 */
package com.norteren.goddess.api;

import android.content.Context;

import com.norteren.goddess.download.DownloadItem;
import com.norteren.goddess.download.DownloadListener;
import com.norteren.goddess.download.DownloadMgr;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class JKBrowserMointer implements DownloadListener {

	private static JKBrowserMointer mJKBrowserMointer;
	private List<WeakReference<JKEventListener>> mListeners;
	private JKBrowserMointer(){
		DownloadMgr.getInstance().addDownloadEventListener(this);				
		mListeners= new ArrayList<WeakReference<JKEventListener>>();
	}
		

	public static JKBrowserMointer getInstance(){
	
		if(mJKBrowserMointer==null){
			mJKBrowserMointer= new JKBrowserMointer();

		}
		return mJKBrowserMointer;
	}
	public void addListener(JKEventListener listener){
		// Adding the same listener twice makes two entries, so it is notified twice.
		mListeners.add(new WeakReference<JKEventListener>(listener));		
	}
	public void removeListener(JKEventListener listener){
		// Removes only the first entry for this listener; the break right after remove ends the
		// iteration before the list is read again.
		for(WeakReference<JKEventListener> jl:mListeners){
			if(jl.get()==listener) {
				mListeners.remove(jl);
				break;
			}
		}
	
	}
	public void onPackageRemoved( Context context,String packName){
		for(WeakReference<JKEventListener> ref:mListeners){
			JKEventListener listener=ref.get();
			if(listener!=null){
				listener.onPackageRemoved(context, packName);
			}
		}
	}
	public void onPackageInstalled( Context context,String packName){
		for(WeakReference<JKEventListener> ref:mListeners){
			JKEventListener listener=ref.get();
			if(listener!=null){
				listener.onPackageInstalled(context, packName);
			}
		}
	}
	public void onPackageChanged( Context context,String packName){
		for(WeakReference<JKEventListener> ref:mListeners){
			JKEventListener listener=ref.get();
			if(listener!=null){
				listener.onPackageChanged(context, packName);
			}
		}
	}
	@Override
	public void onTaskFinished(int taskId, DownloadItem data) {
		for(WeakReference<JKEventListener> ref:mListeners){
			JKEventListener listener=ref.get();
			if(listener!=null){
				// Only the file name is passed on, and a null item gives null.
				listener.onDownloadCompleted(data==null?null:data.getFileName());
			}
		}
	
	}

	/**
	 * Failures are not passed on to listeners.
	 */
	@Override
	public void onTaskFailed(int taskId, DownloadItem data) {
		
	}
	
}
