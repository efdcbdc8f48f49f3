/*
 * Keeps a list of at most ten browser tabs, each wrapping a WebView placed in one shared
 * container, and tracks which tab is current. Every Tab reports back here through the listener,
 * provider and observer interfaces. Page events reach the registered TabManagerListeners only when
 * they come from the current tab, while tab creation and closing are reported for any tab. init
 * must run first: it builds the singleton, reads the default preferences and adds a support
 * fragment without a view, which serves long-press menus on each tab's WebView and receives
 * file-chooser results. Each change of current tab goes through notifyTabChanged, which updates
 * that fragment and resends the new tab's url, progress and title.
 */
package com.norteren.goddess.webpage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.norteren.goddess.JKLog;
import com.norteren.goddess.R;
import com.norteren.goddess.database.HistoryDao;
import com.norteren.goddess.model.HistoryItem;
import com.norteren.goddess.moduleinterface.OpenUrlInterface;
import com.norteren.goddess.moduleinterface.ShareInterface;
import com.norteren.goddess.utils.BrowserUtils;
import com.norteren.goddess.utils.JKMenuUpdateUtils;
import com.norteren.goddess.utils.JKUtils;
import com.norteren.goddess.widget.JKAlertDialog;
import com.norteren.goddess.widget.QuickMenuView;
import com.norteren.mobile.browser.controller.JKControllers;
import com.norteren.mobile.browser.preferences.DefaultPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as provider, listener and status observer for every Tab created in createNewTab, so the Tab
 * callbacks below all land on this single object.
 */
