/*
 * Drives the browser's main screen end to end under Robolectric at a fixed phone size, through the
 * shared BrowserScreen helpers that reset the process, launch the activity, render pages and pump
 * the main looper. Each test starts the activity with start(), keeps its controller for later
 * lifecycle steps, and reaches deeper state through the TabManager singleton, the preference
 * controller and reflected private fields. The menu(), tap() and tabCountOnMenu() helpers turn
 * menu item ids into taps on the two-page menu grid described by PANE. Many assertions wait for
 * background work first, because the guide, history and thumbnails are produced off the main
 * thread.
 */
package com.norteren.goddess;

import static com.norteren.goddess.BrowserScreen.guideCategories;
import static com.norteren.goddess.BrowserScreen.historyHas;
import static com.norteren.goddess.BrowserScreen.idle;
import static com.norteren.goddess.BrowserScreen.launch;
import static com.norteren.goddess.BrowserScreen.open;
import static com.norteren.goddess.BrowserScreen.render;
import static com.norteren.goddess.BrowserScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norteren.goddess.manager.JKMenuItem;
import com.norteren.goddess.manager.NetworkConnMgr;
import com.norteren.goddess.webpage.Tab;
import com.norteren.goddess.webpage.TabManager;
import com.norteren.goddess.sync.BaseData;
import com.norteren.goddess.sync.SyncManager;
import com.norteren.goddess.utils.JKUtils;
import com.norteren.goddess.widget.GuideCategoryView;
import com.norteren.goddess.widget.GuideNavView;
import com.norteren.goddess.widget.MenuPane;
import com.norteren.goddess.widget.MultiTabWindow;
import com.norteren.goddess.widget.QuitConfirmLayout;
import com.norteren.mobile.browser.controller.JKControllers;
import com.norteren.mobile.browser.preferences.DefaultPreferences;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class JKBrowserActivityTest {
	/**
	 * Kept from the latest start() so a test can later pause, stop, destroy or hand a new intent
	 * to the same activity.
	 */
	private ActivityController<JKBrowserActivity> mController;

	@Before
	public void setUp() {
		// Each test begins from a fresh process state, so singletons such as TabManager carry
		// nothing over from the previous test.
		BrowserScreen.freshProcess();
	}

	private JKBrowserActivity start(String url) {
		mController = launch(url);
		return mController.get();
	}

	private String topBarText(JKBrowserActivity a) {
		return ((TextView) a.findViewById(R.id.jk_search_text)).getText().toString();
	}


	@Test
	public void startShowsTopBarMenuPaneAndTheGuideFromItsFile() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof JKBrowserApplication);
		final JKBrowserActivity a = start(null);
		assertTrue(a.findViewById(R.id.browser_topbar).isShown());
		assertTrue(a.findViewById(R.id.menupane) instanceof MenuPane);
		assertTrue(a.findViewById(R.id.menu_button).isShown());
		assertTrue(a.findViewById(R.id.progressbar) instanceof ProgressBar);
		String guideTitle = a.getResources().getStringArray(R.array.site_list_fixed)[0];
		assertEquals(guideTitle, topBarText(a));
		TabManager tm = TabManager.getInstance();
		assertEquals(1, tm.getTabs().size());
		assertEquals(guideTitle, tm.getTitle());
		final GuideNavView guide = (GuideNavView) tm.getCurrentTab().getView();
		assertTrue(guide.isShown());

		JSONArray cats = guideCategories();
		final ViewGroup list = guideList();
		assertEquals(cats.length(), list.getChildCount());
		assertEquals(cats.getJSONObject(0).getString("name"),
				((TextView) list.getChildAt(0).findViewById(R.id.textview)).getText().toString());
	}

	/** The home page's categories, once its guide task has published them. */
	private static ViewGroup guideList() throws Exception {
		// The current tab's view holds the category list as its first child; with a second start
		// this is the new activity's tab.
		final ViewGroup list = (ViewGroup) ((ViewGroup) TabManager.getInstance().getCurrentTab().getView()).getChildAt(0);
		// The categories arrive from a background task, so the list is empty until it publishes;
		// this polls until at least one row exists.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() > 0;
			}
		});
		return list;
	}

	@Test
	public void aSecondStartInTheSameProcessShowsTheGuideAgain() throws Exception {
		JKBrowserActivity a = start(null);
		guideList();
		// the portal's newer guide replaces the local file
		BrowserScreen.waitFor(() -> JKUtils.convertStreamToString(a.openFileInput("true_diaosi.json")).contains("\"version\":2"));
		// Back on the guide page opens the quit dialog rather than closing at once, so the
		// activity finishes only after its confirm button is pressed.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.bookmark_btn_edit_confirm).performClick();
		assertTrue(a.isFinishing());
		mController.pause().stop().destroy();

		// The process is not reset here, so this second launch reuses the singletons and the guide
		// file rewritten by the first run.
		start(null);
		assertTrue(guideList().getChildCount() > 0);
	}

	@Test
	public void opensUrlsFromAViewIntentTheSearchScreenAndTheBackgroundBroadcast() throws Exception {
		JKBrowserActivity a = start("http://one.example/");
		TabManager tm = TabManager.getInstance();
		Tab first = tm.getCurrentTab();
		// A null start shows the guide, while a URL in the start intent loads straight into the
		// first tab's WebView.
		assertEquals("http://one.example/", shadowOf(first.getWebView()).getLastLoadedUrl());
		render(first, "http://one.example/", "One");
		assertEquals("One", topBarText(a));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return historyHas("http://one.example/");
			}
		});

		// the search screen hands its URL on as a new intent
		mController.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://two.example/")));
		assertEquals("http://two.example/", shadowOf(first.getWebView()).getLastLoadedUrl());
		assertEquals(1, tm.getTabs().size());

		// sent while another screen (bookmarks, history) is in front
		mController.pause().stop();
		a.sendBroadcast(new Intent("com.norteren.goddess.OPEN_URL_BACKGROUND")
				.putExtra(JKBrowserActivity.EXTRA_OPEN_URL, "http://three.example/"));
		// The broadcast is delivered through the main looper, so it must be idled before any tab
		// appears.
		idle(10);
		assertEquals(2, tm.getTabs().size());
		// The new tab opens behind: index 1 holds it and the visible tab is unchanged.
		assertSame(first, tm.getCurrentTab());
		Tab background = tm.getTabs().get(1);
		assertEquals("http://three.example/", shadowOf(background.getWebView()).getLastLoadedUrl());
		// back in front, one broadcast still opens one tab
		mController.start().resume();
		a.sendBroadcast(new Intent("com.norteren.goddess.OPEN_URL_BACKGROUND")
				.putExtra(JKBrowserActivity.EXTRA_OPEN_URL, "http://four.example/"));
		idle(10);
		assertEquals(3, tm.getTabs().size());
		// Even in the foreground the broadcast tab stays hidden, and the count rises by exactly
		// one, from 2 to 3.
		assertFalse(background.getWebView().isShown());
	}

	/**
	 * Menu item ids in grid order, one row per menu page; the column index is the grid position
	 * clicked, so id 7 sits at position 3 of the first page and id 33 at position 3 of the second.
	 */
	private static final int[][] PANE = { { 1, 11, 12, 7, 15 }, { 19, 8, 34, 33, 5 } };

	/**
	 * Dispatches a raw down and up at (5, 5), ten milliseconds apart, for views that react to
	 * touch events instead of click listeners.
	 */
	private static void tap(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	/** Taps the menu button to the page holding id, then the item. */
	private static void menu(JKBrowserActivity a, int id) {
		// A pane left open by an earlier step is closed first so that the first tap below opens it
		// on its first page.
		MenuPane pane = a.getMenuPane();
		if (pane.isShow()) {
			pane.hideMenus();
		}
		// The menu button is tapped once for each page up to the one holding id, so id 19 on the
		// second page takes two taps; an id on neither page still taps through both before the
		// exception.
		for (int page = 0; page < PANE.length; page++) {
			tap(a.findViewById(R.id.menu_button));
			for (int pos = 0; pos < PANE[page].length; pos++) {
				if (PANE[page][pos] == id) {
					// The pane gets time to settle before its grid is read, and the short idle
					// after the click lets the item's handler finish.
					idle(600);
					GridView grid = (GridView) pane.findViewById(R.id.grid_view);
					grid.performItemClick(null, pos, pos);
					idle(10);
					return;
				}
			}
		}
		throw new IllegalArgumentException("not in the pane: " + id);
	}

	private static String tabCountOnMenu(JKBrowserActivity a) {
		GridView grid = (GridView) a.findViewById(R.id.grid_view);
		// Position 3 of the first page is id 7, the tab-window entry, whose label shows the
		// current tab count.
		return ((TextView) grid.getAdapter().getView(3, null, grid).findViewById(R.id.text)).getText().toString();
	}

	@Test
	public void tabWindowOpensSwitchesAndClosesTabsAndTheMenuCountsThem() throws Exception {
		JKBrowserActivity a = start(null);
		TabManager tm = TabManager.getInstance();
		Tab first = tm.getCurrentTab();
		// Robolectric's legacy canvas cannot shrink the guide's site grids into a thumbnail: fold them
		final ViewGroup guide = (ViewGroup) ((ViewGroup) first.getView()).getChildAt(0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return guide.getChildCount() > 0;
			}
		});
		// A category whose second child is visible is expanded; clicking its header folds it
		// before any thumbnail is drawn.
		for (int i = 0; i < guide.getChildCount(); i++) {
			if (((ViewGroup) guide.getChildAt(i)).getChildAt(1).getVisibility() == View.VISIBLE) {
				guide.getChildAt(i).findViewById(R.id.guide_category).performClick();
			}
		}
		open("http://a.example/", "A");
		menu(a, 7);
		// The tab window is private to the activity, so it is read by reflection.
		MultiTabWindow win = ReflectionHelpers.getField(a, "mMultiWindow");
		assertTrue(win.isShowing());
		win.getContentView().findViewById(R.id.textView_multiWinMgr_newWin).performClick();
		idle(200);
		assertEquals(2, tm.getTabs().size());
		assertSame(tm.getTabs().get(1), tm.getCurrentTab());
		// A tab made from the window starts on the guide and becomes the current one at index 1.
		assertTrue(tm.getCurrentTab().getView() instanceof GuideNavView);
		// Reopening the menu on the tab entry redraws the grid, so its count label reads the new
		// total.
		menu(a, 7);
		assertEquals("2", tabCountOnMenu(a));
		assertEquals(15, JKMenuItem.getMenuItem(7).getLevel());

		Gallery gallery = (Gallery) win.getContentView().findViewById(R.id.gallery);
		// Gallery positions follow tab order: position 0 is the first tab, and choosing it
		// restores that tab's page title in the top bar.
		gallery.performItemClick(null, 0, 0);
		assertSame(first, tm.getCurrentTab());
		assertEquals("A", topBarText(a));
		// Deleting position 1 closes the newer guide tab and leaves the first tab current.
		gallery.getAdapter().getView(1, null, gallery).findViewById(R.id.item_gallery_del).performClick();
		idle(200);
		assertEquals(1, tm.getTabs().size());
		assertEquals("1", tabCountOnMenu(a));
	}

	private static Bitmap thumbnail(Gallery gallery, int position) {
		// Builds a fresh row for the position and returns the bitmap its image view shows, so
		// repeated calls expose whichever thumbnail the adapter holds for that tab now.
		ImageView image = (ImageView) gallery.getAdapter().getView(position, null, gallery).findViewById(R.id.item_gallery_image);
		return ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	@Test
	public void aThumbnailStaysWithItsTabWhenAnEarlierTabCloses() throws Exception {
		JKBrowserActivity a = start(null);
		TabManager tm = TabManager.getInstance();
		open("http://a.example/", "A");
		for (String name : new String[] { "b", "c" }) {
			// Each further tab is opened in the foreground and rendered, giving three tabs a, b
			// and c in that order.
			tm.onOpenUrl("http://" + name + ".example/", false, true);
			render(tm.getCurrentTab(), "http://" + name + ".example/", name);
		}
		menu(a, 7);
		MultiTabWindow win = ReflectionHelpers.getField(a, "mMultiWindow");
		Gallery gallery = (Gallery) win.getContentView().findViewById(R.id.gallery);
		for (int i = 0; i < 3; i++) {
			// Building each row starts that tab's thumbnail capture.
			gallery.getAdapter().getView(i, null, gallery);
		}
		// the captures run one after another: wait for them all, then for their results
		final CountDownLatch captured = new CountDownLatch(1);
		// The captures run on the serial executor, so a latch task queued after them counts down
		// only once all three have run; the idle then delivers their results on the main thread.
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			public void run() {
				captured.countDown();
			}
		});
		captured.await();
		idle(10);
		Bitmap c = thumbnail(gallery, 2);
		// Closing tab a moves c from position 2 to 1; the identity check shows the same bitmap
		// followed c instead of being captured again or taken from b.
		gallery.getAdapter().getView(0, null, gallery).findViewById(R.id.item_gallery_del).performClick();
		idle(200);
		assertEquals(2, tm.getTabs().size());
		assertSame(c, thumbnail(gallery, 1));
	}

	@Test
	public void navigatesBackForwardReloadStopHomeAndFromAGuideSite() throws Exception {
		JKBrowserActivity a = start(null);
		TabManager tm = TabManager.getInstance();
		WebView web = tm.getCurrentTab().getWebView();
		open("http://a.example/", "A");
		open("http://b.example/", "B");
		// Id 11 goes back and id 12 forward, through both the tab manager and the WebView itself.
		menu(a, 11);
		assertEquals("http://a.example/", tm.getUrl());
		assertEquals("http://a.example/", web.getUrl());
		menu(a, 12);
		assertEquals("http://b.example/", web.getUrl());
		assertEquals("B", topBarText(a));

		ImageView button = (ImageView) a.findViewById(R.id.jk_search_btn);
		// The first click on the search-bar button reloads once and changes its icon level; the
		// second click changes it again.
		button.performClick();
		assertEquals(1, shadowOf(web).getReloadInvocations());
		assertEquals(15, button.getDrawable().getLevel());
		button.performClick();
		assertEquals(8, button.getDrawable().getLevel());

		// Id 1 goes home and shows the guide in the current tab with its fixed first title.
		menu(a, 1);
		assertTrue(tm.getCurrentTab().getView() instanceof GuideNavView);
		assertEquals(a.getResources().getStringArray(R.array.site_list_fixed)[0], topBarText(a));
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back only closes the menu pane left open by menu(); the second returns from
		// the guide to page B in the same WebView.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(a.getMenuPane().isShow());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("http://b.example/", tm.getUrl());
		assertTrue(web.isShown());

		menu(a, 1);
		// The guide must list its categories before a site can be tapped; the extra idle lets its
		// grids lay out.
		final ViewGroup list = guideList();
		idle(100);
		GuideCategoryView sites = (GuideCategoryView) ((ViewGroup) list.getChildAt(0)).getChildAt(1);
		// A touch on the first category's site grid loads that category's first item into the
		// current WebView.
		tap(sites);
		JSONObject site = guideCategories().getJSONObject(0).getJSONArray("items").getJSONObject(0);
		assertEquals(site.getString("url"), shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void menuPaneSwitchesModesSharesMutesAndOpensTheOtherScreens() {
		JKBrowserActivity a = start(null);
		DefaultPreferences prefs = JKControllers.getSettingController().getDefaultPreference();
		open("http://a.example/", "A");
		// The ids map, as the assertions show, to night mode (8), privacy mode (19), share (34)
		// and mute (33).
		menu(a, 8);
		assertTrue(prefs.isNightMode());
		assertEquals(15, JKMenuItem.getMenuItem(8).getLevel());
		menu(a, 19);
		assertTrue(prefs.isPrivacyModeOn());
		assertEquals(a.getString(R.string.menu_privacy_mode_on_hint), ShadowToast.getTextOfLatestToast());
		menu(a, 34);
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://a.example/"));

		menu(a, 33);
		assertTrue(prefs.isMute());
		// Switching the menu's items plays a tone only when not muted: the count stays the same
		// while muted and grows once sound is back on.
		int tones = ShadowToneGenerator.getPlayedTones().size();
		a.getMenuPane().switchItems();
		assertEquals(tones, ShadowToneGenerator.getPlayedTones().size());
		menu(a, 33);
		assertFalse(prefs.isMute());
		tones = ShadowToneGenerator.getPlayedTones().size();
		a.getMenuPane().switchItems();
		assertTrue(ShadowToneGenerator.getPlayedTones().size() > tones);

		menu(a, 5);
		assertEquals(PreferencesActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		Object[][] screens = { { 2, JKBookmarkAndHistoryActivity.class }, { 3, JKBookmarkAndHistoryActivity.class },
				{ 4, JKDownloadListActivity.class } };
		for (Object[] s : screens) {
			// These entries are invoked through onMenuClick directly, without the grid taps, and
			// each starts one activity that is read back in order.
			a.onMenuClick(a.getMenuPane(), JKMenuItem.getMenuItem((Integer) s[0]));
			assertEquals(((Class<?>) s[1]).getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
		a.onMenuClick(a.getMenuPane(), JKMenuItem.getMenuItem(10));
		assertTrue(prefs.isFullScreen());
		assertTrue(a.findViewById(R.id.fulllayout).isShown());
		a.onMenuClick(a.getMenuPane(), JKMenuItem.getMenuItem(21));
		// Turning images off reaches the WebView settings only after the main looper runs.
		idle(10);
		assertFalse(prefs.isEnableImages());
		assertFalse(TabManager.getInstance().getCurrentTab().getWebView().getSettings().getLoadsImagesAutomatically());
		a.onMenuClick(a.getMenuPane(), JKMenuItem.getMenuItem(22));
		assertNotNull(((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.settinglistview));
		a.onMenuClick(a.getMenuPane(), JKMenuItem.getMenuItem(23));
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.checkBox_clearCache));
	}

	/** The contrast ratio of two colours, as WCAG defines it. */
	private static double contrast(int c1, int c2) {
		// Computes each colour's relative luminance: for each of red, green and blue, taken from
		// bits 16, 8 and 0 with alpha ignored, the 0 to 255 value is scaled to 0 to 1, linearised,
		// and weighted.
		double[] l = new double[2];
		for (int k = 0; k < 2; k++) {
			int c = k == 0 ? c1 : c2;
			double[] weight = { 0.2126, 0.7152, 0.0722 };
			for (int i = 0; i < 3; i++) {
				double v = ((c >> (16 - 8 * i)) & 255) / 255.0;
				// Small values are divided by 12.92, larger ones raised to the power 2.4 after the
				// offset; a channel of 255 gives exactly 1.
				l[k] += weight[i] * (v <= 0.03928 ? v / 12.92 : Math.pow((v + 0.055) / 1.055, 2.4));
			}
		}
		// The lighter luminance over the darker, each plus 0.05; white on black gives 1.05 / 0.05
		// = 21, and two equal colours give 1.
		return (Math.max(l[0], l[1]) + 0.05) / (Math.min(l[0], l[1]) + 0.05);
	}

	@Test
	public void topBarAddsBookmarksSharesAndOpensBookmarksAndSearch() throws Exception {
		JKBrowserActivity a = start(null);
		open("http://a.example/", "A");
		// This top-bar area opens the more list; its ListView is private to the top view manager,
		// so it is read by reflection.
		a.findViewById(R.id.webFirstLayout).performClick();
		ListView more = ReflectionHelpers.getField(a.getTopViewManager(), "subListView");
		// the rows read on the list's background
		TextView row = (TextView) more.getAdapter().getView(0, null, more).findViewById(R.id.user_item_tv_manage);
		// The popup's background image is sampled at its centre pixel and compared with a row's
		// text colour.
		BufferedImage bg = ImageIO.read(new File("src/main/res/drawable/topbar_popupwindow_bg.png"));
		assertTrue(contrast(row.getCurrentTextColor(), bg.getRGB(bg.getWidth() / 2, bg.getHeight() / 2)) >= 3);
		// Row 1 bookmarks the current page, checked here through the toast and through the stored
		// bookmark list; row 0 shares it.
		more.performItemClick(null, 1, 1);
		assertEquals(a.getString(R.string.bm_MSG_addSuccess), ShadowToast.getTextOfLatestToast());
		boolean saved = false;
		for (BaseData.BookmarkFile b : new SyncManager().getFileList()) {
			saved |= "http://a.example/".equals(b.getUrl()) && "A".equals(b.getTitle());
		}
		assertTrue(saved);
		more.performItemClick(null, 0, 0);
		assertEquals(Intent.ACTION_SEND, shadowOf(a).getNextStartedActivity().getAction());

		a.findViewById(R.id.bookmarkBtn).performClick();
		assertEquals(JKBookmarkAndHistoryActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.jk_search_text).performClick();
		Intent search = shadowOf(a).getNextStartedActivity();
		assertEquals(JKSearchActivity.class.getName(), search.getComponent().getClassName());
		// The search screen is started with the current page's URL as its query.
		assertEquals("http://a.example/", search.getStringExtra("query"));
	}

	@Test
	public void backOnTheLastPageAsksToQuitAndClearsThisSessionsHistoryAndTheCache() throws Exception {
		JKBrowserActivity a = start(null);
		open("http://a.example/", "A");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return historyHas("http://a.example/");
			}
		});
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back steps from page A to the guide, so no dialog is shown yet; only the
		// second back, with nothing left to go back to, asks to quit.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertNull(ShadowDialog.getLatestDialog());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		Dialog quit = ShadowDialog.getLatestDialog();
		assertTrue(quit.isShowing());
		// The dialog reports the bytes transmitted in this session, formatted by
		// QuitConfirmLayout.
		assertEquals(QuitConfirmLayout.Bytes2String(NetworkConnMgr.getInstance().getTransmitBytes()),
				((TextView) quit.findViewById(R.id.textView_quitConfirm_data)).getText().toString());
		((CheckBox) quit.findViewById(R.id.checkBox_clearThisTimeHistory)).setChecked(true);
		((CheckBox) quit.findViewById(R.id.checkBox_clearCache)).setChecked(true);
		idle(100);
		quit.findViewById(R.id.bookmark_btn_edit_confirm).performClick();
		assertTrue(a.isFinishing());
		// This session's history is gone as soon as the quit is confirmed.
		assertFalse(historyHas("http://a.example/"));
		// The WebView is taken before destroy; its cache is only found cleared once the activity
		// has been destroyed.
		WebView web = TabManager.getInstance().getCurrentTab().getWebView();
		mController.pause().stop().destroy();
		assertTrue(shadowOf(web).wasClearCacheCalled());
	}

	@Test
	@Config(qualifiers = "w360dp-h200dp")
	public void volumeKeysScrollSwitchTabsOrMoveByTheSetting() throws Exception {
		JKBrowserActivity a = start(null);
		DefaultPreferences prefs = JKControllers.getSettingController().getDefaultPreference();
		TabManager tm = TabManager.getInstance();
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN);
		KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP);

		prefs.setVolumeKeysBehavior("MOVE");
		open("http://a.example/", "A");
		open("http://b.example/", "B");
		// In MOVE mode volume down goes back and volume up goes forward within the tab.
		a.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, down);
		assertEquals("http://a.example/", tm.getUrl());
		a.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, up);
		assertEquals("http://b.example/", tm.getUrl());

		prefs.setVolumeKeysBehavior("SWITCH");
		Tab first = tm.getCurrentTab();
		// In SWITCH mode a new tab is opened and volume down returns to the previous tab.
		tm.onOpenUrl(null, false, true);
		a.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, down);
		assertSame(first, tm.getCurrentTab());

		prefs.setVolumeKeysBehavior("SCROLL");
		tm.onOpenUrl(null, false, false);
		final ScrollView guide = (ScrollView) tm.getCurrentTab().getView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ViewGroup) guide.getChildAt(0)).getChildCount() > 0;
			}
		});
		// The guide's categories must be laid out before the scroll position can change.
		idle(500);
		a.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, up);
		// In SCROLL mode volume up scrolls by half the view's height, so a height of 400 gives
		// 200, and volume down scrolls back up to 0.
		assertEquals(guide.getHeight() / 2, guide.getScrollY());
		a.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, down);
		assertEquals(0, guide.getScrollY());
	}
}
