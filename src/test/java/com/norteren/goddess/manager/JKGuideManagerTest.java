/*
 * Starts the test portal and a fresh browser, then polls the app's saved guide file until the
 * portal's newer version has replaced the shipped one, and checks an entry found only in the
 * portal's copy.
 */
package com.norteren.goddess.manager;

import static org.junit.Assert.assertTrue;

import com.norteren.goddess.BrowserScreen;
import com.norteren.goddess.TestPortal;
import com.norteren.goddess.utils.JKUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JKGuideManagerTest {

	private static String guideFile() throws Exception {
		// Reads the guide from the app's private files directory; openFileInput throws for as long
		// as the file does not exist.
		return JKUtils.convertStreamToString(RuntimeEnvironment.getApplication().openFileInput("true_diaosi.json"));
	}

	@Test
	public void homePageFetchesTheGuideAndANewerVersionReplacesTheLocalFile() throws Exception {
		TestPortal.start();
		BrowserScreen.freshProcess();
		BrowserScreen.launch(null);
		// the portal's guide is version 2; the one shipped in the assets is version 1
		BrowserScreen.waitFor(() -> guideFile().contains("\"version\":2"));
		assertTrue(guideFile().contains("\"name\":\"Tools\""));
	}
}
