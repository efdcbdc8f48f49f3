/*
 * Drives tabs in a freshly launched browser activity through BrowserScreen helpers: back and
 * forward across a local guide page and web pages, the ten-tab limit for new and pop-up windows,
 * privacy mode and history, background loading, local pages reporting URLs, and the long-press
 * mail action. The qualifiers fix the screen size, and setUp resets process state before every
 * launch, with TabManager as the shared singleton each test reads.
 */
package com.norteren.goddess.webpage;

import static com.norteren.goddess.BrowserScreen.historyHas;
import static com.norteren.goddess.BrowserScreen.idle;
import static com.norteren.goddess.BrowserScreen.launch;
import static com.norteren.goddess.BrowserScreen.open;
import static com.norteren.goddess.BrowserScreen.render;
import static com.norteren.goddess.BrowserScreen.report;
import static com.norteren.goddess.BrowserScreen.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norteren.goddess.BrowserScreen;
import com.norteren.goddess.JKBrowserActivity;
import com.norteren.goddess.R;
import com.norteren.goddess.widget.GuideNavView;
import com.norteren.mobile.browser.controller.JKControllers;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class TabTest {
	private JKBrowserActivity mActivity;
	private TabManager mTabs;

	@Before
	public void setUp() {
		BrowserScreen.freshProcess();
		mActivity = launch(null).get();
		mTabs = TabManager.getInstance();
	}


	@Test
	public void stepsThroughLocalAndWebPagesAndKeepsForwardPagesWhenTheWebViewStepsBack() {
		Tab tab = mTabs.getCurrentTab();
		WebView web = tab.getWebView();
		open("http://a.example/", "A");
		open("http://b.example/", "B");
		// Stepping back makes the tab's WebView load A.
		tab.goBackOrForward(-1);
		assertEquals("http://a.example/", web.getUrl());
		// the web view reports the page it stepped back to
		report(tab, "http://a.example/", "A");
		assertTrue(tab.canGoForward());
		tab.goBackOrForward(-1);
		// Before the first web page lies the local guide page, shown in place of the WebView, with
		// nothing further back.
		assertTrue(tab.getView() instanceof GuideNavView);
		assertFalse(tab.canGoBack());
		tab.goBackOrForward(1);
		// Stepping forward from the guide page shows the same WebView again, still on A, without
		// asking the WebView to go forward.
		assertSame(web, tab.getView());
		assertEquals("http://a.example/", tab.getUrl());
		assertEquals(0, shadowOf(web).getGoForwardInvocations());
		tab.goBackOrForward(1);
		// The next forward step loads B in the WebView, the tab takes B's title, and nothing is
		// left ahead.
		assertEquals("http://b.example/", web.getUrl());
		assertEquals("B", tab.getTitle());
		assertFalse(tab.canGoForward());
	}

	@Test
	public void tenTabsAtMostAndAPopUpGetsANewTabOnlyBelowThem() {
		open("http://a.example/", "A");
		WebView web = mTabs.getCurrentTab().getWebView();
		// The message carries a WebViewTransport as its obj; accepting the pop-up fills it with
		// the new tab's WebView.
		Message msg = Message.obtain(new Handler(Looper.getMainLooper()), 0, web.new WebViewTransport());
		assertTrue(shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, msg));
		assertEquals(2, mTabs.getTabs().size());
		assertSame(mTabs.getCurrentTab().getWebView(), ((WebView.WebViewTransport) msg.obj).getWebView());
		while (mTabs.getTabs().size() < 10) {
			// Tabs opened with no URL count toward the limit too.
			assertTrue(mTabs.onOpenUrl(null, false, true));
		}
		// An eleventh tab is refused, with the too_many_tabs toast.
		assertFalse(mTabs.onOpenUrl("http://c.example/", true, true));
		assertEquals(mActivity.getString(R.string.too_many_tabs), ShadowToast.getTextOfLatestToast());
		Tab current = mTabs.getCurrentTab();
		WebView last = current.getWebView();
		msg = Message.obtain(new Handler(Looper.getMainLooper()), 0, last.new WebViewTransport());
		// At ten tabs a pop-up is refused as well: onCreateWindow returns false and no tab is
		// added.
		assertFalse(shadowOf(last).getWebChromeClient().onCreateWindow(last, false, true, msg));
		assertEquals(10, mTabs.getTabs().size());
	}

	@Test
	public void privacyModeKeepsVisitsOutOfHistory() throws Exception {
		JKControllers.getSettingController().getDefaultPreference().setPrivacyMode(true);
		open("http://private.example/", "P");
		// The setting in force at each visit decides, so switching it off affects only later
		// pages.
		JKControllers.getSettingController().getDefaultPreference().setPrivacyMode(false);
		open("http://public.example/", "Q");
		// Waiting until the later visit is recorded gives history writing time to run, so the
		// absence checked next is not just a write still pending.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return historyHas("http://public.example/");
			}
		});
		assertFalse(historyHas("http://private.example/"));
	}

	@Test
	public void aBackgroundTabLoadsWithoutTouchingTheTopBar() {
		TextView topBar = (TextView) mActivity.findViewById(R.id.jk_search_text);
		String shown = topBar.getText().toString();
		Tab current = mTabs.getCurrentTab();
		// These arguments open the new tab in the background at index 1 while the current tab
		// stays current.
		mTabs.onOpenUrl("http://bg.example/", true, true);
		Tab background = mTabs.getTabs().get(1);
		render(background, "http://bg.example/", "Background");
		// Lets posted updates run before the checks.
		idle(10);
		assertSame(current, mTabs.getCurrentTab());
		assertNotSame(current, background);
		assertEquals(shown, topBar.getText().toString());
		assertEquals("Background", background.getTitle());
		// Only after the switch does the top bar show the background tab's title.
		mTabs.switchTo(1);
		assertEquals("Background", topBar.getText().toString());
	}

	@Test
	public void aLocalPageTellsItsTabOfANewUrl() {
		BaseWebPage guide = AbstractWebPageFactory.getDefaultFactory().createDefaultPage(mActivity);
		String url = AbstractWebPageFactory.GUIDE_URL + "more/";
		// publishUrl updates the page's own status and also the URL TabManager reports for the
		// current tab.
		guide.publishUrl(url);
		assertEquals(url, guide.mStatus.getUrl());
		assertEquals(url, mTabs.getUrl());
	}

	@Test
	public void sendMailOnALongPressedAddressAddressesTheMail() {
		open("http://a.example/", "A");
		WebView web = mTabs.getCurrentTab().getWebView();
		shadowOf(web).setHitTestResult(
				ShadowWebView.createHitTestResult(WebView.HitTestResult.EMAIL_TYPE, "someone@example.com"));
		web.showContextMenu();
		// The long press opens a popup list, and its first item sends mail.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) menu.getContentView().findViewById(R.id.lv_popup)).performItemClick(null, 0, 0);
		Intent mail = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		// The address goes into EXTRA_EMAIL as a one-element array.
		assertArrayEquals(new String[] { "someone@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}
}
