/*
 * Drives the browser's top bar from tab events: the TabManager callbacks choose between a local
 * search mode and a browser mode, and setTitle, setButtonState and the icon setters then redraw
 * the title, the state-icon level and the site icon. mViewMode is the shared state that every
 * click and callback checks, so onUrlChanged, setSearchMode or setBrowserMode must run before the
 * bar behaves according to its mode. Taps on the state icon pass the current buttonState to
 * TopViewListener. Taps on the main layout open a popup menu that is built on first use, and its
 * rows are reported as the negative ITEM_ codes. setProgressBar must be called before any progress
 * or load-finished callback arrives.
 */
package com.norteren.goddess.manager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norteren.goddess.JKBookmarkAndHistoryActivity;
import com.norteren.goddess.JKBrowserActivity;
import com.norteren.goddess.R;
import com.norteren.goddess.theme.ThemeManager;
import com.norteren.goddess.utils.BrowserConstants.State;
import com.norteren.goddess.utils.JKUtils;
import com.norteren.goddess.utils.UrlUtils;
import com.norteren.goddess.webpage.Tab;
import com.norteren.goddess.webpage.TabManager;
import com.umeng.analytics.MobclickAgent;

/**
 * 顶部栏的管理类
 *
 */
public class BrowserTopViewManager implements TabManager.TabManagerListener {

	/**
	 * 顶部栏的模式（常规模式和本地导航模式）
	 */
	public static final int LOCAL_MODE = 1;

	public static final int BROWSER_MODE = 2;

	/**
	 * Starts in LOCAL_MODE; it is public and is also written directly by onUrlChanged.
	 */
	public int mViewMode = LOCAL_MODE;

	/**
	 * 顶部栏标题
	 */
	private TextView titleView;

	/**
	 * 顶部栏状态图标
	 */
	private ImageView stateView;

	/**
	 * 顶部栏状态图标对应的Drawable
	 */
	private LevelListDrawable stateDrawable;
	
	/**
	 * 顶部栏的主体布局
	 */
	private LinearLayout webFirstLayout;

	/**
	 * 顶部栏书签
	 */
	private ImageView bookmarkBtn;
	/**
	 * 顶部栏网站图标
	 */
	private ImageView iconView;

	/**
	 * 顶部栏扩展图标
	 */
	private ImageView expandView;

	/**
	 * 扩展菜单列表
	 */
	private ListView subListView;
	/**
	 * Created on the first menu tap and reused after that; its content is subListView.
	 */
	private PopupWindow mPopupWindow;

	/**
	 * 扩展菜单的监听
	 */
	private TopViewListener mListener;

	/**
	 * 当前按钮的状态
	 */
	private int buttonState;

	/**
	 * 进度条
	 */
	private ProgressBar mProgressBar;

	/**
	 * 顶部栏的根视图
	 */
	private View mainView;

	/**
	 * 搜索模式的图标
	 */
	private Drawable mSearchIcon;
	/**
	 * 默认网站图标
	 */
	private Drawable mDefaultWebIcon;

	/**
	 * 扩展菜单的图标
	 */
	private Drawable expandDrawable;

	/**
	 * Put back on expandView whenever the popup is dismissed; expandDrawable replaces it while the
	 * popup is open.
	 */
	private Drawable unexpandDrawable;

	private Context mContext;

	/**
	 * The root view's own RelativeLayout params, changed in place for topMargin and reapplied with
	 * setLayoutParams; the root must sit in a RelativeLayout, or the cast in the constructor
	 * throws ClassCastException.
	 */
	private RelativeLayout.LayoutParams mTopbarLayoutParams;

