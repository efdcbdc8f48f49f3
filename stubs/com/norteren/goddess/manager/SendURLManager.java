/*
 * Stand-in for the upload of visited-URL records to the browser's server, which can't be had: the
 * code names no address or format for such records, so the upload only logs.
 */
package com.norteren.goddess.manager;

import android.content.Context;

import com.norteren.goddess.JKLog;

/**
 * Sends the record of visited URLs to the server. The code names no address for such records, so
 * nothing is sent.
 */
public class SendURLManager {
	private Context mContext;

	public SendURLManager(Context context) {
		mContext = context;
	}

	public void sendUrlRecordToServer() {
		JKLog.LOGD("no address for URL records, nothing sent");
	}
}
