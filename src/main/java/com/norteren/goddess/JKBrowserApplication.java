/*
 * Sets up process-wide state when the application starts. onCreate records the start time, stores
 * itself in a static for getApplication, creates the main-thread handler, runs init, builds the
 * folder tree on external storage through checkDir and registers a broadcast receiver. Media
 * mount, unmount, removal and eject broadcasts rerun checkDir; connectivity changes are passed on
 * as the onConnChanged event. The static getters derive the home, log, temp and picture paths from
 * mHomeDir and return null whenever storage was not mounted at the last check.
 */
package com.norteren.goddess;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Handler;
import android.webkit.CookieSyncManager;

import com.norteren.goddess.api.ActionReceiver;
import com.norteren.goddess.core.BackAsyncTask;
import com.norteren.goddess.core.BackTask;
import com.norteren.goddess.core.EventHandler;
import com.norteren.goddess.core.NormalTask;
import com.norteren.goddess.database.JKDatabase;
import com.norteren.goddess.download.DownloadMgr;
import com.norteren.goddess.download.IOOperation;
import com.norteren.goddess.manager.JKGuideManager;
import com.norteren.goddess.manager.JKMenuItem;
import com.norteren.goddess.utils.JKJsonParser;
import com.norteren.mobile.browser.controller.JKControllers;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class JKBrowserApplication extends Application {
	/**
	 * Assigned in onCreate; getApplication returns null before that runs.
	 */
	private static JKBrowserApplication mMainApplication;
	private long mApplicationBeginTime;

	/**
	 * the handler for the main activity to post something
	 */
	public static Handler sHandler;

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	private Set<String> downingURLs = new HashSet<String>();

	/**
	 * Runs from onCreate after the static instance and sHandler are set, so calls passing
	 * getApplication() receive this object rather than null.
	 */
	public void init() {
		JKMenuItem.InitAllMenu(getApplicationContext());
		JKJsonParser.init(getApplication());

		JKControllers.init(getApplication(), null);
		CookieSyncManager.createInstance(this);
		IOOperation.init();
		JKGuideManager.getInstance(this);
		ActionReceiver.init();
		DownloadMgr.init(this);
	}

	public long getApplicationBeginTime() {
		return mApplicationBeginTime;
	}

	public void setApplicationBeginTime(long mApplicationBeginTime) {
		this.mApplicationBeginTime = mApplicationBeginTime;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		setApplicationBeginTime(System.currentTimeMillis());
		mMainApplication = this;

		// Created in onCreate, which runs on the main thread, so the handler posts to the main
		// looper.
		sHandler = new Handler();
		init();
		checkDir();
		IntentFilter ift = new IntentFilter();
		ift.addAction(Intent.ACTION_MEDIA_MOUNTED);
		ift.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		ift.addAction(Intent.ACTION_MEDIA_REMOVED);
		ift.addAction(Intent.ACTION_MEDIA_EJECT);
		ift.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

		this.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String act = intent.getAction();
				// Broadcasts with a null action, or an action outside the filter, are ignored.
				if (act != null) {
					if (act.equals(Intent.ACTION_MEDIA_MOUNTED) || act.equals(Intent.ACTION_MEDIA_UNMOUNTED) || act.equals(Intent.ACTION_MEDIA_REMOVED)
							|| act.equals(Intent.ACTION_MEDIA_EJECT)) {
						checkDir();
					} else if (act.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
						EventHandler.notifyEvent(EventHandler.Events.onConnChanged);
					}
				}
			}
		}, ift);
	}

	/***
	 * called when system in low memory.
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	public JKDatabase getJKDatabase() {
		return JKDatabase.getInstance();
	}

	public static JKBrowserApplication getApplication() {
		return mMainApplication;
	}

	public void post(NormalTask task) {
		// Null tasks are dropped; the rest run on the main thread through sHandler.
		if (task != null) {
			sHandler.post(task);
		}
	}

	public void post(BackTask task) {
		new BackAsyncTask();
		BackAsyncTask.execute(task);
	}

	/**
	 * home dir of the application. the application require sd card, home dir is
	 * at {sdcard root}/jkbrowser
	 */
	private String mHomeDir;

	/**
	 * check the home dir of the jike, if is not found, create it.
	 */
	public void checkDir() {
		// When storage is not mounted, mHomeDir becomes null and every directory getter returns
		// null until a later mount broadcast reruns this method.
		String st = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(st)) {
			JKLog.LOGW("sdcard not avaible");
			mHomeDir = null;
			return;
		}
		File f;
		mHomeDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separatorChar + "jkbrowser";
		f = new File(mHomeDir);
		// delete file if it's a file
		if (f.isFile()) {
			// A plain file sitting at the home path is deleted so that mkdirs can create a
			// directory there.
			f.delete();
			f = new File(mHomeDir);
		}
		if (!f.exists() || !f.isDirectory()) {
			f.delete();
			f.mkdirs();
		}
		File dir;
		// Each subdirectory follows the same pattern: anything at that path that is not a
		// directory is deleted and the directory is created.
		dir = new File(mHomeDir + File.separatorChar + "log");
		if (!dir.exists() || !dir.isDirectory()) {
			dir.delete();
			dir.mkdirs();
		}
		// A .nomedia entry is placed in log and tmp so the media scanner skips them.
		dir = new File(mHomeDir + File.separatorChar + "log" + File.separatorChar + ".nomedia");
		if (!dir.exists()) {
			dir.mkdirs();
		}

		dir = new File(mHomeDir + File.separatorChar + "tmp");
		if (!dir.exists() || !dir.isDirectory()) {
			dir.delete();
			dir.mkdirs();
		}
		dir = new File(mHomeDir + File.separatorChar + "tmp" + File.separatorChar + ".nomedia");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		dir = new File(mHomeDir + File.separatorChar + getString(R.string.pic_dir));
		if (!dir.exists() || !dir.isDirectory()) {
			dir.delete();
			dir.mkdirs();
		}
		// The picture directory is the opposite case: any .nomedia entry there is removed so its
		// images stay visible to the media scanner.
		dir = new File(mHomeDir + File.separatorChar + getString(R.string.pic_dir) + File.separatorChar + ".nomedia");
		if (dir.exists()) {
			dir.delete();
		}
	}

	/**
	 * get home dir of the application.
	 */
	public static String getHomeDir() {
		// Reads the static instance's field, so the value reflects the most recent checkDir run.
		return JKBrowserApplication.getApplication().mHomeDir;
	}

	/**
	 * get the log dir of the jike.
	 */
	public static String getLogDir() {
		String homeDir = getHomeDir();
		// With a home of /sdcard/jkbrowser this gives /sdcard/jkbrowser/log/; the trailing
		// separator lets callers append a file name directly.
		return homeDir == null ? null : homeDir + File.separatorChar + "log" + File.separatorChar;
	}

	/*
	 * get the temp dir of the jike.
	 */
	public static String getTempDir() {
		String homeDir = getHomeDir();
		return homeDir == null ? null : homeDir + File.separatorChar + "tmp" + File.separatorChar;
	}

	public static String getPicDir() {
		String homeDir = getHomeDir();
		// The folder name comes from the same string resource checkDir uses, so this path matches
		// the directory it created.
		return homeDir == null ? null : homeDir + File.separatorChar + JKBrowserApplication.getApplication().getString(R.string.pic_dir)
				+ File.separatorChar;
	}
}