	/**
	 * One listener is shared by stateView, titleView and, once setBrowserMode has run,
	 * webFirstLayout; it tells them apart by reference.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// In local mode every tap, on whichever view, opens URL input.
			if (mViewMode == LOCAL_MODE) {
				((JKBrowserActivity) mContext).startUrlInput(false);
			} else {
				if (v == stateView) {
					if (mListener != null) {
						// Passes the level last set by setButtonState, so the listener decides
						// what the state icon does.
						mListener.OnItemClicked(buttonState);
					}
				} else if (v == titleView) {
					((JKBrowserActivity) mContext).startUrlInput(false);
				} else {
					// Any other view reaching here is webFirstLayout; the list and the popup are
					// each built once and then reused.
					if (subListView == null) {
						subListView = (ListView) LayoutInflater.from(mContext)
								.inflate(R.layout.jk_actionbar_sublist, null);
						subListView.setAdapter(new MoreActionAdapter(mContext,
								0));
						subListView.setOnItemClickListener(mItemClickListener);
						subListView.setSelector(mContext.getResources()
								.getDrawable(R.drawable.transparent_drawable));
						subListView
								.setBackgroundDrawable(mContext.getResources()
										.getDrawable(
												R.drawable.topbar_popupwindow_bg));
						subListView.setDivider(mContext.getResources()
								.getDrawable(R.drawable.divider_pop_listview));
						// A zero cache colour hint stops the list from painting a solid colour
						// behind its rows while scrolling.
						subListView.setCacheColorHint(0);
					}
					if (mPopupWindow == null) {
						// Width comes from a dimension resource and height wraps the rows; being
						// focusable with a background drawable lets an outside touch or a back
						// press dismiss it.
						mPopupWindow = new PopupWindow(subListView,
								(int) mContext.getResources().getDimension(
										R.dimen.actionbar_list_width),
								ViewGroup.LayoutParams.WRAP_CONTENT, false);
						mPopupWindow.setBackgroundDrawable(mContext
								.getResources().getDrawable(
										R.drawable.transparent_drawable));
						mPopupWindow.setFocusable(true);
						// Restoring the collapsed icon on every dismissal, whatever its cause,
						// keeps expandView matched to the popup's state.
						mPopupWindow
								.setOnDismissListener(new PopupWindow.OnDismissListener() {
									@Override
									public void onDismiss() {
										expandView
												.setImageDrawable(unexpandDrawable);
									}
								});
					}
					expandView.setImageDrawable(expandDrawable);
					// Shows the popup below the main layout, moved 6 pixels to the left, and logs
					// an analytics event.
					mPopupWindow.showAsDropDown(webFirstLayout, -6, 0);
					MobclickAgent.onEvent(mContext, "webview_logoclick");
				}
			}
		}
	};

	/**
	 * Maps a row position to a code: 0 to ITEM_SHARE, 1 to ITEM_ADD_BM, 2 to ITEM_ADD_SHORT,
	 * anything else to ITEM_EXTENSION; for example, position 3 gives -4.
	 */
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (mListener != null) {
				mListener
						.OnItemClicked(position == 0 ? 
								ITEM_SHARE : 
								position == 1 ? ITEM_ADD_BM : 
								position == 2 ? ITEM_ADD_SHORT:
									ITEM_EXTENSION);
			}
			// Dismissed even when there is no listener, which also restores the collapsed icon.
			mPopupWindow.dismiss();
		}

	};

	/**
	 * These menu codes go through the same OnItemClicked call as the button-state values, so a
	 * listener must tell the two apart by value.
	 */
	public static final int ITEM_SHARE = -1, ITEM_ADD_BM = -2, ITEM_ADD_SHORT = -3, ITEM_EXTENSION = -4;

	public interface TopViewListener {
		public void OnItemClicked(int state);
	}

	public void setProgressBar(ProgressBar progressBar) {
		mProgressBar = progressBar;
	}

	public void setTopViewListener(TopViewListener listener) {
		this.mListener = listener;
	}

	/**
	 * Finds every child view from the given root and loads the themed drawables through
	 * ThemeManager. The root's layout params are kept for later margin changes. webFirstLayout
	 * gets no click listener until setBrowserMode.
	 */
	public BrowserTopViewManager(View view) {
		mContext = view.getContext();
		mainView = view;
		mDefaultWebIcon = ThemeManager.getInstance(view.getContext())
				.getDrawable(R.drawable.jk_se_all);
		webFirstLayout = (LinearLayout) view.findViewById(R.id.webFirstLayout);
		expandDrawable = ThemeManager.getInstance(view.getContext())
				.getDrawable(R.drawable.jk_topbar_more_pack);
		unexpandDrawable = ThemeManager.getInstance(view.getContext())
				.getDrawable(R.drawable.jk_topbar_more_unpack);
		// A single level-list drawable; the level that setButtonState sets chooses the image for
		// the State constant passed in.
		stateDrawable = (LevelListDrawable) ThemeManager.getInstance(
				view.getContext()).getDrawable(
				R.drawable.jk_topbar_searchrefreshstop);

		titleView = (TextView) view.findViewById(R.id.jk_search_text);
		iconView = (ImageView) view.findViewById(R.id.web_icon_view);
		expandView = (ImageView) view.findViewById(R.id.web_action_view);
		stateView = (ImageView) view.findViewById(R.id.jk_search_btn);
		stateView.setImageDrawable(stateDrawable);
		bookmarkBtn = (ImageView)view.findViewById(R.id.bookmarkBtn);
		mTopbarLayoutParams = (RelativeLayout.LayoutParams) view
				.getLayoutParams();
		stateView.setOnClickListener(mClickListener);
		titleView.setOnClickListener(mClickListener);
		// Works the same in either mode: it logs an event and then opens the bookmark and history
		// activity.
		bookmarkBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				JKUtils.doMobEvent("webview_logoclick", "bookmark&history");
				Intent intent = new Intent(mContext, JKBookmarkAndHistoryActivity.class);
				mContext.startActivity(intent);
			}
		});
	}

	/**
	 * Clears any top margin restored by onUrlChanged or onTabChanged. expandView is made
	 * INVISIBLE, so it still takes up its space in the layout.
	 */
	public void setSearchMode() {
		mViewMode = LOCAL_MODE;
		mTopbarLayoutParams.topMargin = 0;
		mainView.setLayoutParams(mTopbarLayoutParams);
		
		iconView.setImageDrawable(mDefaultWebIcon);
		setButtonState(State.STATE_ACTIONBAR_SEARCH);
		expandView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Only shows the menu icon and makes the main layout clickable; the title, icon, button state
	 * and margin are left to other calls.
	 */
	public void setBrowserMode() {
		mViewMode = BROWSER_MODE;
		expandView.setVisibility(View.VISIBLE);
		webFirstLayout.setOnClickListener(mClickListener);
	}

	public void setTitle(String titleStr) {
		// In local mode only the first entry of site_list_fixed is displayed, and any other title,
		// including null, blanks the text. For example, in local mode a URL shows nothing; in
		// browser mode every string is shown as given.
		String defaultTitle = mContext.getResources().getStringArray(R.array.site_list_fixed)[0];
		if ((mViewMode == LOCAL_MODE && !defaultTitle.equals(titleStr))) {
			titleView.setText("");
		} else {
			titleView.setText(titleStr);
		}
	}

	private void setWebIcon(Drawable drawable) {
		iconView.setImageDrawable(drawable);
	}

	private void setWebIcon(Bitmap bitmap) {
		iconView.setImageBitmap(bitmap);
	}

	/**
	 * Search icon in local mode, refresh icon in browser mode.
	 */
	public void setStateStop() {
		if ((mViewMode == LOCAL_MODE)) {
			setButtonState(State.STATE_ACTIONBAR_SEARCH);
		} else {
			setButtonState(State.STATE_ACTIONBAR_REFRESH);
		}
	}

	/**
	 * Keeps the state for the next tap on the state icon and redraws the icon by using the state
	 * as the drawable level.
	 */
	public void setButtonState(int state) {
		this.buttonState = state;
		stateDrawable.setLevel(state);
	}

	public TextView getTitleView() {
		return titleView;
	}

	/**
	 * Supplies the popup menu rows. Only type 0 (web_action_list) is created here, and its row
	 * order must match the position-to-code mapping in mItemClickListener.
	 */
	private class MoreActionAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private String[] names;
		private int type;

		public MoreActionAdapter(Context context, int type) {
			mInflater = LayoutInflater.from(context);
			if (type == 0) {
				names = context.getResources().getStringArray(
						R.array.web_action_list);
			} else {
				names = context.getResources().getStringArray(
						R.array.web_action_list2);
			}
			this.type = type;
		}

		@Override
		public int getCount() {
			return names.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView and its tagged holder when one is offered, so each row view is
			// inflated and searched only once.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.jk_user_listview_manager_item, null);
				holder = new ViewHolder();
				holder.textView = (TextView) convertView
						.findViewById(R.id.user_item_tv_manage);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.textView.setText(names[position]);
			return convertView;
		}

		class ViewHolder {
			TextView textView;
		}

	}

	@Override
	public void onTitleChanged(TabManager tm, String newTitle) {
		setTitle(newTitle);
	}

	@Override
	public void onUrlChanged(TabManager tm, String newUrl) {
		// URLs with the local schema switch the bar to search mode. Any other URL switches it to
		// browser mode and restores the top margin stored as a tag on the root view, keyed by the
		// current WebView's hashCode.
		if (newUrl.startsWith(UrlUtils.getLocalSchema())) {
			mViewMode = LOCAL_MODE;
			setSearchMode();
		} else {
			setBrowserMode();
			// Requires a current tab with a non-null WebView.
			Object object = mainView.getTag(tm.getCurrentTab().getWebView().hashCode());
			if(object!=null) {
				int v = (Integer)object;
				mTopbarLayoutParams.topMargin = v;
				mainView.setLayoutParams(mTopbarLayoutParams);
			}
			mViewMode = BROWSER_MODE;
		}
		// Runs after the mode is set, so a local URL is blanked and a web URL is shown until a
		// page title arrives.
		setTitle(newUrl);
	}

	@Override
	public void onProgressChanged(TabManager tm, int newProgress) {
		// For example, 40 shows the bar at 40, while 100 hides it without updating the value.
		if (!mProgressBar.isShown()) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
		if (newProgress != 100) {
			mProgressBar.setProgress(newProgress);
		} else {
			mProgressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCurrentTabLoadFinished(TabManager tm, Tab tab) {
		// The button changes to refresh only in browser mode; in local mode it keeps the search
		// state. The bar is hidden either way, and the title is replaced by the tab's title.
		if (mViewMode == BROWSER_MODE) {
			setButtonState(State.STATE_ACTIONBAR_REFRESH);
		}
		mProgressBar.setVisibility(View.GONE);
		setTitle(tab.getTitle());
	}

	@Override
	public void onTabChanged(TabManager tm, Tab currentTab) {
		// If a margin is stored for this tab's WebView, only the margin is reapplied and the
		// method returns, leaving the mode, title and icon as they were.
		Object object = mainView.getTag(currentTab.getWebView().hashCode());
		if(object!=null) {
			int v = (Integer)object;
			mTopbarLayoutParams.topMargin = v;
			mainView.setLayoutParams(mTopbarLayoutParams);
			return;
		}
		String url = currentTab.getUrl();
		if (UrlUtils.isWebPageURL(url)) {
			setSearchMode();
		} else {
			// The bar is filled from the tab: its icon or the default icon, then its title.
			if (currentTab.getWebIcon() != null) {
				setWebIcon(currentTab.getWebIcon());
			} else {
				setWebIcon(mDefaultWebIcon);
			}
			String title = currentTab.getTitle();
			// A null or empty title falls back to the tab's URL.
			if (title == null || title.length() == 0) {
				setTitle(currentTab.getUrl());
			} else {
				setTitle(title);
			}
			int progress = currentTab.getProgress();
			// A finished load shows refresh. An unfinished one shows stop only when the tab is
			// showing its WebView; otherwise the button state stays as it was.
			if (progress == 100) {
				setButtonState(State.STATE_ACTIONBAR_REFRESH);
			} else {
				if (currentTab.isShowWebView()) {
					setButtonState(State.STATE_ACTIONBAR_STOP);
				}
			}
		}
	}

	@Override
	public void onCurrentTabLoadStart(TabManager tm, String url) {
		// Stop is shown only in browser mode, so the local search button is not replaced while a
		// page loads.
		if (mViewMode == BROWSER_MODE) {
			setButtonState(State.STATE_ACTIONBAR_STOP);
		}
	}

	@Override
	public void onCurrentTabBackForwardChanged(TabManager tm) {
		
	}

	@Override
	public void onReceiveFavIcon(TabManager tm, BitmapDrawable favIcon) {
		// A BitmapDrawable selects the Drawable overload of setWebIcon.
		setWebIcon(favIcon);
	}

	@Override
	public void onWebIconChanged(TabManager tm, BitmapDrawable favIcon) {
		setWebIcon(favIcon);
	}

	@Override
	public void onNewTabCreated(TabManager tm, Tab tab) {
		
	}

	@Override
	public void onTabWillClose(TabManager tm, Tab tab) {
		
	}
}
