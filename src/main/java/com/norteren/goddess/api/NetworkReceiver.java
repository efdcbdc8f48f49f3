/*
 * Shows a toast when the active network's type differs from the last one seen, naming the Wi-Fi or
 * WiMAX type or a mobile label. No active network or an unchanged type does nothing.
 */
package com.norteren.goddess.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.norteren.goddess.R;

public class NetworkReceiver extends BroadcastReceiver {

	// 当前连接的网络
	private static int mNetworkType = -100;
	/**
	 * Static, like the last network type, so the counts last for the process; wifiCount counts
	 * switches to Wi-Fi or WiMAX.
	 */
	private static int mCount = 0;
	private static int wifiCount = 0;

	@Override
	public void onReceive(Context context, Intent intent) {

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		// do/while(false) lets break serve as an early exit.
		do {
			// Losing connectivity leaves mNetworkType unchanged, so reconnecting to the same type
			// shows no toast.
			if (null == info) {
				break;
			}
			int netType = info.getType();

			// 如果已经连接，但当前连接与最后网络类型不一致就执行网络切换提示更新
			if (netType == mNetworkType) {
				break;
			}
			// Recorded before the switch, so a type with no toast still becomes the last one seen;
			// Wi-Fi, then mobile, then Wi-Fi again toasts each time.
			mNetworkType = netType;
			switch (netType) {
			case ConnectivityManager.TYPE_WIFI:
			case ConnectivityManager.TYPE_WIMAX:
				Toast.makeText(context,
						context.getString(R.string.networkchangetip, info.getTypeName()),
						Toast.LENGTH_LONG).show();
				wifiCount++;
				break;
			case ConnectivityManager.TYPE_MOBILE:
				Toast.makeText(context,
							context.getString(R.string.networkchangetip,
										context.getString(R.string.mobile2_3G)),
											Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		} while (false);
	}
}
