/*
 * Exercises the settings screens against a running browser: each test opens the browser or a
 * preference activity under Robolectric, taps list rows by preference key, answers the dialogs
 * those rows open, then checks both the stored DefaultPreferences value and its effect on live
 * objects such as the current tab's WebSettings, sensor listeners, the database and the cookie
 * store. setUp resets browser state and the static EventHandler map before each test, because
 * browsers built by earlier tests are never destroyed. The qualifiers fix the screen size so
 * layouts match on every run.
 */
package com.norteren.goddess;

import static com.norteren.goddess.BrowserScreen.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.SensorManager;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.norteren.goddess.core.EventHandler;
import com.norteren.goddess.database.HistoryDao;
import com.norteren.goddess.database.JKDatabase;
import com.norteren.goddess.manager.JKCheckUpdateManager;
import com.norteren.goddess.manager.JKMenuItem;
import com.norteren.goddess.webpage.TabManager;
import com.norteren.mobile.browser.controller.JKControllers;
import com.norteren.mobile.browser.preferences.DefaultPreferences;
import com.umeng.fb.UMFeedbackService;
import com.umeng.update.UmengUpdateAgent;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PreferencesActivityTest {
	private JKBrowserActivity mBrowser;

	@Before
	public void setUp() {
		BrowserScreen.freshProcess();
		// browsers of earlier tests were never destroyed: drop their handlers, as a new process would
		ReflectionHelpers.setStaticField(EventHandler.class, "handlers", new HashMap<Object, Object>());
	}

	/**
	 * Launches a browser with no starting intent; the current tab and the menu pane the tests use
	 * come from it, so tests that inspect a tab call this before opening settings.
	 */
	private JKBrowserActivity browser() {
		mBrowser = BrowserScreen.launch(null).get();
		return mBrowser;
	}

	private DefaultPreferences prefs() {
		return JKControllers.getSettingController().getDefaultPreference();
	}

	/**
	 * Builds a preference activity through create, start and resume with an explicit intent, then
	 * idles so queued work finishes before the test taps anything.
	 */
	private <T extends PreferenceActivity> T open(Class<T> c) {
		T a = Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c)).setup().get();
		idle(10);
		return a;
	}

	/** Taps a row of the screen's list, as the user does. */
	private void tap(PreferenceActivity a, int keyRes) {
		String key = a.getString(keyRes);
		ListView list = a.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
				list.performItemClick(null, i, i);
				idle(10);
				return;
			}
		}
		throw new AssertionError("no row " + key);
	}

	private static String started(Activity a) {
		// getNextStartedActivity removes the intent it returns, so two clicks in a row can be
		// checked one after the other.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	private static void confirm() {
		// The settings dialogs in these tests all confirm through the button with id
		// bookmark_btn_edit_confirm; the idle lets the work it starts finish.
		ShadowDialog.getLatestDialog().findViewById(R.id.bookmark_btn_edit_confirm).performClick();
		idle(10);
	}

	private static void check(int id) {
		((CheckBox) ShadowDialog.getLatestDialog().findViewById(id)).setChecked(true);
	}

	@Test
	public void settingsOpenFromMenuAndLeadToBasicAndPrivacy() {
		JKBrowserActivity b = browser();
		// Menu item 5 starts the settings screen; the test then builds that activity itself, and
		// its rows 0 and 1 lead to the basic and privacy screens.
		b.onMenuClick(b.getMenuPane(), JKMenuItem.getMenuItem(5));
		assertEquals(PreferencesActivity.class.getName(), started(b));

		PreferencesActivity p = open(PreferencesActivity.class);
		ListView list = p.getListView();
		list.performItemClick(null, 0, 0);
		assertEquals(PrefsBasicActivity.class.getName(), started(p));
		list.performItemClick(null, 1, 1);
		assertEquals(PrefsPrivateActivity.class.getName(), started(p));
	}

	@Test
	public void basicSettingIsSavedAndReachesOpenTabs() {
		browser();
		// The settings object is taken from the tab before the change, so the final assert shows
		// the new value reached a tab that was already open.
		WebSettings tab = TabManager.getInstance().getCurrentTab().getWebView().getSettings();
		assertTrue(tab.getJavaScriptEnabled());

		PrefsBasicActivity basic = open(PrefsBasicActivity.class);
		// Tapping the javascript row flips its stored value from the default true to false.
		tap(basic, R.string.key_enable_javascript_preference);
		idle(10);

		assertFalse(prefs().isEnableJavascript());
		assertFalse(tab.getJavaScriptEnabled());
	}

	@Test
	public void volumeDialogSavesTheValueTheBrowserReads() {
		PrefsBasicActivity basic = open(PrefsBasicActivity.class);
		tap(basic, R.string.key_volume_button_preference);
		// Picking the switch-tab radio and confirming stores "SWITCH"; reopening then checks that
		// the dialog starts from the stored value rather than the default.
		ShadowDialog.getLatestDialog().findViewById(R.id.radio_switch_tab).performClick();
		confirm();
		assertEquals("SWITCH", prefs().getVolumeKeysBehavior());

		// opened again, it shows the saved choice
		tap(basic, R.string.key_volume_button_preference);
		assertTrue(((CompoundButton) ShadowDialog.getLatestDialog().findViewById(R.id.radio_switch_tab)).isChecked());
		assertFalse(((CompoundButton) ShadowDialog.getLatestDialog().findViewById(R.id.radio_default)).isChecked());
	}

	@Test
	public void shakeSettingTurnsShakingOnAndOffWithoutRestart() {
		JKBrowserActivity b = browser();
		SensorManager sensors = (SensorManager) b.getSystemService(Context.SENSOR_SERVICE);
		// The browser starts with no sensor listener; each tap on the shaking row toggles the
		// preference and the listener follows at once: 0, then 1, then 0.
		assertTrue(shadowOf(sensors).getListeners().isEmpty());

		PrefsBasicActivity basic = open(PrefsBasicActivity.class);
		tap(basic, R.string.key_enable_shaking_preference);
		assertEquals(1, shadowOf(sensors).getListeners().size());
		tap(basic, R.string.key_enable_shaking_preference);
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	@Test
	public void resetPutsEverySettingBackToDefault() {
		Context ctx = RuntimeEnvironment.getApplication();
		// Non-default values are written straight to the default shared preferences, including the
		// raw key "PrivacyClearCacheOnExit", and the volume behaviour is set to "MOVE", so every
		// assert after the reset checks a value that had changed.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit()
				.putBoolean(ctx.getString(R.string.key_enable_javascript_preference), false)
				.putBoolean(ctx.getString(R.string.key_show_status_bar_preference), true)
				.putBoolean(ctx.getString(R.string.key_only_download_in_wifi_preference), true)
				.putString(ctx.getString(R.string.key_max_download_preference), "3")
				.putBoolean("PrivacyClearCacheOnExit", true).commit();
		prefs().setVolumeKeysBehavior("MOVE");

		PreferencesActivity p = open(PreferencesActivity.class);
		// The reset row asks for confirmation first; only after confirm are the defaults back:
		// javascript on, status bar off, wifi-only off, max download 0, cache clearing off and
		// volume "DEFAULT".
		tap(p, R.string.key_ResetSettings);
		confirm();

		DefaultPreferences d = prefs();
		assertTrue(d.isEnableJavascript());
		assertFalse(d.isShowStatusAtFull());
		assertFalse(d.isOnlyInWifi());
		assertEquals(0, d.getMaxDownload());
		assertFalse(d.isPrivateClearCacheOnExit());
		assertEquals("DEFAULT", d.getVolumeKeysBehavior());
		assertEquals(p.getString(R.string.reset_settings_success_message), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void privacyClearsWhatItsBoxesSay() {
		// A browser is needed so the current tab's web view exists for the cache check; history, a
		// mostvisited row and a cookie are stored so each clearing box has something to remove.
		browser();
		new HistoryDao().insertHistoryItem("http://example.com/", "Example", false);
		JKDatabase.getInstance().getWritableDatabase()
				.execSQL("insert into mostvisited (url, title) values (?, ?)", new Object[] { "http://example.com/", "Example" });
		CookieManager.getInstance().setCookie("http://example.com/", "a=b");

		PrefsPrivateActivity p = open(PrefsPrivateActivity.class);
		tap(p, R.string.key_PrivacyClear);
		// Robolectric's showDialog calls onCreateDialog(int) only; do the platform's part
		assertEquals(BasePrefsActivity.PRIVACY_CLEAR_DIALOG_ID, (int) shadowOf(p).getLastShownDialogId());
		// Once the tapped row is seen to ask for PRIVACY_CLEAR_DIALOG_ID, the dialog is built with
		// a null bundle and shown by hand.
		p.onCreateDialog(BasePrefsActivity.PRIVACY_CLEAR_DIALOG_ID, null).show();
		// Only history, cache and most-visited are ticked; the cookie box stays clear.
		check(R.id.checkBox_clearHistory);
		check(R.id.checkBox_clearCache);
		check(R.id.checkBox_clearMostVisited);
		confirm();

		assertTrue(new HistoryDao().getHistoryList(HistoryDao.HISTORY_SCOPE_ALL).isEmpty());
		Cursor c = JKDatabase.getInstance().getWritableDatabase().rawQuery("select * from mostvisited", null);
		assertEquals(0, c.getCount());
		c.close();
		// Cache clearing shows up as a clearCache call on the current tab's web view.
		assertTrue(shadowOf(TabManager.getInstance().getCurrentTab().getWebView()).wasClearCacheCalled());
		// its box left empty, the cookie stays
		assertNotNull(CookieManager.getInstance().getCookie("http://example.com/"));
		assertEquals(p.getString(R.string.clear_completed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void updateCheckRunsAsControllerAndRecordsTheAnswer() throws Exception {
		// The update check is registered as the CHECK_UPDATE controller, and the apphasnew key is
		// stored before any browser starts.
		assertTrue(JKControllers.get(JKControllers.CHECK_UPDATE) instanceof JKCheckUpdateManager);
		// recorded at start, once the settings are ready
		assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).contains("apphasnew"));

		JKBrowserActivity b = browser();
		// With no newer version known, the check run from menu item 24 clears a flag that was set
		// to true just before.
		prefs().setAppHasNew(true);
		b.onMenuClick(b.getMenuPane(), JKMenuItem.getMenuItem(24));
		assertFalse(prefs().isAppHasNew());
		// a newer version out: the check records it
		UmengUpdateAgent.setNewestVersionCode(b.getPackageManager().getPackageInfo(b.getPackageName(), 0).versionCode + 1);
		b.onMenuClick(b.getMenuPane(), JKMenuItem.getMenuItem(24));
		UmengUpdateAgent.setNewestVersionCode(0);
		assertTrue(prefs().isAppHasNew());
	}

	@Test
	public void feedbackEntryAndMenuReachFeedback() {
		// opened is a static count kept across tests, so the test compares with the value read
		// first: one more after the settings row, two more after menu item 26.
		int before = UMFeedbackService.opened;
		PreferencesActivity p = open(PreferencesActivity.class);
		tap(p, R.string.key_feedback);
		assertEquals(before + 1, UMFeedbackService.opened);

		JKBrowserActivity b = browser();
		b.onMenuClick(b.getMenuPane(), JKMenuItem.getMenuItem(26));
		assertEquals(before + 2, UMFeedbackService.opened);
	}
}
