/*
 * A lazily created singleton records the app's received and sent byte counts at the start of a
 * session and reports the traffic since then. It also decides whether a download may start, from
 * the active network and the Wi-Fi-only setting. Until a start is set both start values are 0, so
 * getTransmitBytes returns the full per-uid totals.
 */
package com.norteren.goddess.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Process;

import com.norteren.goddess.JKBrowserApplication;
import com.norteren.mobile.browser.controller.JKControllers;

/**
 * The app's network state: this session's traffic and whether a download may start.
 */
public class NetworkConnMgr {
	private static NetworkConnMgr mInstance;

	private long mRecvBytesBeg;
	private long mSendBytesBeg;

	/**
	 * synchronized so that threads racing on the first call still share one instance.
	 */
	public static synchronized NetworkConnMgr getInstance() {
		if (mInstance == null) {
			mInstance = new NetworkConnMgr();
		}
		return mInstance;
	}

	/**
	 * Takes the app's current byte counters as the session's start.
	 */
	public void initTransmitBytes() {
		setInitTransmitBytes(TrafficStats.getUidRxBytes(Process.myUid()), TrafficStats.getUidTxBytes(Process.myUid()));
	}

	public void setInitTransmitBytes(long recv, long send) {
		mRecvBytesBeg = recv;
		mSendBytesBeg = send;
	}

	public long getRecvBytesBeg() {
		return mRecvBytesBeg;
	}

	public long getSendBytesBeg() {
		return mSendBytesBeg;
	}

	/**
	 * Bytes received and sent by the app since the session's start.
	 */
	public long getTransmitBytes() {
		// Example: a start of 1000 received and 200 sent, with 5000 and 700 now, gives 4000 + 500
		// = 4500.
		long recv = TrafficStats.getUidRxBytes(Process.myUid()) - mRecvBytesBeg;
		long send = TrafficStats.getUidTxBytes(Process.myUid()) - mSendBytesBeg;
		return recv + send;
	}

	/**
	 * A network is up, and it is Wi-Fi when the setting asks for downloads in Wi-Fi only.
	 */
	public boolean canDownload() {
		ConnectivityManager cm = (ConnectivityManager) JKBrowserApplication.getApplication().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network, or one not yet connected, blocks downloads whatever the setting says.
		if (info == null || !info.isConnected()) {
			return false;
		}
		if (JKControllers.getSettingController().getDefaultPreference().isOnlyInWifi()) {
			return info.getType() == ConnectivityManager.TYPE_WIFI;
		}
		return true;
	}
}
