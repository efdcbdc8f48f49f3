/*
 * Helpers shared by the browser tests and the start command, all working on the paused main
 * looper: nothing posted runs until idle, launch, waitFor or report advances it. freshProcess
 * resets the static singletons and has to run before a test touches the database, tabs or
 * preferences. launch starts JKBrowserActivity, and render and report replay the WebView and
 * chrome client callbacks that a page load makes. open joins these to load a page in the current
 * tab.
 */
package com.norteren.goddess;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebView;

import com.norteren.goddess.database.HistoryDao;
import com.norteren.goddess.database.JKDatabase;
import com.norteren.goddess.manager.JKGuideManager;
import com.norteren.goddess.model.HistoryItem;
import com.norteren.goddess.webpage.Tab;
import com.norteren.goddess.webpage.TabManager;
import com.norteren.mobile.browser.controller.JKControllers;
import com.norteren.mobile.browser.preferences.DefaultPreferences;
import com.norteren.mobile.browser.preferences.ExtensionPreference;
import com.norteren.mobile.browser.preferences.GesturePreferences;
import com.norteren.mobile.browser.preferences.SkinPreferences;
import com.norteren.mobile.browser.preferences.UserPreferences;

import java.io.InputStream;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/**
 * Drives the browser screen in tests and in the start command, as the host would: starts it,
 * runs the main looper, and plays the renderer's callbacks for a page.
 */
public class BrowserScreen {

	/**
	 * Robolectric keeps static fields from test to test: the process singletons start again, as in
	 * a new process.
	 */
	public static void freshProcess() {
		// Clearing sInstance and then calling getInstance builds a new database instance for this
		// test.
		ReflectionHelpers.setStaticField(JKDatabase.class, "sInstance", null);
		JKDatabase.getInstance();
		ReflectionHelpers.setStaticField(TabManager.class, "instance", null);
		ReflectionHelpers.setStaticField(JKGuideManager.class, "mInstance", null);
		// The factory class is loaded by name, and its default instance's guide page is cleared so
		// that no guide page from the previous test is reused.
		Object factory = ReflectionHelpers.callStaticMethod(
				ReflectionHelpers.loadClass(BrowserScreen.class.getClassLoader(),
						"com.norteren.goddess.webpage.AbstractWebPageFactory"), "getDefaultFactory");
		ReflectionHelpers.setField(factory, "mGuidePage", null);
		// the settings are fresh when this test's application made them (the first test of a run)
		if (ReflectionHelpers.getField(JKControllers.getInstance(), "mAppContext") == RuntimeEnvironment.getApplication()) {
			return;
		}
		// Otherwise each preference singleton and the controllers are cleared, and the controllers
		// are initialised again against this test's application.
		for (Class<?> c : new Class<?>[] { DefaultPreferences.class, UserPreferences.class, SkinPreferences.class,
				ExtensionPreference.class, GesturePreferences.class }) {
			ReflectionHelpers.setStaticField(c, "mInstance", null);
		}
		ReflectionHelpers.setStaticField(JKControllers.class, "instance", null);
		JKControllers.init(RuntimeEnvironment.getApplication(), null);
	}

	/** Starts the browser, with url as a VIEW intent or none for the home page, and runs its 1 s start. */
	public static ActivityController<JKBrowserActivity> launch(String url) {
		// ACTION_MAIN opens the home page, and ACTION_VIEW carries the address as the intent's
		// data.
		Intent intent = url == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		ActivityController<JKBrowserActivity> c = Robolectric.buildActivity(JKBrowserActivity.class, intent).setup();
		// 1100 ms, so that tasks posted up to 1 s after setup have run.
		idle(1100);
		return c;
	}

	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the main looper until the condition holds, for background tasks that post to it. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Gives up after 10 s of real time (10,000,000,000 ns). Each round sleeps 20 ms so that
		// background threads can finish, then runs 10 ms of looper time so that their posted work
		// runs.
		long end = System.nanoTime() + 10000000000L;
		while (!condition.call()) {
			if (System.nanoTime() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
			idle(10);
		}
	}

	/** What the renderer does for a new page: adds it to the web view's history, and reports it. */
	public static void render(Tab tab, String url, String title) {
		// The entry goes into the web view's history before any callback runs.
		shadowOf(tab.getWebView()).pushEntryToHistory(url);
		report(tab, url, title);
	}

	/** What the renderer reports for a page: started, progress, title, finished. */
	public static void report(Tab tab, String url, String title) {
		WebView view = tab.getWebView();
		ShadowWebView shadow = shadowOf(view);
		// The calls follow the order of a page load: started, progress 100, title, finished.
		shadow.getWebViewClient().onPageStarted(view, url, null);
		shadow.getWebChromeClient().onProgressChanged(view, 100);
		shadow.getWebChromeClient().onReceivedTitle(view, title);
		shadow.getWebViewClient().onPageFinished(view, url);
		// After a short pause, the looper runs what the callbacks posted.
		SystemClock.sleep(10);
		idle(10);
	}

	/** The guide file's categories. */
	public static JSONArray guideCategories() throws Exception {
		InputStream in = RuntimeEnvironment.getApplication().getAssets().open("true_diaosi.json");
		// The \\A delimiter makes the scanner return the whole asset as one token, which is parsed
		// as JSON. The categories are under wcat.cats.
		return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONObject("wcat").getJSONArray("cats");
	}

	public static boolean historyHas(String url) {
		// Scans all of history for an exact URL match.
		for (HistoryItem item : new HistoryDao().getHistoryList(HistoryDao.HISTORY_SCOPE_ALL)) {
			if (url.equals(item.getUrl())) {
				return true;
			}
		}
		return false;
	}

	/** Loads url in the current tab, and the page reports in. */
	public static void open(String url, String title) {
		TabManager tm = TabManager.getInstance();
		tm.onOpenUrl(url, false, false);
		// The current tab is read after onOpenUrl, so render acts on the tab the load went to.
		render(tm.getCurrentTab(), url, title);
	}
}
