/*
 * Drives the search screen under Robolectric against the local portal server and checks each way a
 * query leaves it: a typed address, keywords sent through a category's engine, a tapped suggestion
 * or hot word, an engine picked from a popup, and a spoken phrase. Each test builds the activity
 * with the query in its starting intent, acts on its views, and reads the intent handed to the
 * browser. Portal replies arrive on other threads, so tests idle the main looper or poll with
 * waitFor until they show. Settings, the database singleton and the hot-word list are static, so
 * setUp resets them before every test.
 */
package com.norteren.goddess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.norteren.goddess.database.HistoryDao;
import com.norteren.goddess.database.JKDatabase;
import com.norteren.goddess.download.DownloadItem;
import com.norteren.goddess.download.DownloadMgr;
import com.norteren.goddess.model.DetailedURL;
import com.norteren.goddess.model.SearchEngine;
import com.norteren.goddess.webpage.Tab;
import com.norteren.goddess.webpage.TabManager;
import com.norteren.goddess.widget.ActionBarLayout;
import com.norteren.goddess.widget.SearchSuggestionItemLayout;
import com.norteren.mobile.browser.controller.JKControllers;
import com.norteren.mobile.browser.preferences.DefaultPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class JKSearchActivityTest {
	/**
	 * Address of the portal server, used to build the expected download URL in the voice-package
	 * test.
	 */
	private String portal;

	@Before
	public void setUp() {
		portal = TestPortal.start();
		// Dropping the singleton means getInstance cannot hand back an instance created during an
		// earlier test.
		ReflectionHelpers.setStaticField(JKDatabase.class, "sInstance", null);
		// the hot words are kept across screens (and test runs) in a static list
		ReflectionHelpers.<List<?>>getStaticField(JKSearchActivity.class, "mHotwordLayouts").clear();
		// settings outlive a test in JKControllers: start from the first engines and no cached hot words
		for (int c = 0; c < 4; c++) prefs().setDefaultSearchEngineType(c, 0);
		// Clearing the cached content means the hot words the tests see come from the portal
		// reply.
		prefs().setHotwordContent(null);
	}

	/**
	 * Builds the screen through create, start and resume, with the query as the
	 * SearchManager.QUERY extra; the field shows this query on opening.
	 */
	private static JKSearchActivity open(String query) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), JKSearchActivity.class)
				.putExtra(SearchManager.QUERY, query);
		return Robolectric.buildActivity(JKSearchActivity.class, i).setup().get();
	}

	private static EditText field(Activity a) {
		return (EditText) a.findViewById(R.id.jk_search_text);
	}

	/** The address the screen handed to the browser. */
	private static String opened(Activity a) {
		// getNextStartedActivity removes the intent it returns, so each call sees the next start;
		// the class check fails a test whose screen started anything other than the browser.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(JKBrowserActivity.class.getName(), next.getComponent().getClassName());
		return next.getDataString();
	}

	private static SearchEngine engine(int category, int index) {
		// Reads the engine list the screen itself uses, so expected URLs and icons come from the
		// data rather than literals; category and index both count from 0.
		return JKDatabase.getInstance().getAllEngines().get(category).get(index);
	}

	private static DefaultPreferences prefs() {
		return JKControllers.getSettingController().getDefaultPreference();
	}

	/**
	 * Polls for up to ten seconds: each pass first runs everything posted to the main looper, so
	 * results posted there from other threads are delivered, then checks the condition, and only
	 * then the deadline, so a condition met on the last pass still counts. The 10 ms sleep gives
	 * other threads time between passes.
	 */
	private static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}

	private static List<DetailedURL> rows(ListView list) {
		List<DetailedURL> rows = new ArrayList<DetailedURL>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(((SearchSuggestionItemLayout) list.getAdapter().getItem(i)).getDetailedUrl());
		return rows;
	}

	private static void tap(ListView list, int position) {
		// A real row view from the adapter is passed so click listeners that read the view get
		// one; the position doubles as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static int find(List<DetailedURL> rows, int type, String title) {
		for (int i = 0; i < rows.size(); i++)
			if (rows.get(i).getType() == type && String.valueOf(rows.get(i).getTitle()).equals(title)) return i;
		return -1;
	}

	@Test
	public void typedAddressOpensInTheBrowser() {
		JKSearchActivity a = open("http://news.example.org/");
		assertEquals("http://news.example.org/", field(a).getText().toString());

		field(a).setText("www.example.com");
		// IME_ACTION_GO submits the field; the browser receives the text exactly as typed, with no
		// scheme added at this stage, and the search screen finishes.
		field(a).onEditorAction(EditorInfo.IME_ACTION_GO);
		assertEquals("www.example.com", opened(a));
		assertTrue(a.isFinishing());
	}

	/** Starts the browser on its home page and taps the top bar: the search screen it opens. */
	private static JKSearchActivity openFromTheHomePage() {
		BrowserScreen.freshProcess();
		JKBrowserActivity home = BrowserScreen.launch(null).get();
		home.findViewById(R.id.jk_search_text).performClick();
		// The search screen is built from the intent the home page started, so it receives exactly
		// the extras the home page sent.
		return Robolectric.buildActivity(JKSearchActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	@Test
	public void typedAddressWithoutASchemeLoadsRecordsAndShowsAsHttp() throws Exception {
		JKSearchActivity a = openFromTheHomePage();
		field(a).setText("tulips.test/bulbs?page=2");
		field(a).onEditorAction(EditorInfo.IME_ACTION_GO);
		TabManager tm = TabManager.getInstance();
		tm.onOpenUrl(opened(a), false, false);
		Tab tab = tm.getCurrentTab();
		String url = "http://tulips.test/bulbs?page=2";
		assertEquals(url, shadowOf(tab.getWebView()).getLastLoadedUrl());
		assertEquals(url, tm.getUrl());
		// The page is rendered with the title "Bulbs" and the test polls until history holds the
		// http address, since the entry need not be there at once.
		BrowserScreen.render(tab, shadowOf(tab.getWebView()).getLastLoadedUrl(), "Bulbs");
		waitFor(() -> BrowserScreen.historyHas(url));
		// a local address and one with a scheme stay as they are
		tm.onOpenUrl("ftp://tulips.test/list", false, false);
		assertEquals("ftp://tulips.test/list", shadowOf(tab.getWebView()).getLastLoadedUrl());
		// onOpenUrl(null) loads a page whose address is read back; reopening that address must
		// leave it unchanged.
		tm.onOpenUrl(null, false, false);
		String guide = tm.getUrl();
		tm.onOpenUrl(guide, false, false);
		assertEquals(guide, tm.getUrl());
	}

	@Test
	public void searchFromTheHomePageShowsHotWords() {
		JKSearchActivity a = openFromTheHomePage();
		assertEquals("", field(a).getText().toString());
		ListView list = (ListView) a.findViewById(R.id.listView_search_suggestions);
		// The wait ends at the first row; the portal's first hot word must then sit at index 0 as
		// a type 4 row.
		waitFor(() -> list.getAdapter().getCount() > 0);
		assertEquals(0, find(rows(list), 4, "weather"));
	}

	@Test
	public void emptyInputOnlyShowsTheMessage() {
		JKSearchActivity a = open(null);
		// With nothing typed, the search button only shows the input_empty_message toast and
		// starts nothing.
		a.findViewById(R.id.jk_search_btn).performClick();
		assertEquals(a.getString(R.string.input_empty_message), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void keywordsSearchWithTheCategoryEngineAndAreKept() {
		// Category 1 is set to its second engine before opening, so switching to category 1 must
		// use that category's saved engine, not category 0's.
		prefs().setDefaultSearchEngineType(1, 1);
		JKSearchActivity a = open("");
		a.findViewById(R.id.searchCategoryLayout_search_1).findViewById(R.id.relativeLayout_searchCategory).performClick();
		// Lets the work posted by the category tap finish before typing.
		shadowOf(Looper.getMainLooper()).idle();

		field(a).setText("red shoes");
		a.findViewById(R.id.jk_search_btn).performClick();
		assertEquals(engine(1, 1).getSearchURL("red shoes"), opened(a));
		// The keywords are also recorded in search history, read back as its first item.
		assertEquals("red shoes", JKDatabase.getInstance().getAllSearchHistoryItem().get(0).getText());
	}

	@Test
	public void typingSuggestsLocalAndPortalMatchesAndASearchWordSearches() {
		// One search word and one visited page are stored first, so typing can match both kinds of
		// local data.
		JKDatabase.getInstance().insertSearchHistory("weather report");
		new HistoryDao().insertHistoryItem("http://weather.example.com/", "Forecast", false);
		JKSearchActivity a = open("");
		ListView list = (ListView) a.findViewById(R.id.listView_search_suggestions);

		field(a).setText("wea");
		// Waiting for the portal's row also gives the local rows time to appear; the asserts below
		// then read one snapshot.
		waitFor(() -> find(rows(list), 4, "weather") >= 0); // the portal's suggestion
		List<DetailedURL> rows = rows(list);
		assertTrue(rows.stream().anyMatch(r -> r.getType() == 2 && "http://weather.example.com/".equals(r.getUrl().toString())));
		// The type 5 row carries the typed text with ".com" added: "wea" gives "wea.com".
		assertTrue(rows.stream().anyMatch(r -> r.getType() == 5 && "wea.com".equals(r.getUrl().toString())));
		int word = find(rows, 3, "weather report");
		Spanned title = (Spanned) rows.get(word).getTitle();
		// The first foreground span on the history word marks the typed prefix in the theme
		// colour: with "wea" typed it ends at 3, the input's length.
		ForegroundColorSpan mark = title.getSpans(0, title.length(), ForegroundColorSpan.class)[0];
		assertEquals(a.getResources().getColor(R.color.theme_color), mark.getForegroundColor());
		assertEquals(3, title.getSpanEnd(mark));

		// Tapping the history word searches it with engine(0, 0), the category 0 default that
		// setUp restored.
		tap(list, word);
		assertEquals(engine(0, 0).getSearchURL("weather report"), opened(a));
	}

	@Test
	public void emptyInputShowsHotWordsAndATapFillsTheField() {
		JKSearchActivity a = open("");
		ListView list = (ListView) a.findViewById(R.id.listView_search_suggestions);
		// Hot words arrive from the portal after the screen opens, so the test polls until the
		// list is non-empty.
		waitFor(() -> list.getAdapter().getCount() > 0);
		// the portal's hot words, in its order (unescape leaves a blank after each)
		assertEquals(0, find(rows(list), 4, "weather"));
		assertEquals(1, find(rows(list), 4, "news"));

		// Unlike a suggestion, a tapped hot word only fills the field: row 1 gives "news" and no
		// screen starts.
		tap(list, 1);
		assertEquals("news", field(a).getText().toString());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void pickedEngineIsKeptPerCategoryAndShownAsTheLogo() {
		JKSearchActivity a = open("");
		// The engine button opens a popup window whose content view is the engine list; tapping
		// row 2 saves 2 for category 0 only, leaving category 1 at the 0 setUp wrote.
		a.findViewById(R.id.jk_searchengine_layout).performClick();
		ListView engines = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		tap(engines, 2);
		assertEquals(2, prefs().getDefaultSearchEngineType(0));
		assertEquals(0, prefs().getDefaultSearchEngineType(1));

		// A second screen reads the saved choice on creation: the logo and the action bar's home
		// view both show the drawable named by engine(0, 2).getIcon(), looked up by name, and its
		// search uses that engine's URL.
		JKSearchActivity b = open("");
		ImageView logo = (ImageView) b.findViewById(R.id.search_icon_view);
		int icon = b.getResources().getIdentifier(engine(0, 2).getIcon(), "drawable", b.getPackageName());
		assertEquals(icon, shadowOf(logo.getDrawable()).getCreatedFromResId());
		ImageView home = ((ActionBarLayout) b.findViewById(R.id.actionbar)).getHomeView();
		assertEquals(icon, shadowOf(home.getDrawable()).getCreatedFromResId());
		field(b).setText("cats");
		b.findViewById(R.id.jk_search_btn).performClick();
		assertEquals(engine(0, 2).getSearchURL("cats"), opened(b));
	}

	@Test
	public void actionBarHomeListAlsoPicksTheEngine() {
		JKSearchActivity a = open("");
		ActionBarLayout bar = (ActionBarLayout) a.findViewById(R.id.actionbar);
		// The action bar's home view opens the same list; picking row 1 changes the preference and
		// the home icon on the screen already open, with no reopening.
		bar.getHomeView().performClick();
		tap((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), 1);
		assertEquals(1, prefs().getDefaultSearchEngineType(0));
		int icon = a.getResources().getIdentifier(engine(0, 1).getIcon(), "drawable", a.getPackageName());
		assertEquals(icon, shadowOf(bar.getHomeView().getDrawable()).getCreatedFromResId());
	}

	@Test
	public void spokenResultIsSearched() {
		JKSearchActivity a = open("");
		// The voice button starts a RECOGNIZE_SPEECH request for a result; the test answers it
		// with two candidate phrases.
		a.findViewById(R.id.jk_menu_voice).performClick();
		Intent ask = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, ask.getAction());

		Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<String>(Arrays.asList("hello", "yellow")));
		shadowOf(a).receiveResult(ask, Activity.RESULT_OK, heard);
		// The result opens a dialog listing the phrases; row 1 is "yellow", searched with category
		// 0's first URL template (index 0, as setUp set) with %s replaced by the phrase.
		Dialog dialog = ShadowDialog.getLatestDialog();
		tap((ListView) dialog.findViewById(R.id.settinglistview), 1);
		String template = a.getResources().getStringArray(R.array.engines_cate0_url)[0];
		assertEquals(template.replace("%s", "yellow"), opened(a));
	}

	@Test
	public void withoutARecogniserTheVoicePackageIsDownloaded() {
		// With activity checking on, Robolectric throws when no activity handles a started intent,
		// so the voice button finds no recogniser and offers the download in an alert instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		JKSearchActivity a = open("");
		a.findViewById(R.id.jk_menu_voice).performClick();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.search_MSG_speechNotSupport), shadowOf(offer).getMessage().toString());

		// a download manager bound to this test's service and database
		ReflectionHelpers.setStaticField(DownloadMgr.class, "mInstance", null);
		DownloadMgr.init(RuntimeEnvironment.getApplication());
		waitFor(() -> ReflectionHelpers.getField(DownloadMgr.getInstance(), "mDownService") != null);
		// The positive button is pressed only once the manager's mDownService field is set, so the
		// download goes to a bound service.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		List<DownloadItem> downloads = JKDatabase.getInstance().getAllDownloads();
		// The recorded download URL starts with the portal address, so this test's server is the
		// one asked.
		assertEquals(portal + "/br/update/GoogleVoiceSearch.apk", downloads.get(0).getUrl());
	}
}
