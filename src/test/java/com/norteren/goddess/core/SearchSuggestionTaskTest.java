/*
 * Checks that opening the search screen with an empty query fetches hot words from the portal and
 * stores the reply, with its update time, in the settings.
 */
package com.norteren.goddess.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;

import com.norteren.goddess.JKSearchActivity;
import com.norteren.goddess.TestPortal;
import com.norteren.goddess.database.JKDatabase;
import com.norteren.mobile.browser.controller.JKControllers;
import com.norteren.mobile.browser.preferences.DefaultPreferences;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SearchSuggestionTaskTest {

	@Test
	public void hotWordsFromThePortalAreKeptInTheSettings() throws Exception {
		TestPortal.start();
		// Dropping the database singleton and clearing the static hot-word list keeps an earlier
		// test's state out.
		ReflectionHelpers.setStaticField(JKDatabase.class, "sInstance", null);
		ReflectionHelpers.<List<?>>getStaticField(JKSearchActivity.class, "mHotwordLayouts").clear();
		DefaultPreferences prefs = JKControllers.getSettingController().getDefaultPreference();
		// Empty stored content means anything found below can only come from this fetch.
		prefs.setHotwordContent("");

		// an empty search field asks the portal for its hot words
		Intent open = new Intent(RuntimeEnvironment.getApplication(), JKSearchActivity.class).putExtra(SearchManager.QUERY, "");
		Robolectric.buildActivity(JKSearchActivity.class, open).setup();
		// Polls up to 500 times at 20 ms, about ten seconds, idling the main looper each pass so
		// the fetched reply is delivered; it stops as soon as the stored text contains
		// "recordList".
		for (int i = 0; i < 500 && !prefs.getHotwordContent().contains("recordList"); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The stored text is parsed as JSON: success.recordList must hold the 10 words, "weather"
		// first.
		JSONArray words = new JSONObject(prefs.getHotwordContent()).getJSONObject("success").getJSONArray("recordList");
		assertEquals(10, words.length());
		assertEquals("weather", words.getJSONObject(0).getString("name"));
		assertTrue(prefs.getHotwordUpdateTime() > 0);
	}
}
