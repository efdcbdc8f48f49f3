/*
 * Drives NetworkConnMgr.canDownload through the shadowed ConnectivityManager and the wifi-only
 * download preference: a connected mobile network allows downloads until that preference is
 * switched on, a wifi network allows them either way, and no active network refuses them. The same
 * instance answers every time, so canDownload reads the network and the preference on each call
 * rather than once at creation.
 */
package com.norteren.goddess.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.norteren.goddess.BrowserScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkConnMgrTest {
	@Test
	public void downloadsNeedANetworkAndWifiWhenTheSettingSaysSo() {
		BrowserScreen.freshProcess();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkConnMgr mgr = NetworkConnMgr.getInstance();
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(mgr.canDownload());
		// commit writes synchronously, so the very next canDownload already sees the setting.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(RuntimeEnvironment.getApplication().getString(
						com.norteren.goddess.R.string.key_only_download_in_wifi_preference), true).commit();
		assertFalse(mgr.canDownload());
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(mgr.canDownload());
		// A null active network means the device is offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(mgr.canDownload());
	}
}
