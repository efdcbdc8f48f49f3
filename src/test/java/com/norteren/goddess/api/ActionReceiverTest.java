/*
 * Checks the manifest wiring of package broadcasts: broadcast() resolves the receivers the package
 * manager finds for a package intent, creates each by reflection and calls onReceive, while a
 * listener on the JKBrowserMointer singleton records which callback each action reached. The test
 * also checks that UpdateService is declared in the manifest.
 */
package com.norteren.goddess.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.norteren.goddess.service.UpdateService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActionReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Sends a package broadcast as the system does: to each receiver the package manager resolves
	 * from the manifest. (Robolectric's sendBroadcast matches manifest receivers by action alone,
	 * so it finds none for an intent with data.)
	 */
	private void broadcast(String action, String packageName) throws Exception {
		// The package name goes in a "package:" data URI, the form the system uses for these
		// actions and the one the receivers' filters are matched against.
		Intent intent = new Intent(action, Uri.parse("package:" + packageName));
		for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
			((BroadcastReceiver) Class.forName(r.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, intent);
		}
	}

	@Test
	public void packageBroadcastsReachTheMonitorsListeners() throws Exception {
		final List<String> heard = new ArrayList<String>();
		JKEventListener listener = new JKEventListener() {
			public void onPackageInstalled(Context context, String packageName) {
				heard.add("installed " + packageName);
			}

			public void onPackageRemoved(Context context, String packageName) {
				heard.add("removed " + packageName);
			}

			public void onPackageChanged(Context context, String packageName) {
				heard.add("changed " + packageName);
			}
		};
		// The listener is removed before asserting so the singleton does not keep it for later
		// tests; heard keeps the order of the three broadcasts.
		JKBrowserMointer.getInstance().addListener(listener);
		broadcast(Intent.ACTION_PACKAGE_ADDED, "org.tulips");
		broadcast(Intent.ACTION_PACKAGE_CHANGED, "org.tulips");
		broadcast(Intent.ACTION_PACKAGE_REMOVED, "org.tulips");
		JKBrowserMointer.getInstance().removeListener(listener);
		assertEquals(List.of("installed org.tulips", "changed org.tulips", "removed org.tulips"), heard);
		// the update service is declared beside it
		assertNotNull(app.getPackageManager().getServiceInfo(new ComponentName(app, UpdateService.class), 0));
	}
}