public class TabManager implements OpenUrlInterface, Tab.TabListener,
		Tab.TabManagerInterface, Tab.TabStatusObserver {

	/**
	 * Listeners get page events from the current tab only; onNewTabCreated and onTabWillClose fire
	 * for any tab, foreground or background.
	 */
	public interface TabManagerListener {
		public void onProgressChanged(TabManager tm, int progress);
		public void onTitleChanged(TabManager tm, String title);
		public void onUrlChanged(TabManager tm, String url);
		public void onCurrentTabLoadFinished(TabManager tm, Tab tab);
		public void onCurrentTabLoadStart(TabManager tm, String url);
		public void onCurrentTabBackForwardChanged(TabManager tm);
		public void onReceiveFavIcon(TabManager tm,BitmapDrawable bitmap);
		public void onWebIconChanged(TabManager tm,BitmapDrawable bitmap);
		public void onTabChanged(TabManager tm, Tab newTab);
		public void onNewTabCreated(TabManager tm, Tab newTab);
		public void onTabWillClose(TabManager tm, Tab toBeClose);
	}
	
	// //////////////////////////////////////////////////
	// Define Static Data
	// /////////////////////////////////////////////////
	public final static int OPEN_FILE_CHOOSER_ACTIVITY = 0x02;
	/**
	 * Once the list holds this many tabs, createNewTab shows a toast and returns null, and callers
	 * treat that as "not opened".
	 */
	private static final int MAX_TABS = 10;
	

	// //////////////////////////////////////////////////
	// Define the Data Member
	// //////////////////////////////////////////////
	private Context mContext = null;
	private ViewGroup mContainer = null;
	private Tab mCurrentTab = null;
	private List<Tab> mTabList =  new ArrayList<Tab>();
	/**
	 * Assigned only in init, so getInstance returns null until init has run.
	 */
	private static TabManager instance = null;
	private List<TabManagerListener> mListeners  = new ArrayList<TabManagerListener>();
	private DefaultPreferences mSettings = null;
	/**
	 * createNewTab and notifyTabChanged dereference this without a check, so init must have
	 * attached it before any tab is created or switched to.
	 */
	private TabManageFragment mFragment = null;
	
	private void notifyTitleChanged(String newTitle){
		for(TabManagerListener l : mListeners){
			l.onTitleChanged(this, newTitle);
		}
	}
	
	/**
	 * Null URLs are dropped here, so listeners never receive a null url through this path.
	 */
	private void notifyUrlChanged(String newUrl){
		if(newUrl != null){
			for(TabManagerListener l : mListeners){
				l.onUrlChanged(this, newUrl);
			}
		}
	}
	
	private void notifyProgressChanged(int progress){
		for(TabManagerListener l : mListeners){
			l.onProgressChanged(this, progress);
		}
	}
	
	private void notifyCurrentTabLoadFinished(){
		for(TabManagerListener l : mListeners){
			l.onCurrentTabLoadFinished(this, mCurrentTab);
		}
	}
	
	private void notifyCurrentTabLoadStart(String url){
		for(TabManagerListener l : mListeners){
			l.onCurrentTabLoadStart(this, url);
		}
	}
	
	
	/**
	 * The fragment's copy of the current tab is updated first, then listeners hear of the switch,
	 * then url, progress and title are replayed so their UI shows the new tab's state without
	 * waiting for its next event. Requires mCurrentTab to be non-null.
	 */
	private void notifyTabChanged(){
		mFragment.setCurrentTab(mCurrentTab);
		for(TabManagerListener l : mListeners){
			l.onTabChanged(this, mCurrentTab);
		}
		notifyUrlChanged(mCurrentTab.getStatus().getUrl());
		notifyProgressChanged(mCurrentTab.getStatus().getProgress());
		notifyTitleChanged(mCurrentTab.getStatus().getTitle());
	}
	
	private void notifyCurrentTabBackForwardChanged(){
		for(TabManagerListener l : mListeners){
			l.onCurrentTabBackForwardChanged(this);
		}
	}
	
	private void notifyTabDidCreated(Tab newTab){
		for(TabManagerListener l : mListeners){
			l.onNewTabCreated(this, newTab);
		}
	}
	
	private void notifyTabWillClosed(Tab closedTab){
		for(TabManagerListener l : mListeners){
			l.onTabWillClose(this, closedTab);
		}
	}
	
	public void addListener(TabManagerListener listener){
		mListeners.add(listener);
	}
	
	public void removeListener(TabManagerListener listener){
		mListeners.remove(listener);
	}
	
	/**
	 * Returns false only when the tab limit blocks a needed new tab. Example: (url, true, false)
	 * throws; (url, false, false) with a current tab just loads url in it.
	 */
	@Override
	public boolean onOpenUrl(String url, boolean background, boolean newTab) {
		if(background && !newTab ){
			throw new IllegalArgumentException("OpenUrl in Background mast create a new Tab");
		}


		boolean opened = true;
		if(mCurrentTab != null){
			// The current tab is resumed before any branch runs, including when it is about to be
			// backgrounded by a new foreground tab.
			mCurrentTab.doOnResume();
		}
		if(newTab && !background ){
			Tab temp = createNewTab(background);
			if(temp != null){
				mCurrentTab  = temp;
				mCurrentTab.loadUrl(url);
				notifyTabChanged();
			}else{
				opened = false;
			}
		}else if ( newTab && background ){
			Tab tab = createNewTab(background);
			if(tab != null){
				tab.loadUrl(url);
			}else{
				opened = false;
			}
		}else if(mCurrentTab == null){
			Tab temp = createNewTab(background);
			if(temp != null){
				mCurrentTab  = temp;
				mCurrentTab.loadUrl(url);
				notifyTabChanged();
			}else{
				opened = false;
			}
		}else {
			mCurrentTab.loadUrl(url);
		}
		return opened;
	}
	
	/**
	 * Returns the internal list itself, so a caller that changes it changes the manager's tabs.
	 */
	public List<Tab> getTabs() {
		return mTabList;
	}
	
	public void clearCache(){
		for(Tab t : mTabList){
			t.getWebView().clearCache(true);
		}
	}
	
	/**
	 * Out-of-range and already-current indices are ignored; otherwise the old tab is backgrounded
	 * before the new one is foregrounded. Example: with 3 tabs and current at 1, switchTo(3) and
	 * switchTo(1) both do nothing.
	 */
	public void switchTo(int newpos){
		boolean valid = newpos >= 0 && newpos < mTabList.size();
		if(!valid){
			return ;
		}
		int pos = mTabList.indexOf(mCurrentTab);
		if(newpos == pos){
			return ;
		}
		mCurrentTab.setBackground(true);
		mCurrentTab = mTabList.get(newpos);
		mCurrentTab.setBackground(false);
		notifyTabChanged();
	}
	
	/**
	 * true steps to the lower index, false to the higher. At either end the index falls out of
	 * range and switchTo(int) ignores it, e.g. current at 0 with true gives -1.
	 */
	public void switchTo(boolean nextOrNot){
		int pos = mTabList.indexOf(mCurrentTab);
		if(nextOrNot){
			switchTo(pos - 1);
		}else{
			switchTo(pos + 1);
		}
	}
	
	
	
	/**
	 * A foreground tab backgrounds the previous current tab and becomes current here already, so
	 * callers that assign mCurrentTab again only repeat this. Each new WebView is registered for
	 * the fragment's context menu, and the tab is appended at the end before listeners are told.
	 */
	private Tab createNewTab(boolean background) {
		if(mTabList.size() >= MAX_TABS){
			Toast.makeText(mContext, R.string.too_many_tabs, Toast.LENGTH_SHORT).show();
			return null;
		}
		if(!background){
			if(mCurrentTab != null){
				mCurrentTab.setBackground(true);
			}
		}
		Tab newtab = new Tab(mContext, mContainer, background);
		newtab.setTabProvider(this);
		newtab.registStatusObserver(this);
		newtab.setTabListener(this);
		if(!background){
			mCurrentTab =newtab;
		}
		mFragment.registerForContextMenu(newtab.getWebView());
		mTabList.add(newtab);
		notifyTabDidCreated(newtab);
		return newtab;
	}


	/**
	 * ctx must be a FragmentActivity or the cast throws. commit only schedules the transaction, so
	 * the fragment may not be attached when init returns.
	 */
	public static void init(Context ctx,ViewGroup container) {
		instance = new TabManager();
		instance.mContext = ctx;
		instance.mContainer = container;
		instance.mSettings = JKControllers.getSettingController().getDefaultPreference();
		 FragmentManager fragmentManager = ((FragmentActivity) ctx)
		 .getSupportFragmentManager();
		 FragmentTransaction trans = fragmentManager.beginTransaction();
		 instance.mFragment = new TabManageFragment();
		 trans.add(instance.mFragment, "com.norteren.goddess.TabManagerFragment");
		 trans.commit();
	}

	public static TabManager getInstance() {
		return instance;
	}
	
	
	/**
	 * With no current tab, indexOf gives -1 and closeTab only logs a warning.
	 */
	public void closeCurrentTab(){
		int index = mTabList.indexOf(mCurrentTab);
		closeTab(index);
	}

	/**
	 * Nothing changes until the user confirms. Then each tab is announced and destroyed, the list
	 * is emptied, and one fresh foreground tab is created and given a null url. Because the list
	 * was just cleared, the tab limit cannot block that creation.
	 */
	public void closeAllTab() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
		alertDialogBuilder.setTitle(R.string.dlg_title_close_all);
		alertDialogBuilder
			.setMessage(R.string.dlg_msg_close_all)
			.setCancelable(true)
			.setPositiveButton(mContext.getString(R.string.confirm),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					for(int i = 0 ; i < mTabList.size(); i ++ ){
						Tab t = mTabList.get(i);
						notifyTabWillClosed(t);
						t.destroy();
					}
					mTabList.clear();
					mCurrentTab = createNewTab(false);
					mCurrentTab.loadUrl(null);
					notifyTabChanged();
				}
			  })
			.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					dialog.cancel();
				}
			});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	/**
	 * Tabs are destroyed without onTabWillClose notifications, and mCurrentTab still points at a
	 * destroyed tab afterwards.
	 */
	public void destroy(){
		for(Tab t : mTabList){
			t.destroy();
		}
		mTabList.clear();
		AbstractWebPageFactory.getDefaultFactory().destroy();
	}

	
	/**
	 * These getters assume a current tab exists.
	 */
	public String getTitle(){
		return mCurrentTab.getStatus().getTitle();
	}
	public String getUrl(){
		return mCurrentTab.getStatus().getUrl();
	}
	public Bitmap getFavicon(){
		return mCurrentTab.getWebView().getFavicon();
	}

	// interface for customise textsize
	private JKAlertDialog mTextsizeAlertDialog;
	/**
	 * Labels for the rows of the text size list; row index is the position in this array.
	 */
	private String[] mTextSizeTips; // item list names of textsize
	/**
	 * Display size for each row, parallel to mTextSizeTips and passed to TextView.setTextSize.
	 */
	private int[] mTextSize; // textsize itemlist
	/**
	 * Pending choice from the dialog; it is applied to the tabs only when the positive button is
	 * pressed.
	 */
	private WebSettings.TextSize mTextSizeSelect; // textsize select current
	
	/**
	 * Reads the current tab's text size and maps it to a row with TextSizeToInt so that row starts
	 * checked, e.g. NORMAL checks row 2. Confirming applies the choice to every tab, not just the
	 * current one.
	 */
	public void showTextSizeSelectDialog(Context ctx) {
		mTextSizeTips = ctx.getResources()
				.getStringArray(R.array.textsize_list);
		mTextSize = ctx.getResources().getIntArray(R.array.jk_textsize);
		TextSizeListAdapter textSizeListAdapter;
		WebSettings.TextSize textsize = mCurrentTab.getWebView().getSettings().getTextSize();
		mTextSizeSelect =textsize;
		textSizeListAdapter = new TextSizeListAdapter(TextSizeToInt(textsize));
		mTextsizeAlertDialog = new JKAlertDialog(ctx);
		mTextsizeAlertDialog.showDialog();
		mTextsizeAlertDialog.findView(R.layout.jk_setting_dialog);
		mTextsizeAlertDialog.setTitle(ctx.getResources().getString(R.string.dlg_title_textSize));
		mTextsizeAlertDialog.setBackground(R.color.transparent);
		ListView listView = (ListView) mTextsizeAlertDialog.findViewById(R.id.settinglistview);
		listView.setAdapter(textSizeListAdapter);
		mTextsizeAlertDialog.setPositiveButtonClickListener(mOnClickListener_ChangeTextSize);
	}

	/**
	 * mCurrentSelected is the checked row and mLastSelected the row to uncheck when another is
	 * picked; both start at the row for the current text size.
	 */
	class TextSizeListAdapter extends BaseAdapter {
		private int mCurrentSelected = -1;
		private int mLastSelected = -1;
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		public TextSizeListAdapter(int selected) {
			super();
			mCurrentSelected = selected;
			mLastSelected = selected;
		}

		@Override
		public int getCount() {
			return mTextSizeTips.length;
		}

		class ViewHolder {
			TextView textView;
			RadioButton radioButton;
		}

		/**
		 * Views are recycled, so the text, id and checked listener are set again on every bind.
		 */
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LinearLayout.inflate(mContext,R.layout.jk_textsize_item, null);
				holder = new ViewHolder();
				holder.textView = (TextView) convertView.findViewById(R.id.textsizetitle);
				holder.radioButton = (RadioButton) convertView.findViewById(R.id.textsizetip);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.textView.setTextSize(mTextSize[position]);
			// The radio button id is its row, which lets the listener read the picked row and find
			// the previous button with parent.findViewById.
			holder.radioButton.setId(position);
			holder.radioButton.setText(mTextSizeTips[position]);
			holder.radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
							if(isChecked){
								mCurrentSelected = buttonView.getId();
								// Example: row 2 checked, user taps row 4: mCurrentSelected
								// becomes 4, the button with id 2 is unchecked, mTextSizeSelect
								// becomes IntToTextSize(4), and mLastSelected becomes 4.
								if(mCurrentSelected!= mLastSelected){
									RadioButton tempButton = (RadioButton) parent.findViewById(mLastSelected);
									if(tempButton != null){
										tempButton.setChecked(false);
									}
									mTextSizeSelect = BrowserUtils.IntToTextSize(mCurrentSelected);
									mLastSelected = mCurrentSelected;
								}
							}
						}
					});
			// Checking the selected row here fires the listener, but since its row equals
			// mLastSelected nothing else changes.
			if(position==mCurrentSelected){
				holder.radioButton.setChecked(true);
			}else{
				holder.radioButton.setChecked(false);
			}
			return convertView;
		}
	}
	
	/**
	 * Positive button of the text size dialog: applies the pending size, then closes the dialog.
	 */
	View.OnClickListener mOnClickListener_ChangeTextSize = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			changeTextSize();
			mTextsizeAlertDialog.dismiss();
		}
	};
	
	private void changeTextSize() {
		for (Tab t : mTabList) {
			t.getWebView().getSettings().setTextSize(mTextSizeSelect);
		}
	}
