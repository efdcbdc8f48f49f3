/*
 * Owns one JKWebView added to a container view, and swaps in a local BaseWebPage view when a
 * local-schema URL is loaded; mShowWebView and mPage tell which of the two is showing. Load, step
 * and page events update the shared mStatus and go out to the registered observers. The
 * TabListener gets history, back/forward and favicon updates, and the TabManagerInterface handles
 * new windows, closing and file choosing. The tab keeps its own BackForwardList over both kinds of
 * page and maps steps onto the web view's own history. After destroy, both setBackground and
 * destroy are ignored.
 */
package com.norteren.goddess.webpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;

import com.norteren.goddess.JKLog;
import com.norteren.goddess.core.JKWebView;
import com.norteren.goddess.download.DownloadMgr;
import com.norteren.goddess.utils.UrlUtils;
import com.norteren.mobile.browser.controller.JKControllers;
import com.norteren.mobile.browser.preferences.DefaultPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * One browser tab: a web view, or a local page in its place, with the tab's own back/forward list.
 * The web view's callbacks go to the status observers, the tab listener and the tab provider.
 */
public class Tab implements BaseWebPage.WebPageStatusChangeListener {

	/**
	 * Each notification walks a copy of the list, so an observer may register or unregister during
	 * a callback.
	 */
	public interface TabStatusObserver {
		public void onProgressChanged(Tab tab, int progress);
		public void onTitleChanged(Tab tab, String title);
		public void onUrlChanged(Tab tab, String url);
		public void onPageStarted(Tab tab, String url);
		public void onPageFinished(Tab tab, String url);
		public void onPictureChanged(Tab tab, Picture newPictureOrNull);
		public void onWebIconChanged(Tab tab, BitmapDrawable icon);
	}

	/**
	 * At most one listener is held; it gets history, back/forward, snapshot and favicon updates,
	 * not display progress.
	 */
	public interface TabListener {
		public void onUpdateHistory(Tab tab, String url, String title);
		public void onPictureChanged(Tab tab, String url, Picture picture);
		public void onUpdateBackForwardList(Tab tab);
		public void onReceiveFavIcon(Tab tab, BitmapDrawable bitmap);
	}

	/**
	 * Every use checks for null, so a tab without a provider refuses new windows and file choosers
	 * and ignores close requests.
	 */
	public interface TabManagerInterface {
		public WebView onOpenNewTab(Tab requestTab);
		public WebView getCurrentWebView();
		public void openFileChooser(ValueCallback<Uri> uploadMsg);
		public void onCloseWindow(Tab tab, WebView view);
	}

	private Context mContext;
	private ViewGroup mContainer;
	private JKWebView mWebView;
	/**
	 * The last local page shown; showWebView leaves it set and only stops listening to it, and
	 * reload, destroy and setBackground consult it.
	 */
	private BaseWebPage mPage = null;
	/**
	 * True while the web view, not the local page's view, is the content; getView and reload
	 * branch on it.
	 */
	private boolean mShowWebView = true;
	/**
	 * While true, showPage and showWebView leave visibility alone; setBackground(false) later
	 * shows whichever view is current.
	 */
	private boolean mBackground;
	/**
	 * Set once by destroy; a second destroy and any later setBackground call return at once.
	 */
	private boolean mDestroyed = false;
	// set while the web view steps through its own history, which is not recorded again
	private boolean mStepping = false;
	private BitmapDrawable mWebIcon = null;
	/**
	 * Written by web view and local page callbacks alike; the title, URL and progress getters read
	 * it.
	 */
	private BaseWebPage.Status mStatus = new BaseWebPage.Status();
	/**
	 * The tab's own history over local and web pages; goBackOrForward maps its steps onto the web
	 * view's list.
	 */
	private BackForwardList mBackForwardList = new BackForwardList();
	private List<TabStatusObserver> mObservers = new ArrayList<TabStatusObserver>();
	private TabListener mTabListener;
	private TabManagerInterface mTabProvider;

