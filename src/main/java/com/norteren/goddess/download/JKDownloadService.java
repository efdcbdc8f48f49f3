/*
 * Android service that owns the download machinery: onCreate builds the database, the callback
 * sender and one DownloadServiceImpl, and every bind returns that same object as the binder.
 * Starting it with the CREATE_DOWNLOAD action and a data URI adds a task through the same
 * createTask path that bound clients use.
 */
package com.norteren.goddess.download;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.norteren.goddess.database.JKDatabase;

/**
 * JK Download Service. This is a wrapper of Local Download Service.
 */
public class JKDownloadService extends Service {
	
	/**
	 * Static fields set in onCreate, so they stay null until the service is created and are
	 * replaced if it is created again.
	 */
	public static JKDatabase jKDatabase;
	private DownloadServiceImpl downloadService;
	private RemoteCallbackList<IDownServiceCallback> mCallbackList = new RemoteCallbackList<IDownServiceCallback>();//接口回调
	private static ClientsSender mClientsSender;

	//由onCreate开始的Service在恢复的时候将会重新执行此步骤
	@Override
	public void onCreate() {
		super.onCreate();
		jKDatabase = new JKDatabase(this);
		mClientsSender=new ClientsSender(mCallbackList);
		downloadService = new DownloadServiceImpl(this, mCallbackList,jKDatabase,mClientsSender);
	}

	//由onStart启动的Service在恢复的时候只要之前处于start的状态将会立即执行其onStart生命周期
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent != null) {
			String action = intent.getAction();
			if (action != null
					&& action.equals("com.norteren.goddess.CREATE_DOWNLOAD")) {
				Uri uri = intent.getData();
				DownloadParam param = new DownloadParam();
				// The whole URI string becomes the URL; every other parameter keeps
				// DownloadParam's defaults.
				param.url = uri.toString();
				try {
					downloadService.createTask(param);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	public void onDestroy() {
		// Drops all registered client callbacks so none are called after the service ends.
		mCallbackList.kill();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return downloadService;
	}
	
	public static ClientsSender getClientsSender(){
		return mClientsSender;
	}
}
