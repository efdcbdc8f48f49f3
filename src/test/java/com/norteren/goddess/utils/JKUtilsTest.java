/*
 * Checks JKUtils.getQueryString with shadowed device values, and how getDefaultFileName treats a
 * percent sign in a URL. Before each test the cached field is cleared, so the string is rebuilt
 * from that test's shadowed values.
 */
package com.norteren.goddess.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class JKUtilsTest {
	private Application app;

	@Before
	public void uncached() {
		// the query string is built once per process
		JKUtils.QUERYSTRING = null;
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void queryStringSeparatesAndEncodesItsValues() {
		// The space in the model name must come out percent-encoded as %20, and each value must
		// sit between & separators.
		ShadowBuild.setModel("Pixel 5");
		String query = JKUtils.getQueryString(app);
		assertTrue(query, query.contains("&platform=android&"));
		assertTrue(query, query.contains("&dn=Pixel%205&"));
	}

	@Test
	public void queryStringIsBuiltWithoutAWifiMac() {
		WifiInfo info = ShadowWifiInfo.newInstance();
		// Connection info with no MAC address must not stop the build, and the string still ends
		// with the wifi field.
		shadowOf(info).setMacAddress(null);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		String query = JKUtils.getQueryString(app);
		assertTrue(query, query.endsWith("&wifi=mac"));
	}

	@Test
	public void aPercentSignWithoutHexDigitsStaysInTheFileName() {
		// The % before ".mp3" has no two hex digits after it, so it is kept instead of being
		// decoded.
		assertEquals("100%.mp3", JKUtils.getDefaultFileName("http://files.example/100%.mp3"));
	}
}