//end of texsize modify	

	public void stopLoading() {
		mCurrentTab.stopLoading();
		// After stopping, the menu is updated from its stop state.
		JKMenuUpdateUtils.updateBackFromStopState();
	}
	
	public void reload(){
		mCurrentTab.reload();
	}
	
	public void resetOptions(){
		for(Tab tab: mTabList){
			tab.resetOptions();
		}
	}

	public void scroll(boolean upOrDown){
		if(upOrDown){
			mCurrentTab.pageUp(false);
		}else{
			mCurrentTab.pageDown(false);
		}
	}
	
	public void step(int step){
		mCurrentTab.goBackOrForward(step);
	}
	
	public void saveTabs(){
		
	}
	
	public void restoreTabs(){
		
	}
	
	public Tab getCurrentTab(){
		return mCurrentTab;
	}
	
	public boolean canGoBack(){
		return mCurrentTab.canGoBack();
	}
	public boolean canGoForward(){
		return mCurrentTab.canGoForward();
	}
	
	public int getProgress(){
		return mCurrentTab.getStatus().getProgress();
	}
	
	/**
	 * Returns false when there is no current tab, leaving the back key to the caller.
	 */
	public boolean handleBackKey(){
		if(mCurrentTab != null){
			return mCurrentTab.handleBackKey();
		}
		return false;
	}
	
	/**
	 * When the closed tab was current, the tab before it takes over, or the first tab if it was at
	 * index 0. Example: tabs [A,B,C], closing current A at 0 makes B (now at 0) current; closing
	 * the only tab leaves an empty list, so next 0 is not below size 0 and a new blank tab is
	 * created. Closing a non-current tab sends no tab-changed notification.
	 */
	public void closeTab(int pos){
		if(pos >= 0 && pos < mTabList.size()){
			Tab tab = mTabList.get(pos);
			notifyTabWillClosed(tab);
			tab.destroy();
			mTabList.remove(tab);
			if(tab == mCurrentTab){
				int next = pos - 1;
				next = next < 0 ? 0 : next;
				if(next >= mTabList.size()){
					mCurrentTab = createNewTab(false);
					mCurrentTab.loadUrl(null);
				}else{
					mCurrentTab = mTabList.get(next);
				}
				mCurrentTab.setBackground(false);
				notifyTabChanged();
			}
		}else{
			JKLog.LOGW("cant close tab: " + pos);
		}
	}
	
	

	
	/**
	 * Inserts only the first item passed, on a background thread, through a new HistoryDao.
	 */
	private class HistoryUpdater extends AsyncTask<HistoryItem, Void, Void> {

		@Override
		protected Void doInBackground(HistoryItem... arg0) {
			HistoryItem item = arg0[0];
			HistoryDao dao = new HistoryDao();
			dao.insertHistoryItem(item);
			return null;
		}
		
	}
	
	/**
	 * This callback and the four below forward events only from the current tab; background tabs'
	 * progress, title, url and load events are dropped.
	 */
	@Override
	public void onProgressChanged(Tab tab, int progress) {
		if(tab == mCurrentTab ){
			notifyProgressChanged(progress);
		}
	}

	@Override
	public void onTitleChanged(Tab tab, String title) {
		if(tab == mCurrentTab ){
			notifyTitleChanged(title);
		}
	}

	@Override
	public void onUrlChanged(Tab tab, String url) {
		if(tab == mCurrentTab ){
			notifyUrlChanged(url);
		}
	}

	@Override
	public void onPageFinished(Tab tab, String url) {
		if(tab == mCurrentTab ){
			notifyCurrentTabLoadFinished();
		}
	}

	@Override
	public void onPageStarted(Tab tab, String url) {
		if(tab == mCurrentTab){
			notifyCurrentTabLoadStart(url);
		}
	}

	/**
	 * History is recorded for every tab, background ones included, unless privacy mode is on.
	 */
	@Override
	public void onUpdateHistory(Tab tab, String url, String title) {
		if(!mSettings.isPrivacyModeOn()){
			new HistoryUpdater().execute(new HistoryItem(url, title));
		}
	}

	@Override
	public void onPictureChanged(Tab tab, String url, Picture picture) {
		
	}

	/**
	 * The requesting tab is expected to be current; otherwise an error is logged but a tab is
	 * still opened. If the limit blocks creation, the current tab's own WebView is returned.
	 */
	@Override
	public WebView onOpenNewTab(Tab requestTab) {
		if(requestTab != mCurrentTab){
			JKLog.LOGE("current tab is not the tab request create new window!");
		}
		Tab temp = createNewTab(false);
		if(temp != null){
			mCurrentTab  = temp;
		}
		notifyTabChanged();
		return mCurrentTab.getWebView();
	}

	@Override
	public WebView getCurrentWebView() {
		return mCurrentTab.getWebView();
	}

	/**
	 * Maps sizes to dialog rows from SMALLEST 0 to LARGEST 4, matching the order of the row
	 * arrays; e.g. LARGER gives 3. Any other value gives 0.
	 */
	private static int TextSizeToInt(WebSettings.TextSize size){
		int sel = 0;
		switch (size) {
        case LARGEST:
            sel = 4;
            break;
        case LARGER:
            sel = 3;
            break;
        case NORMAL:
            sel = 2;
            break;
        case SMALLER:
            sel = 1;
            break;
        case SMALLEST:
            sel = 0;
            break;
    }
		return sel;
	}
	/**
	 * Kept as a fragment so it can own context menu handling and startActivityForResult for the
	 * tabs' WebViews.
	 */
	public static class TabManageFragment extends Fragment {
		/**
		 * Callback waiting for a file-chooser result; non-null only between openFileChooser and
		 * the matching onActivityResult.
		 */
		private ValueCallback<Uri> mUploadMessage = null;
		/**
		 * Mirror of the manager's current tab, set through notifyTabChanged.
		 */
		private Tab mCurrentTab = null;
		
		void setCurrentTab(Tab tab){
			mCurrentTab = tab;
		}
		
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		
		
		/**
		 * Sends the request through the hosting activity when it implements OpenUrlInterface;
		 * otherwise the request is dropped.
		 */
		private void onOpenUrl(String url, boolean background, boolean newtab){
			Activity act = getActivity();
			if(act instanceof OpenUrlInterface){
				((OpenUrlInterface)act).onOpenUrl(url, background, newtab);
			}
		}

		// ////////////////////////////////////////////
		// Context Menu
		// ///////////////////////////////////////////
		private static final int UNIQUE_GROUP_ID = 1398;
		/**
		 * Menu item ids that onContextItemSelected switches on; each quick menu creates items with
		 * one of these.
		 */
		private static final int CONTEXT_MENU_OPEN_IN_NEW_TAB = 12;
		
		private static final int CONTEXT_MENU_OPEN = 11;
		private static final int CONTEXT_MENU_OPEN_BACKGROUND = 21;
		private static final int CONTEXT_MENU_COPY = 14;
		private static final int CONTEXT_MENU_SHARE = 16;
		private static final int CONTEXT_MENU_SEND_MAIL = 15;

		/**
		 * Items without an intent return false. The link, image or address text travels in the
		 * intent extra "EXTRA_ID_URL". Unknown ids also return false.
		 */
		@Override
		public boolean onContextItemSelected(MenuItem item) {
			boolean ret = true;
			if (item == null || item.getIntent() == null) {
				return false;
			}
			final Bundle b = item.getIntent().getExtras();
			FragmentActivity act = getActivity();
			switch (item.getItemId()) {
			case CONTEXT_MENU_OPEN:
				JKUtils.doMobEvent("webview_longclickmenu", "open");
				if (b != null) {
					onOpenUrl(b.getString("EXTRA_ID_URL"), false, false);
				}
				break;
			case CONTEXT_MENU_OPEN_BACKGROUND:
				JKUtils.doMobEvent("webview_longclickmenu", "open background");
				onOpenUrl(b.getString("EXTRA_ID_URL"), true, true);
				break;
			case CONTEXT_MENU_OPEN_IN_NEW_TAB:
				JKUtils.doMobEvent("webview_longclickmenu", "open new tab");
				if (b != null) {
					onOpenUrl(b.getString("EXTRA_ID_URL") , false, true);
				}
				break;
			case CONTEXT_MENU_COPY:
				JKUtils.doMobEvent("webview_longclickmenu", "copy");
				if (b != null) {
					JKUtils.copyTextToClipboard(getActivity(), b.getString("EXTRA_ID_URL"));
				}
				break;
			case CONTEXT_MENU_SEND_MAIL:
				JKUtils.doMobEvent("webview_longclickmenu", "send mail");
				// Starting the mail intent can fail when no activity handles it; the exception is
				// printed and the item still counts as handled.
				try {
					startActivity(item.getIntent());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case CONTEXT_MENU_SHARE:
				JKUtils.doMobEvent("webview_longclickmenu", "share");
				if (b != null && act instanceof ShareInterface) {
					((ShareInterface)act).onShareWebSite("", b.getString("EXTRA_ID_URL"));
				}
				break;
			default:
				ret = false;
				break;
			}
			return ret;
		}

		/**
		 * Chooses a quick menu from the type of the long-pressed element: links, images or email
		 * addresses. Other types get no menu. A pick adds the matching item to the context menu
		 * with its intent and dispatches it straight to onContextItemSelected.
		 */
		@Override
		public void onCreateContextMenu(final ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			WebView.HitTestResult result = ((WebView) v).getHitTestResult();
			JKUtils.doMobEvent("webview_longclick");
			int resultType = result.getType();
			if (resultType == WebView.HitTestResult.ANCHOR_TYPE
					|| resultType == WebView.HitTestResult.IMAGE_ANCHOR_TYPE
					|| resultType == WebView.HitTestResult.SRC_ANCHOR_TYPE
					|| resultType == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
				final Intent i = new Intent();
				i.putExtra("EXTRA_ID_URL", result.getExtra());
				menu.setHeaderTitle(result.getExtra());
				QuickMenuView menuView = new QuickMenuView(getActivity(), new int[] {R.string.webview_MenuOpen,
								R.string.webview_MenuOpenNewTab,
								R.string.webview_MenuOpenBackground,
								R.string.webview_MenuCopyToClipboard,
								R.string.webview_MenuShare
							},
							new QuickMenuView.OnQuickMenuItemClickListener() {
								@Override
								public void onQuickMenuItemClick(int position) {
									// position indexes the string array passed to QuickMenuView,
									// so case order must match that array's order.
									MenuItem item = null;
									switch (position) {
									case 0:
										item = menu.add(UNIQUE_GROUP_ID,CONTEXT_MENU_OPEN, 0,
												R.string.webview_MenuOpen);
										item.setIntent(i);
										break;
									case 1:
										item = menu.add(UNIQUE_GROUP_ID,CONTEXT_MENU_OPEN_IN_NEW_TAB, 0,
												R.string.webview_MenuOpenNewTab);
										item.setIntent(i);
										break;
									case 2:
										item = menu.add(UNIQUE_GROUP_ID,CONTEXT_MENU_OPEN_BACKGROUND, 0,
												R.string.webview_MenuOpenBackground);
										item.setIntent(i);
										break;
									case 3:
										item = menu.add(UNIQUE_GROUP_ID,CONTEXT_MENU_COPY, 0,
												R.string.webview_MenuCopyToClipboard);
										item.setIntent(i);
										break;
									case 4:
										item = menu.add(UNIQUE_GROUP_ID, CONTEXT_MENU_SHARE, 0,
												R.string.webview_MenuShare);
										item.setIntent(i);
										break;
									}
									if(item != null){
										onContextItemSelected(item);
									}
								}
							});
					menuView.show();
			} else if (resultType == WebView.HitTestResult.IMAGE_TYPE) {
				final Intent i = new Intent();
				i.putExtra("EXTRA_ID_URL", result.getExtra());
				menu.setHeaderTitle(result.getExtra());
				QuickMenuView menuView = new QuickMenuView(
						getActivity(),
						new int[] {R.string.webview_MenuOpenImage,
								R.string.webview_MenuCopyToClipboard,
								R.string.webview_MenuShare },
						new QuickMenuView.OnQuickMenuItemClickListener() {
							@Override
							public void onQuickMenuItemClick(int position) {
								MenuItem item = null;
								switch (position) {
								case 0:
									item = menu.add(
											UNIQUE_GROUP_ID,
											CONTEXT_MENU_OPEN, 0,
											R.string.webview_MenuOpenImage);
									item.setIntent(i);
									break;
								case 1:
									item = menu.add(
											UNIQUE_GROUP_ID,
											CONTEXT_MENU_COPY,
											0,
											R.string.webview_MenuCopyToClipboard);
									item.setIntent(i);
									break;
								case 2:
									item = menu.add(
											UNIQUE_GROUP_ID,
											CONTEXT_MENU_SHARE, 0,
											R.string.webview_MenuShare);
									item.setIntent(i);
									break;
								}
								if (item != null) {
									onContextItemSelected(item);
								}
							}

						});
				menuView.show();
			} else if (resultType == WebView.HitTestResult.EMAIL_TYPE) {
				// "Send mail" carries an ACTION_SEND intent with the address in EXTRA_EMAIL, while
				// copy and share carry the plain address under "EXTRA_ID_URL".
				final Intent sendMail = new Intent(Intent.ACTION_SEND);
				sendMail.setType("message/rfc822");
				sendMail.putExtra(Intent.EXTRA_EMAIL, new String[] { result.getExtra() });
				final Intent i = new Intent();
				i.putExtra("EXTRA_ID_URL", result.getExtra());
				menu.setHeaderTitle(result.getExtra());
				QuickMenuView menuView = new QuickMenuView(getActivity(),
						new int[] { R.string.webview_MenuSendMail,
								R.string.webview_MenuCopyToClipboard,
								R.string.webview_MenuShare },
						new QuickMenuView.OnQuickMenuItemClickListener() {
							@Override
							public void onQuickMenuItemClick(int position) {
								MenuItem item = null;
								switch (position) {
								case 0:
									item = menu.add(
											UNIQUE_GROUP_ID,
											CONTEXT_MENU_SEND_MAIL, 0,
											R.string.webview_MenuSendMail);
									item.setIntent(sendMail);
									break;
								case 1:
									item = menu.add(
											UNIQUE_GROUP_ID,
											CONTEXT_MENU_COPY,
											0,
											R.string.webview_MenuCopyToClipboard);
									item.setIntent(i);
									break;
								case 2:
									item = menu.add(
											UNIQUE_GROUP_ID,
											CONTEXT_MENU_SHARE, 0,
											R.string.webview_MenuShare);
									item.setIntent(i);
									break;
								}
								if (item != null) {
									onContextItemSelected(item);
								}
							}
						});
				menuView.show();
			}
		}
		
		
		/**
		 * With no pending callback the result is ignored. A cancelled or empty result delivers
		 * null so the page stops waiting. The callback is cleared so each request is answered at
		 * most once.
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if (null == mUploadMessage)
				return;
			Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}

		/**
		 * Stores the callback, then opens a chooser for any openable content under
		 * OPEN_FILE_CHOOSER_ACTIVITY.
		 */
		void openFileChooser(ValueCallback<Uri> uploadMsg) {
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			startActivityForResult(Intent.createChooser(i, getActivity()
					.getString(R.string.file_choose_title)),
					OPEN_FILE_CHOOSER_ACTIVITY);
		}
	}
	/**
	 * Asks every tab's WebView, background ones included, to free memory.
	 */
	public void onLowMemory(){
		int size = mTabList.size();
		for(int i = 0 ; i < size; i ++ ){
			Tab t = mTabList.get(i);
			t.getWebView().freeMemory();
		}
	}

	@Override
	public void onUpdateBackForwardList(Tab tab) {
		if(tab == mCurrentTab){
			notifyCurrentTabBackForwardChanged();
		}
	}

	/**
	 * Delegates to the fragment so the chosen file comes back through its onActivityResult.
	 */
	@Override
	public void openFileChooser(ValueCallback<Uri> uploadMsg) {
		mFragment.openFileChooser(uploadMsg);
	}

	/**
	 * Favicons, like web icons below, are forwarded only for the current tab.
	 */
	@Override
	public void onReceiveFavIcon(Tab tab, BitmapDrawable bitmap) {
		if(tab == mCurrentTab){
			for(TabManagerListener listener:mListeners){
				listener.onReceiveFavIcon(this, bitmap);
			}
		}
	}

	@Override
	public void onPictureChanged(Tab tab, Picture newPictureOrNull) {
		
	}

	/**
	 * The requesting tab is closed whether or not it is current; a background request is only
	 * logged first.
	 */
	@Override
	public void onCloseWindow(Tab tab, WebView view) {
		if(tab != mCurrentTab){
			JKLog.LOGW("A background Tab Request To Close Tab" + mTabList.indexOf(tab));
		}
		closeTab(mTabList.indexOf(tab));
	}

	@Override
	public void onWebIconChanged(Tab tab, BitmapDrawable bitmap) {
		if(tab == mCurrentTab){
			for(TabManagerListener listener:mListeners){
				listener.onWebIconChanged(this, bitmap);
			}
		}
	}
}