	/**
	 * The clients and settings are attached before the view joins the container, and a background
	 * tab adds its web view hidden (GONE).
	 */
	public Tab(Context ctx, ViewGroup container, boolean background) {
		mContext = ctx;
		mContainer = container;
		mBackground = background;
		mWebView = new JKWebView(ctx);
		mWebView.setWebViewClient(mWebViewClient);
		mWebView.setWebChromeClient(mWebChromeClient);
		mWebView.setDownloadListener(mDownloadListener);
		mWebView.setPictureListener(mPictureListener);
		resetOptions();
		mWebView.setVisibility(background ? View.GONE : View.VISIBLE);
		container.addView(mWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setTabProvider(TabManagerInterface provider) {
		mTabProvider = provider;
	}

	public void setTabListener(TabListener listener) {
		mTabListener = listener;
	}

	public void registStatusObserver(TabStatusObserver observer) {
		// Duplicates are ignored, so each observer hears an event only once.
		if (!mObservers.contains(observer)) {
			mObservers.add(observer);
		}
	}

	public void unregistStatusObserver(TabStatusObserver observer) {
		mObservers.remove(observer);
	}

	public JKWebView getWebView() {
		return mWebView;
	}

	public View getView() {
		return mShowWebView || mPage == null ? mWebView : mPage.getView();
	}

	public boolean isShowWebView() {
		return mShowWebView;
	}

	public BaseWebPage.Status getStatus() {
		return mStatus;
	}

	public String getTitle() {
		return mStatus.getTitle();
	}

	public String getUrl() {
		return mStatus.getUrl();
	}

	public int getProgress() {
		return mStatus.getProgress();
	}

	public BitmapDrawable getWebIcon() {
		return mWebIcon;
	}

	/**
	 * null loads the default page; a local-schema URL its local page; anything else goes to the web
	 * view.
	 */
	public void loadUrl(String url) {
		if (url == null || url.startsWith(UrlUtils.getLocalSchema())) {
			AbstractWebPageFactory factory = AbstractWebPageFactory.getDefaultFactory();
			// With a null URL the default page supplies its own URL, which is then shown and
			// recorded.
			BaseWebPage page = url == null ? factory.createDefaultPage(mContext) : factory.createPage(mContext, url);
			// When the factory returns no page, nothing changes and no event fires.
			if (page != null) {
				showPage(page, url == null ? page.getURL() : url, true);
			}
		} else {
			// Text with no scheme is completed by URLUtil.guessUrl, which adds an http scheme to a
			// bare host.
			if (Uri.parse(url).getScheme() == null) {
				url = URLUtil.guessUrl(url);
			}
			showWebView();
			// Status is reset before loading so that a reader sees the new URL without the old
			// title; the web view callbacks fill in the rest.
			mStatus.mUrl = url;
			mStatus.mTitle = null;
			mStatus.mProgress = BaseWebPage.Status.INIT_PROGRESS;
			mWebView.loadUrl(url);
		}
	}

	/**
	 * Shows a local page in place of the web view and sends the full sequence of started, URL,
	 * title, progress and finished at once; goBackOrForward passes record false because its entry
	 * already exists.
	 */
	private void showPage(BaseWebPage page, String url, boolean record) {
		mPage = page;
		mShowWebView = false;
		View v = page.getView();
		// A view with another parent is detached first, since ViewGroup.addView throws for a child
		// that already has a parent.
		if (v.getParent() != mContainer) {
			if (v.getParent() != null) {
				((ViewGroup) v.getParent()).removeView(v);
			}
			mContainer.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		if (!mBackground) {
			mWebView.setVisibility(View.GONE);
			v.setVisibility(View.VISIBLE);
		}
		// The listener is removed before it is added, so showing the same page again does not
		// depend on whether registration skips duplicates.
		page.unregistStatusChangeListener(this);
		page.registStatusChangeListener(this);
		notifyPageStarted(url);
		page.loadUrl(url);
		// Status is set after page.loadUrl, so the title is whatever the page reports by then.
		mStatus.mUrl = url;
		mStatus.mTitle = page.getTitle();
		mStatus.mProgress = BaseWebPage.Status.FINAL_PROGRESS;
		if (record) {
			// Local entries use their own URL as the original URL and carry no web view list.
			mBackForwardList.record(url, mStatus.mTitle, url, null);
		}
		notifyUrlChanged(url);
		notifyTitleChanged(mStatus.mTitle);
		notifyProgressChanged(mStatus.mProgress);
		notifyPageFinished(url);
		if (mTabListener != null) {
			mTabListener.onUpdateBackForwardList(this);
		}
	}

	/**
	 * Only hides the local page's view; it stays in the container for a later showPage or
	 * setBackground to reuse.
	 */
	private void showWebView() {
		if (mPage != null) {
			// Detached so that the hidden page's own events stop reaching this tab.
			mPage.unregistStatusChangeListener(this);
			// The parent check skips hiding a page view that has since been moved to another
			// container.
			if (!mBackground && mPage.getView().getParent() == mContainer) {
				mPage.getView().setVisibility(View.GONE);
			}
		}
		mShowWebView = true;
		if (!mBackground) {
			mWebView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides or shows the tab. A destroyed tab is left alone.
	 */
	public void setBackground(boolean background) {
		if (mDestroyed) {
			return;
		}
		mBackground = background;
		// Example: bringing forward a tab that shows a local page re-adds the page view if it left
		// the container, then keeps the web view hidden.
		if (mShowWebView || mPage == null) {
			mWebView.setVisibility(background ? View.GONE : View.VISIBLE);
		} else {
			View v = mPage.getView();
			if (!background && v.getParent() != mContainer) {
				if (v.getParent() != null) {
					((ViewGroup) v.getParent()).removeView(v);
				}
				mContainer.addView(v);
			}
			mWebView.setVisibility(View.GONE);
			v.setVisibility(background ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Passes pause on to the web view; doOnResume undoes it.
	 */
	public void doOnPause() {
		mWebView.onPause();
	}

	public void doOnResume() {
		mWebView.onResume();
	}

	/**
	 * Removes and destroys the web view and drops the observers; a local page view stays in the
	 * container, hidden if it was the one showing.
	 */
	public void destroy() {
		if (mDestroyed) {
			return;
		}
		if (mPage != null) {
			mPage.unregistStatusChangeListener(this);
			if (!mBackground && !mShowWebView) {
				mPage.getView().setVisibility(View.GONE);
			}
		}
		mContainer.removeView(mWebView);
		mWebView.destroy();
		mObservers.clear();
		mDestroyed = true;
	}

	public void stopLoading() {
		mWebView.stopLoading();
	}

	public void reload() {
		// A local page reloads from the stored URL because the web view holds no entry for it.
		if (mShowWebView) {
			mWebView.reload();
		} else if (mPage != null) {
			mPage.loadUrl(mStatus.mUrl);
		}
	}

	/**
	 * Applies the web settings of DefaultPreferences to the web view.
	 */
	@SuppressWarnings("deprecation")
	public void resetOptions() {
		DefaultPreferences prefs = JKControllers.getSettingController().getDefaultPreference();
		WebSettings s = mWebView.getSettings();
		s.setJavaScriptEnabled(prefs.isEnableJavascript());
		s.setLoadsImagesAutomatically(prefs.isEnableImages());
		s.setLoadWithOverviewMode(prefs.isLoadWithOverview());
		s.setUseWideViewPort(prefs.useWideViewport());
		s.setSaveFormData(prefs.isEnableFormData());
		s.setSavePassword(prefs.isEnablePassword());
		s.setGeolocationEnabled(prefs.isEnableGeoLocation());
		s.setPluginState(prefs.getPluginState());
		// Always on, so the web view asks onCreateWindow below for pop-ups.
		s.setSupportMultipleWindows(true);
		String ua = prefs.getUserAgentString();
		// An empty or missing agent string becomes null, which gives the web view its default
		// agent.
		s.setUserAgentString(ua == null || ua.length() == 0 ? null : ua);
		// CookieManager is process-wide, so this switch affects every tab, not only this one.
		CookieManager.getInstance().setAcceptCookie(prefs.isEnableCookies());
		mWebView.setKeepScreenOn(prefs.isKeepScreenOn());
	}

	/**
	 * Half a page up, or to the top; a local page scrolls as the web view does.
	 */
	public void pageUp(boolean top) {
		View v = getView();
		if (v instanceof WebView) {
			mWebView.pageUp(top);
		} else if (v instanceof ScrollView) {
			// Example: scrollY 900 and height 600 scroll to 600; ScrollView clamps a target above
			// the top to 0.
			v.scrollTo(0, top ? 0 : v.getScrollY() - v.getHeight() / 2);
		}
	}

	public void pageDown(boolean bottom) {
		View v = getView();
		if (v instanceof WebView) {
			mWebView.pageDown(bottom);
		} else if (v instanceof ScrollView) {
			// ScrollView clamps MAX_VALUE to the bottom of its content.
			v.scrollTo(0, bottom ? Integer.MAX_VALUE : v.getScrollY() + v.getHeight() / 2);
		}
	}

	public boolean canGoBack() {
		return mBackForwardList.canGoBack();
	}

	public boolean canGoForward() {
		return mBackForwardList.canGoForward();
	}

	/**
	 * Steps through the tab's list: local pages are shown again, web pages by stepping the web
	 * view.
	 */
	public void goBackOrForward(int step) {
		// Steps past either end are ignored.
		if (!mBackForwardList.canGoBackOrForward(step)) {
			return;
		}
		// The target is read before step() moves the index, so the current index plus step names
		// it.
		String url = mBackForwardList.getItemAt(mBackForwardList.getCurrentIndex() + step).getUrl();
		if (UrlUtils.isWebPageURL(url)) {
			mBackForwardList.step(step);
			BaseWebPage page = AbstractWebPageFactory.getDefaultFactory().createPage(mContext, url);
			if (page != null) {
				showPage(page, url, false);
			}
		} else {
			// Counted before step() moves the index, because it measures from the current entry
			// against the web view's own list.
			int webSteps = mBackForwardList.webStepsFromCurrent(step, mWebView.copyBackForwardList());
			mBackForwardList.step(step);
			showWebView();
			mStatus.mUrl = url;
			mStatus.mTitle = mBackForwardList.getItemAt(mBackForwardList.getCurrentIndex()).getTitle();
			notifyUrlChanged(url);
			notifyTitleChanged(mStatus.mTitle);
			// With zero web steps the web view keeps the page it already has.
			if (webSteps != 0) {
				// Set before stepping so that the onPageFinished which follows skips recording an
				// entry the list already holds; that first finish clears the flag.
				mStepping = true;
				mWebView.goBackOrForward(webSteps);
			}
			if (mTabListener != null) {
				mTabListener.onUpdateBackForwardList(this);
			}
		}
	}

	public boolean handleBackKey() {
		// A shown local page gets the key first, then the tab steps back in its own list; false
		// tells the caller nothing used the key.
		if (!mShowWebView && mPage != null && mPage.handleBackKey()) {
			return true;
		}
		if (canGoBack()) {
			goBackOrForward(-1);
			return true;
		}
		return false;
	}

	private void notifyProgressChanged(int progress) {
		for (TabStatusObserver o : new ArrayList<TabStatusObserver>(mObservers)) {
			o.onProgressChanged(this, progress);
		}
	}

	private void notifyTitleChanged(String title) {
		for (TabStatusObserver o : new ArrayList<TabStatusObserver>(mObservers)) {
			o.onTitleChanged(this, title);
		}
	}

	private void notifyUrlChanged(String url) {
		for (TabStatusObserver o : new ArrayList<TabStatusObserver>(mObservers)) {
			o.onUrlChanged(this, url);
		}
	}

	private void notifyPageStarted(String url) {
		for (TabStatusObserver o : new ArrayList<TabStatusObserver>(mObservers)) {
			o.onPageStarted(this, url);
		}
	}

	private void notifyPageFinished(String url) {
		for (TabStatusObserver o : new ArrayList<TabStatusObserver>(mObservers)) {
			o.onPageFinished(this, url);
		}
	}

	// status of the local page shown in this tab
	@Override
	public void onTitleChanged(BaseWebPage self, String title) {
		// Ignored when the page is no longer current or the web view shows, so a stale page cannot
		// overwrite mStatus.
		if (self == mPage && !mShowWebView) {
			mStatus.mTitle = title;
			notifyTitleChanged(title);
		}
	}

	@Override
	public void onProgressChanged(BaseWebPage self, int progress) {
		if (self == mPage && !mShowWebView) {
			mStatus.mProgress = progress;
			notifyProgressChanged(progress);
		}
	}

	@Override
	public void onUrlChanged(BaseWebPage self, String url) {
		if (self == mPage && !mShowWebView) {
			mStatus.mUrl = url;
			notifyUrlChanged(url);
		}
	}

	private WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			mStatus.mUrl = url;
			// The tab's list gets a snapshot of the web view's history as loading starts.
			mBackForwardList.startLoadPage(view.copyBackForwardList());
			notifyPageStarted(url);
			notifyUrlChanged(url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			mStatus.mUrl = url;
			mStatus.mProgress = BaseWebPage.Status.FINAL_PROGRESS;
			if (mStepping) {
				mStepping = false;
			} else {
				mBackForwardList.record(url, mStatus.mTitle, view.getOriginalUrl(), view.copyBackForwardList());
			}
			if (mTabListener != null) {
				mTabListener.onUpdateBackForwardList(Tab.this);
				// Local-schema URLs, and a null URL, are kept out of browsing history, since
				// isWebPageURL returns true for both.
				if (!UrlUtils.isWebPageURL(url)) {
					mTabListener.onUpdateHistory(Tab.this, url, mStatus.mTitle);
				}
			}
			notifyPageFinished(url);
		}
	};

	private WebChromeClient mWebChromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			mStatus.mProgress = newProgress;
			notifyProgressChanged(newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			mStatus.mTitle = title;
			notifyTitleChanged(title);
		}

		@Override
		public void onReceivedIcon(WebView view, Bitmap icon) {
			// A new drawable is made for each icon; the listener hears of it before the observers
			// do.
			mWebIcon = new BitmapDrawable(mContext.getResources(), icon);
			if (mTabListener != null) {
				mTabListener.onReceiveFavIcon(Tab.this, mWebIcon);
			}
			for (TabStatusObserver o : new ArrayList<TabStatusObserver>(mObservers)) {
				o.onWebIconChanged(Tab.this, mWebIcon);
			}
		}

		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
			WebView newView = mTabProvider == null ? null : mTabProvider.onOpenNewTab(Tab.this);
			// no new tab (the tab limit): the page may not host its own pop-up
			if (newView == null || newView == view) {
				return false;
			}
			((WebView.WebViewTransport) resultMsg.obj).setWebView(newView);
			// The transport hands the new view back, and the web view loads the pop-up into it.
			resultMsg.sendToTarget();
			return true;
		}

		@Override
		public void onCloseWindow(WebView window) {
			if (mTabProvider != null) {
				mTabProvider.onCloseWindow(Tab.this, window);
			}
		}

		@Override
		public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback,
				FileChooserParams fileChooserParams) {
			if (mTabProvider == null) {
				return false;
			}
			// Adapts the provider's single-URI callback to the array form; a null choice is passed
			// on as null, which cancels.
			mTabProvider.openFileChooser(new ValueCallback<Uri>() {
				@Override
				public void onReceiveValue(Uri value) {
					filePathCallback.onReceiveValue(value == null ? null : new Uri[] { value });
				}
			});
			// Returning true commits the tab to answering filePathCallback, which the adapter
			// above does once the provider replies.
			return true;
		}
	};

	private DownloadListener mDownloadListener = new DownloadListener() {
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
				long contentLength) {
			JKLog.LOGD("download: " + url);
			// The file name is guessed from the URL, the content disposition and the MIME type;
			// the user agent and length are not passed on.
			DownloadMgr.getInstance().createDownload(url, URLUtil.guessFileName(url, contentDisposition, mimetype));
		}
	};

	@SuppressWarnings("deprecation")
	private WebView.PictureListener mPictureListener = new WebView.PictureListener() {
		@Override
		public void onNewPicture(WebView view, Picture picture) {
			// Each new picture goes to the listener with the current stored URL, then to the
			// observers.
			if (mTabListener != null) {
				mTabListener.onPictureChanged(Tab.this, mStatus.mUrl, picture);
			}
			for (TabStatusObserver o : new ArrayList<TabStatusObserver>(mObservers)) {
				o.onPictureChanged(Tab.this, picture);
			}
		}
	};
}
