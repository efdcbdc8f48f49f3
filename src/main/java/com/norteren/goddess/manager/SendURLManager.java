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
