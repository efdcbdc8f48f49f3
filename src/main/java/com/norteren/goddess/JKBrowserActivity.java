/*
 * Runs the browser's main screen and routes every kind of input to a tab manager singleton.
 * onCreate does light setup at once but posts the layout and tab setup to mHandler with a
 * one-second delay. Until that runs, mTabManager is null and mInitialized is false, so lifecycle
 * callbacks check for null and key presses are swallowed. Keys, the toolbar, the menu pane, drawn
 * gestures, shaking, speech results and a background-open broadcast all end in calls on the tab
 * manager. The inner LayoutController owns the normal/full-screen state, the window flags and the
 * full-screen menu item. A helper thread restores network byte baselines from the saved state, and
 * onSaveInstanceState writes them back.
 */
package com.norteren.goddess;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebIconDatabase;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.norteren.goddess.api.NetworkReceiver;
import com.norteren.goddess.core.EventHandler;
import com.norteren.goddess.core.JKWebView;
import com.norteren.goddess.database.HistoryDao;
import com.norteren.goddess.download.DownloadMgr;
import com.norteren.goddess.gesture.DefaultGestures;
import com.norteren.goddess.gesture.ExtGestureOverlayView;
import com.norteren.goddess.gesture.GestureInputActivity;
import com.norteren.goddess.gesture.NamedGesture;
import com.norteren.goddess.manager.BrowserTopViewManager;
import com.norteren.goddess.manager.JKMenuItem;
import com.norteren.goddess.manager.NetworkConnMgr;
import com.norteren.goddess.manager.SendURLManager;
import com.norteren.goddess.manager.SoundManager;
import com.norteren.goddess.manager.SoundType;
import com.norteren.goddess.utils.BrowserConstants.Menu;
import com.norteren.goddess.utils.BrowserConstants.State;
import com.norteren.goddess.utils.BrowserUtils;
import com.norteren.goddess.utils.JKUtils;
import com.norteren.goddess.utils.UrlUtils;
import com.norteren.goddess.webpage.TabManager;
import com.norteren.goddess.widget.ActionBarLayout;
import com.norteren.goddess.widget.HowToView;
import com.norteren.goddess.widget.JKAlertDialog;
import com.norteren.goddess.widget.MenuPane;
import com.norteren.goddess.widget.MultiTabWindow;
import com.norteren.goddess.widget.QuitConfirmLayout;
import com.norteren.goddess.widget.Toolbar;
import com.norteren.mobile.browser.controller.JKControllers;
import com.norteren.mobile.shakinglib.Shaker;
import com.norteren.mobile.shakinglib.ShakerPatternBuilder;
import com.umeng.fb.UMFeedbackService;

import java.io.File;
import java.util.ArrayList;

public class JKBrowserActivity extends BaseActivity implements ActionBarLayout.ActionBarListener,
        View.OnTouchListener, Toolbar.OnItemClickListener, MenuPane.OnMenuClickListener,
        Shaker.ShakeEventListener, View.OnCreateContextMenuListener, ExtGestureOverlayView.GestureTriggeredObserver,
        ViewPager.OnPageChangeListener {

    /**
     * Key of the string extra that OpenBackGroundReceiver reads as the URL to open.
     */
    public static final String EXTRA_OPEN_URL = "open_url";
    private static final int[] MENUNORMALID = new int[] {
        101
    };

    /**
     * Request code that onActivityResult matches to send recognized speech phrases to the result
     * dialog.
     */
    private static final int REQUEST_CODE_SPEECH_RECOGNIZE = 3;
    /**
     * Message.what value that mHandler handles by setting the top bar title to the message's
     * String obj.
     */
    private static final int SET_ACTIONBAR_TITLE = 1;
    private static final int OPEN_FILE_CHOOSER_ACTIVITY = 2;
    private static final int OPEN_BOOKMARKS_HISTORY_ACTIVITY = 0;
    /**
     * Request code for GestureInputActivity; its parcelable result goes through onGestureTriggerd
     * like a gesture drawn over the page.
     */
    private static final int REQUEST_CODE_GESTURE_RECOGNIZE = 4;
    
    private MenuPane mMenuPane;
    private View browserTopView;
    private ProgressBar mProgressBar;
    private BrowserTopViewManager mTopViewManager;

    private ViewGroup mWebViewContainer;
    private TabManager mTabManager;

    private MultiTabWindow mMultiWindow;
    private SendURLManager mSendURLManager;

    /**
     * Top of the window's visible display frame, measured in buildComponents; it is subtracted
     * from the display height to cap the menu pane.
     */
    private int statusBarHeight;
    /**
     * Starts in SCREEN_NORMAL; the delayed setup moves it to full screen when that preference is
     * set.
     */
    private LayoutController mLayoutController = new LayoutController();
    /**
     * Set just before the speech activity starts and cleared when the result is not RESULT_OK;
     * while set, shaking does not start another recognition.
     */
    private boolean isRecognizingVoice = false;
    /**
     * Null whenever shaking is disabled; onCreate and the preference handler create or close it.
     */
    private Shaker mShaker;
    private ExtGestureOverlayView mGestureView;
    private String mSelection = "";
    /**
     * Overlay shown only in SCREEN_FULL; its right-hand view brings the menu out.
     */
    private View mFullView;
    /**
     * Recomputed in every onStart: true when the current intent is ACTION_VIEW with data, so back
     * at the root of history sends the task to the background instead of asking to quit.
     */
    private boolean fromOutside = false;
    /**
     * Set at the end of the delayed setup; onKeyDown consumes every key until then, because the
     * handlers it calls need views that don't exist yet.
     */
    private boolean mInitialized = false;
    private View mRootView;
    private JKAlertDialog mQuitAlertDialog;
    private QuitConfirmLayout mQuitConfirmLayout;

    /* applies the settings screens' changes: to the tabs, and shaking on or off */
    private static final EventHandler.Events[] PREFS_EVENTS = new EventHandler.Events[] {
        EventHandler.Events.onApplyPreferences, EventHandler.Events.onSetShakingEnable
    };
    /**
     * Receives the two PREFS_EVENTS from the time onCreate registers it until onDestroy removes
     * it.
     */
    private EventHandler mPrefsEventHandler = new EventHandler() {
        @Override
        public void onApplyPreferences() {
            // Preferences can be applied before the delayed setup has created the tab manager, so
            // the null check prevents a crash.
            if (mTabManager != null) {
                mTabManager.resetOptions();
            }
        }

        @Override
        public void onSetShakingEnable(boolean shake) {
            // Creating only when none exists and closing only when one does keeps at most one
            // Shaker listening, so repeated "enable" events add no duplicate listeners.
            if (shake && mShaker == null) {
                // Uses the same pattern as the Shaker that onCreate builds from the stored
                // preference.
                mShaker = new Shaker(JKBrowserActivity.this, new ShakerPatternBuilder().add(2.5));
                mShaker.addListener(JKBrowserActivity.this);
            } else if (!shake && mShaker != null) {
                mShaker.close();
                mShaker = null;
            }
        }
    };

    /* for network changing detection */
    private NetworkReceiver mNetworkChangeReceiver;
    private IntentFilter mNetworkChangeIntentFilter;
    /**
     * Stays true on a fresh launch; a restored bundle sets it to false, because
     * onSaveInstanceState always stores false under "isFirstStart".
     */
    private boolean mFirstStartApp = true;
    /**
     * Byte-count baselines taken on first start and carried through saved state, so traffic is
     * counted from the original launch across activity recreation.
     */
    private long mRecvBytesBeg;
    private long mSendBytesBeg;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The splash drawable covers the window for the one second before setContentView runs in
        // the delayed task.
        getWindow().getDecorView().setBackgroundDrawable(getResources().getDrawable(R.drawable.splash));

        BrowserUtils.initUmengAgent(this);
        BrowserUtils.checkUpdate(this);

        // Runs off the UI thread. On a first start it records the application begin time and takes
        // fresh baselines from NetworkConnMgr. After a restore it pushes the saved baselines back
        // into NetworkConnMgr, so counting continues rather than restarting.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (savedInstanceState != null) {
                    mFirstStartApp = savedInstanceState.getBoolean("isFirstStart");
                    mRecvBytesBeg = savedInstanceState.getLong("recvbytebeg");
                    mSendBytesBeg = savedInstanceState.getLong("sendbytebeg");
                }
                if (mFirstStartApp) {
                    JKBrowserApplication.getApplication().setApplicationBeginTime(System.currentTimeMillis());
                    NetworkConnMgr netConnMgr = NetworkConnMgr.getInstance();
                    netConnMgr.initTransmitBytes();
                    mRecvBytesBeg = netConnMgr.getRecvBytesBeg();
                    mSendBytesBeg = netConnMgr.getSendBytesBeg();
                } else {
                    NetworkConnMgr.getInstance().setInitTransmitBytes(mRecvBytesBeg, mSendBytesBeg);
                }
            }
        }).start();

        /* for network changing detection */
        mNetworkChangeReceiver = new NetworkReceiver();
        // Matches only connectivity changes; the receiver is registered in onStart and
        // unregistered in onStop, so it listens only while the screen is visible.
        mNetworkChangeIntentFilter = new IntentFilter();
        mNetworkChangeIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // Hides the status bar at startup only when full screen is on and the "show status in full
        // screen" option is off.
        boolean isfullscreenMode = mSettings.getDefaultPreference().isFullScreen();
        if (isfullscreenMode && !mSettings.getDefaultPreference().isShowStatusAtFull()) {
            JKUtils.setStatusBarVisibility(this, false);
        }
        BrowserUtils.addShotCutIfNotExist(this);

        // Shaking starts only when the stored preference enables it; later changes arrive through
        // onSetShakingEnable.
        if (mSettings.getDefaultPreference().useShaking()) {
            mShaker = new Shaker(this, new ShakerPatternBuilder().add(2.5));
            mShaker.addListener(this);
        }
        // Must be undone in onDestroy, where the same PREFS_EVENTS array is passed to
        // removeEventHandler.
        EventHandler.addEventHandler(PREFS_EVENTS, mPrefsEventHandler);

        // once, as it stays registered until onDestroy, also while other screens are in front
        registerReceiver(mOpenBackGroundReceiver, new IntentFilter("com.norteren.goddess.OPEN_URL_BACKGROUND"));
        setNightMode(mSettings.getDefaultPreference().isNightMode());
        // Sends the stored URL records to the server once per activity creation.
        mSendURLManager = new SendURLManager(this);
        mSendURLManager.sendUrlRecordToServer();
        BrowserUtils.addShotCutIfNotExist(this);

        LayoutInflater inflater = LayoutInflater.from(this);
        // The layout is inflated now but attached only in the delayed task. mGestureView is
        // assigned here so that onResume, which can run before the delay ends, finds it non-null.
        View v = inflater.inflate(R.layout.jk_browser_layout, null);
        mRootView = v;
        mGestureView = (ExtGestureOverlayView) v.findViewById(R.id.gesture_overlay_view);
        mGestureView.setGestureTriggeredObserver(this);

        // Everything that needs the attached layout or the tab manager runs here, one second later
        // on the main-thread handler.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // setContentView must come before buildComponents, because buildComponents looks
                // up the menu pane and full-screen overlay through the activity's findViewById,
                // which searches only the attached content.
                setContentView(mRootView);
                buildComponents(mRootView);
                // The tab manager is created with the web view container from buildComponents;
                // getInstance is valid only after this init.
                TabManager.init(JKBrowserActivity.this, mWebViewContainer);
                mTabManager = TabManager.getInstance();

                // Registers the top bar and menu pane so they follow tab changes; onDestroy
                // removes only the top bar listener.
                mTabManager.addListener(mTopViewManager);
                mTabManager.addListener(mMenuPane);
                Intent intent = getIntent();
                initializeWebIconDatabase();
                mMultiWindow = new MultiTabWindow(JKBrowserActivity.this, mTabManager);
                mMultiWindow.setMaxHeight(getWindowManager().getDefaultDisplay().getHeight());
                // Opens the launching intent's data in a new tab. Without data the string is null,
                // the same value the home actions pass to open the home page.
                mTabManager.onOpenUrl(intent.getDataString(), false, true);
                // Switches after mLayoutMode has its SCREEN_NORMAL default, so the switch is not
                // skipped as a no-op and the window flags and menu state follow the stored
                // preference.
                if (mSettings.getDefaultPreference().isFullScreen()) {
                    mLayoutController.switchLayoutMode(LayoutController.SCREEN_FULL);
                }
                mInitialized = true;
                SoundManager.instance.play(SoundType.Start);

                // Adds the how-to overlay on top of the root layout the first time the current
                // version runs.
                if (mSettings.tryFirstTimeOnCurrentVersion()) {
                    HowToView view = (HowToView) LayoutInflater.from(JKBrowserActivity.this)
                            .inflate(R.layout.jk_how_to, null);
                    ((ViewGroup) mRootView).addView(view);
                }
            }
        }, 1000);
    }

    /**
     * Keeps favicons in the app-private "icons" directory, creating it when absent; onDestroy
     * closes the database.
     */
    private void initializeWebIconDatabase() {
        File icondb = getDir("icons", 0);
        if (!icondb.exists()) {
            icondb.mkdirs();
        }
        WebIconDatabase db = WebIconDatabase.getInstance();
        db.open(icondb.getPath());
    }

    public BrowserTopViewManager getTopViewManager() {
        return mTopViewManager;
    }

    /**
     * Hands the current URL to the search screen as its starting query; startVoice asks that
     * screen to begin voice input at once.
     */
    public void startUrlInput(boolean startVoice) {
        String url = mTabManager.getUrl();
        Intent i = new Intent();
        i.setClass(this, JKSearchActivity.class);
        i.putExtra("query", url);
        i.putExtra("startvoice", startVoice);
        startActivity(i);
    }

    /**
     * Handles top bar buttons. Refresh and stop each call the tab manager and then set the button
     * to the opposite state, so the same button alternates between reload and stop.
     */
    private BrowserTopViewManager.TopViewListener mTopViewListener = new BrowserTopViewManager.TopViewListener() {
        @Override
        public void OnItemClicked(int id) {
            switch (id) {
                case BrowserTopViewManager.ITEM_ADD_SHORT:
                    JKUtils.doMobEvent("webview_listclick", "add quickstart");
                    break;
                case State.STATE_ACTIONBAR_REFRESH:
                    JKUtils.doMobEvent("webview_refreshclick");
                    mTabManager.reload();
                    mTopViewManager.setButtonState(State.STATE_ACTIONBAR_STOP);
                    break;
                case BrowserTopViewManager.ITEM_SHARE:
                    JKUtils.doMobEvent("webview_listclick", "share");
                    onShareWebSite(mTabManager.getTitle(), mTabManager.getUrl());
                    break;
                case BrowserTopViewManager.ITEM_ADD_BM:
                    JKUtils.doMobEvent("webview_listclick", "add bookmark");
                    final String title = mTabManager.getTitle();
                    final String url = mTabManager.getUrl();
                    final Bitmap favicon = mTabManager.getFavicon();
                    // Without both a URL and a title no bookmark is created; a long toast explains
                    // why instead.
                    if (url == null || title == null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.bm_add_info_empty2),
                                Toast.LENGTH_LONG).show();
                        break;
                    }
                    onCreateBookmark(title, url, favicon);
                    break;
                case State.STATE_ACTIONBAR_STOP:
                    JKUtils.doMobEvent("webview_stopclick");
                    mTabManager.stopLoading();
                    mTopViewManager.setStateStop();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Teardown order matters: the cache check reads settings through JKControllers, so it must run
     * before JKControllers.destroy, and the tab manager is checked for null because the delayed
     * setup may not have run.
     */
    @Override
    protected void onDestroy() {
        EventHandler.removeEventHandler(PREFS_EVENTS, mPrefsEventHandler);
        DownloadMgr.destroy();
        WebIconDatabase.getInstance().close();

        // the tab manager is set up one second after onCreate, so it may not exist yet
        if (mTabManager != null && JKControllers.getSettingController().getDefaultPreference().isPrivateClearCacheOnExit()) {
            mTabManager.clearCache();
        }
        // Closes the Shaker so its listener stops before the activity goes away.
        if (mShaker != null) {
            mShaker.close();
        }
        super.onDestroy();
        JKControllers.destroy();
        if (mTabManager != null) {
            mTabManager.destroy();
            mTabManager.removeListener(mTopViewManager);
        }
        // Pairs with the single registration in onCreate; it stays registered while other screens
        // are in front.
        unregisterReceiver(mOpenBackGroundReceiver);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Writes only once the tab manager exists. The stored false for "isFirstStart" makes the
     * restore thread in onCreate reuse the saved byte baselines instead of taking new ones.
     */
    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        if (mTabManager != null) {
            String url = mTabManager.getUrl();
            outState.putString("EXTRA_SAVED_URL", url);
            outState.putBoolean("isFirstStart", false);
            outState.putLong("recvbytebeg", mRecvBytesBeg);
            outState.putLong("sendbytebeg", mSendBytesBeg);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * A delivered intent with data opens that URL through the tab manager, in a new tab when the
     * EXTRA_NEW_TAB extra is true. setIntent makes the next onStart see this intent when it
     * recomputes fromOutside.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (intent.getData() != null) {
            mTabManager.onOpenUrl(intent.getDataString(), false, intent.getBooleanExtra(EXTRA_NEW_TAB, false));
        }
        setIntent(intent);
        super.onNewIntent(intent);
    }

    /**
     * Schedules a relaunch with a copy of the current intent 2000 ms from now through an RTC
     * alarm, then ends the process with status 2; only the alarm brings the app back.
     */
    public void restartApplication() {
        PendingIntent pendingIntent = PendingIntent.getActivity(
                getBaseContext(), 0,
                new Intent(getIntent()),
                getIntent().getFlags());
        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 2000, pendingIntent);
        System.exit(2);
    }

    /**
     * Wires views that exist only after setContentView. Example: a 1280-pixel display with a
     * status bar top of 50 caps the menu pane at Y = 1230.
     */
    private void buildComponents(View rootView) {
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        statusBarHeight = rect.top;
        rootView.findViewById(R.id.root).setBackgroundDrawable(
                getResources().getDrawable(R.drawable.jk_home_bg));
        browserTopView = rootView.findViewById(R.id.browser_topbar);
        mTopViewManager = new BrowserTopViewManager(browserTopView);
        mTopViewManager.setTopViewListener(mTopViewListener);

        mMenuPane = (MenuPane) findViewById(R.id.menupane);
        mMenuPane.setOnMenuClickListener(this);
        mMenuPane.setMaxY(getWindowManager().getDefaultDisplay().getHeight() - statusBarHeight);

        mProgressBar = (ProgressBar) mRootView.findViewById(R.id.progressbar);
        mTopViewManager.setProgressBar(mProgressBar);
        mWebViewContainer = (ViewGroup) mRootView.findViewById(R.id.webcontainer);
        mFullView = findViewById(R.id.fulllayout);
        // Tapping the overlay's right view while in full screen brings the menu out without
        // leaving full screen.
        View btn = mFullView.findViewById(R.id.fullrightview);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayoutController.switchLayoutMode(LayoutController.SCREEN_FULL_MENU_OUT);
            }
        });
    }

    /**
     * Used by the background-open receiver; it passes the request to the tab manager unchanged and
     * returns that manager's result.
     */
    @Override
    public boolean onOpenUrl(String url, boolean isBackground, boolean newTab) {
        return mTabManager.onOpenUrl(url, isBackground, newTab);
    }

    /**
     * A long back press keeps the activity alive and only sends the task to the background.
     */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                moveTaskToBack(true);
                return true;
            default:
                break;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    /**
     * The volume key action runs on key up, following the stored behavior. "SCROLL" scrolls, with
     * down true for volume-down. "SWITCH" switches tabs the same way. "MOVE" steps history +1 for
     * volume-up and -1 for volume-down. "DEFAULT" or any unknown value goes to the system. The
     * search key is consumed and does nothing.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_SEARCH:
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                String vb = JKControllers.getSettingController()
                        .getDefaultPreference().getVolumeKeysBehavior();
                if (vb.equals("DEFAULT")) {
                    return super.onKeyUp(keyCode, event);
                } else if (vb.equals("SCROLL")) {
                    mTabManager.scroll(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN);
                } else if (vb.equals("SWITCH")) {
                    mTabManager.switchTo(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN);
                } else if (vb.equals("MOVE")) {
                    mTabManager.step((keyCode == KeyEvent.KEYCODE_VOLUME_UP) ? 1 : -1);
                } else {
                    return super.onKeyUp(keyCode, event);
                }
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
        return true;
    }

    /**
     * Back is tried in priority order: leaving the full-screen menu, closing the tab list, the
     * menu pane, then the tab's own history. Only when none of these handles it does the app
     * leave, either to the background or through the quit dialog.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!mInitialized) {
            return true;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                mLayoutController.onMenuClick();
                return true;
            case KeyEvent.KEYCODE_BACK:
                if (!mLayoutController.handleBackkey()) {
                    if (mMultiWindow != null && mMultiWindow.isShowing()) {
                        mMultiWindow.dismiss();
                    } else if (mMenuPane != null && mMenuPane.handleBackKey()) {
                        // handled by the menu pane
                    } else if (mTabManager != null && mTabManager.handleBackKey()) {
                        // After a history step, a web page gets the search-mode top bar; any other
                        // URL shows the refresh button.
                        if (UrlUtils.isWebPageURL(mTabManager.getUrl())) {
                            mTopViewManager.setSearchMode();
                        } else {
                            mTopViewManager.setButtonState(State.STATE_ACTIONBAR_REFRESH);
                        }
                    } else {
                        if (fromOutside) moveTaskToBack(true);
                        else quitConfirm();
                    }
                }
                return true;
            // For any behavior other than "DEFAULT" the key-down is consumed so the system does
            // not change the volume; onKeyUp performs the action.
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                String vb = JKControllers.getSettingController()
                        .getDefaultPreference().getVolumeKeysBehavior();
                if (vb.equals("DEFAULT")) {
                    return super.onKeyDown(keyCode, event);
                }
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * Asks before restarting; only the positive button calls restartApplication.
     */
    public void restartConfirm(Context context) {
        new AlertDialog.Builder(context).setTitle(R.string.restart)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                restartApplication();
            }
        }).setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * The checkboxes start from the stored clear-history and clear-cache choices. The dialog is
     * shown first and then given its content layout and positive-button listener.
     */
    public void quitConfirm() {
        boolean clearHistoryChecked = JKControllers.getSettingController().getDefaultPreference().isClearHistory();
        boolean clearCacheChecked = JKControllers.getSettingController().getDefaultPreference().isClearCache();

        mQuitConfirmLayout = new QuitConfirmLayout(this, clearHistoryChecked, clearCacheChecked);
        mQuitAlertDialog = new JKAlertDialog(this);

        mQuitAlertDialog.showDialog();
        mQuitAlertDialog.findView(mQuitConfirmLayout);

        mQuitAlertDialog.setPositiveButtonClickListener(mClickListener_Quit);
        mQuitAlertDialog.setBackground(R.color.transparent);
    }

    /**
     * Stores both checkbox states as the next defaults. When the history box is checked, this
     * session's history is deleted at once. The tabs are saved before finish so they can be
     * restored later.
     */
    private View.OnClickListener mClickListener_Quit = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mQuitConfirmLayout.IsClearThisTimeHistoryChecked()) {
                JKControllers.getSettingController().getDefaultPreference().setClearHistory(true);
                HistoryDao historyDao = new HistoryDao();
                historyDao.deleteHistoryItems(HistoryDao.HISTORY_SCOPE_THIS_TIME);
            } else {
                JKControllers.getSettingController().getDefaultPreference().setClearHistory(false);
            }

            if (mQuitConfirmLayout.IsClearCacheChecked()) {
                JKControllers.getSettingController().getDefaultPreference().setClearCache(true);
            } else {
                JKControllers.getSettingController().getDefaultPreference().setClearCache(false);
            }

            if (mQuitConfirmLayout.IsClearThisTimeHistoryChecked()) {
            }

            mTabManager.saveTabs();
            finish();
        }
    };

    /**
     * Tracks three modes: normal, full, and full with the menu out. The fullscreen menu item moves
     * between normal and full, and also goes from the menu-out mode straight to normal. The menu
     * key or overlay button brings the menu out. Back, a mask tap or the menu key returns to full.
     */
    private class LayoutController {
        private static final int SCREEN_FULL = 1;
        private static final int SCREEN_FULL_MENU_OUT = 2;
        private static final int SCREEN_NORMAL = 3;

        private int mLayoutMode = SCREEN_NORMAL;

        /**
         * Consumes back only when the menu is out in full screen; in any other mode back passes to
         * the next handler in onKeyDown.
         */
        public boolean handleBackkey() {
            if (mLayoutMode == SCREEN_FULL_MENU_OUT) {
                switchLayoutMode(SCREEN_FULL);
                return true;
            }
            return false;
        }

        public void onMenuPaneMaskClick() {
            if (mLayoutMode == SCREEN_FULL_MENU_OUT) {
                switchLayoutMode(SCREEN_FULL);
            }
        }

        /**
         * In normal mode the menu key only toggles the menu pane's items and leaves the mode
         * unchanged.
         */
        public boolean onMenuClick() {
            if (mLayoutMode == SCREEN_FULL) {
                switchLayoutMode(SCREEN_FULL_MENU_OUT);
            } else if (mLayoutMode == SCREEN_NORMAL) {
                mMenuPane.switchItems();
            } else {
                switchLayoutMode(SCREEN_FULL);
            }
            return true;
        }

        public void onPressfullScreen() {
            if (mLayoutMode == SCREEN_FULL_MENU_OUT) {
                switchLayoutMode(SCREEN_NORMAL);
            } else {
                switchLayoutMode(SCREEN_FULL);
            }
        }

        /**
         * Sets the fullscreen item's level from the new mode, and its title names the opposite
         * action, the one the next tap will perform.
         */
        private void setFullScreenMenuState(boolean full) {
            JKMenuItem.setMenuStates(Menu.MENU_FULLSCREEN, full ? 15 : 5);
            JKMenuItem.setMenuTitle(Menu.MENU_FULLSCREEN, full ?
                 getString(R.string.menu_nofull) : getString(R.string.menu_full));
        }

        /**
         * Returns early when the mode is unchanged, so a repeated call cannot toggle the menu pane
         * again through switchItems.
         */
        public void switchLayoutMode(int mode) {
            if (mLayoutMode == mode) return;
            mLayoutMode = mode;
            switch (mode) {
                case SCREEN_FULL:
                    mMenuPane.hideMenus();
                    mFullView.setVisibility(View.VISIBLE);
                    setFullScreenMenuState(true);
                    // Full screen hides the status bar through FLAG_FULLSCREEN unless the user
                    // chose to keep it visible.
                    if (JKControllers.getSettingController().getDefaultPreference().isShowStatusAtFull()) {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    } else {
                        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                    // Persisting the flag lets the next launch's delayed setup enter full screen
                    // again.
                    JKControllers.getSettingController().getDefaultPreference().setFullScreen(true);
                    break;
                // The menu comes out and the overlay hides; the window flags and stored preference
                // stay as they are, so this is still full screen.
                case SCREEN_FULL_MENU_OUT:
                    mMenuPane.switchItems();
                    mFullView.setVisibility(View.GONE);
                    break;
                case SCREEN_NORMAL:
                    mMenuPane.hideMenus();
                    mFullView.setVisibility(View.GONE);
                    setFullScreenMenuState(false);
                    getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    JKControllers.getSettingController().getDefaultPreference().setFullScreen(false);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Speech results are shown in a dialog for the user to choose one. A gesture drawn on the
     * separate input screen is handled exactly like one drawn over the page.
     */
    @Override
    protected void onActivityResult(final int requestCode,
            final int resultCode, final Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_SPEECH_RECOGNIZE:
                if (resultCode == RESULT_OK) {
                    ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    getSpeakResultAlertDialog(this, results.toArray(new String[results.size()]));
                } else {
                    isRecognizingVoice = false;
                }
                break;
            case REQUEST_CODE_GESTURE_RECOGNIZE:
                if (resultCode == RESULT_OK) {
                    NamedGesture result = data.getParcelableExtra("com.norteren.GestureRecognizeResult");
                    onGestureTriggerd(result);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        // Forwards pause to the current tab only once the tab manager exists.
        if (mTabManager != null) {
            mTabManager.getCurrentTab().doOnPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (mTabManager != null &&
              mTabManager.getCurrentTab() != null) {
            mTabManager.getCurrentTab().doOnResume();
        }
        // The multi-window item's level is (tab count + 1) × 5; for example, two tabs give 15.
        if (mTabManager != null) {
            JKMenuItem.setMenuStates(Menu.MENU_MULTI_WIN,
                    (mTabManager.getTabs().size() + 1) * 5);
        }
        // Reapplied on every resume so a change made in settings takes effect when the user
        // returns.
        mGestureView.setGestureEnabled(mSettings.getDefaultPreference().isEnableGesture());
        super.onResume();
    }

    /**
     * Flips privacy mode and stores it. The menu title then names the action that would flip it
     * back, and a short toast describes the new state.
     */
    private void switchPrivacyMode() {
        boolean b = !mSettings.getDefaultPreference().isPrivacyModeOn();
        mSettings.getDefaultPreference().setPrivacyMode(b);
        JKMenuItem.setMenuStates(Menu.MENU_PRIVACY, b ? State.STATE_ON : State.STATE_OFF);
        JKMenuItem.setMenuTitle(Menu.MENU_PRIVACY, b ?
                getString(R.string.menu_privacy_mode_off)
                    : getString(R.string.menu_privacy_mode_on));
        Toast.makeText(this, b ? R.string.menu_privacy_mode_on_hint
            : R.string.menu_privacy_mode_off_hint, Toast.LENGTH_SHORT).show();
    }

    /**
     * Item 138 shares mSelection as text; other items are ignored here.
     */
    @Override
    public void onMenuClicked(JKMenuItem item, int index) {
        switch (item.id) {
            case 138:
                onShareText(mSelection);
                break;
            default:
                break;
        }
    }

    @Override
    public void onMoreTitleClicked(int id) {
        return;
    }

    /**
     * The backward toolbar button doubles as stop: when its level equals STATE_ACTIONBAR_STOP it
     * stops loading, otherwise it steps history back by one.
     */
    @Override
    public void onItemClick(Toolbar theToolbar, JKMenuItem theItem) {
        switch (theItem.id) {
            case Menu.MENU_MULTI_WIN:
                JKUtils.doMobEvent("menu_tabclick");
                showMultiWindow();
                break;
            case Menu.MENU_BACKWARD:
                JKLog.LOGD("tab onMENU_BACKWARD:" + JKMenuItem.getMenuItem(Menu.MENU_BACKWARD).getLevel());
                if (JKMenuItem.getMenuItem(Menu.MENU_BACKWARD).getLevel() == State.STATE_ACTIONBAR_STOP) {
                    JKLog.LOGD("tab onStop:");
                    JKUtils.doMobEvent("webview_stopclick");
                    mTabManager.stopLoading();
                } else {
                    JKLog.LOGD("tab onBack:");
                    JKUtils.doMobEvent("menu_backclick");
                    mTabManager.step(-1);
                }
                break;
            case Menu.MENU_HOME:
                JKUtils.doMobEvent("menu_home");
                mTabManager.onOpenUrl(null, false, false);
                break;
            case Menu.MENU_FORWARD:
                JKUtils.doMobEvent("menu_forwardclick");
                mTabManager.step(1);
                break;
            case Menu.MENU_VOICE_INPUT:
                startSpeechRecognizeActivity();
                break;
            case Menu.MENU_GESTURE_INPUT: {
                Intent i = new Intent(this, GestureInputActivity.class);
                startActivityForResult(i, REQUEST_CODE_GESTURE_RECOGNIZE);
                break;
            }
            case Menu.MENU_MORE:
                mMenuPane.switchItems();
                break;
        }
    }

    @Override
    public void onMenuPaneHide(MenuPane menupane) {
        mLayoutController.onMenuPaneMaskClick();
    }

    /**
     * Settings through history have no breaks. A click logs its own event plus every event listed
     * below it, and all of them then open onGoToScreen with the clicked id. For example, Skin logs
     * skin, bookmark and history.
     */
    @Override
    public void onMenuClick(MenuPane menupane, JKMenuItem menu) {
        switch (menu.id) {
            case Menu.MENU_PRIVACY:
                JKUtils.doMobEvent("menu_morelist", "privacy");
                switchPrivacyMode();
                break;
            case Menu.MENU_GESTURE: {
                JKUtils.doMobEvent("menu_morelist", "gesture");
                Intent i = new Intent(this, GestureInputActivity.class);
                startActivityForResult(i, REQUEST_CODE_GESTURE_RECOGNIZE);
                break;
            }
            case Menu.MENU_MULTI_WIN:
                JKUtils.doMobEvent("menu_tabclick");
                showMultiWindow();
                break;
            case Menu.MENU_SETTING:
                JKUtils.doMobEvent("menu_morelist", "setting");
            case Menu.MENU_PLUGIN:
                JKUtils.doMobEvent("menu_morelist", "plugin");
            case Menu.MENU_SKIN:
                JKUtils.doMobEvent("menu_morelist", "skin");
            case Menu.MENU_BOOKMARK_HISTORY:
                JKUtils.doMobEvent("menu_morelist", "bookmark");
            case Menu.MENU_HISTORY:
                JKUtils.doMobEvent("menu_morelist", "history");
                super.onGoToScreen(menu.id);
                break;
            case Menu.MENU_NEWBM:
                // The bookmark is created only when the current tab has both a title and a URL;
                // otherwise nothing happens and no message is shown.
                if (mTabManager.getCurrentTab().getTitle() != null
                        && mTabManager.getCurrentTab().getUrl() != null) {
                    super.onCreateBookmark(mTabManager.getTitle(), mTabManager.getUrl(), mTabManager.getFavicon());
                }
                break;
            case Menu.MENU_UPDATE:
                JKUtils.doMobEvent("menu_morelist", "update");
                BrowserUtils.checkUpdate(this);
                break;
            case Menu.MENU_DOWNLOAD: {
                JKUtils.doMobEvent("menu_morelist", "download");
                Intent i = new Intent(this, JKDownloadListActivity.class);
                startActivity(i);
                break;
            }
            case Menu.MENU_FULLSCREEN:
                JKUtils.doMobEvent("menu_morelist", "fullscreen");
                mLayoutController.onPressfullScreen();
                break;
            case Menu.MENU_IMAGE:
                JKUtils.doMobEvent("menu_morelist", "image");
                showImageHideDialog();
                break;
            case Menu.MENU_FEEDBACK:
                JKUtils.doMobEvent("menu_morelist", "feedback");
                UMFeedbackService.openUmengFeedbackSDK(this);
                break;
            case Menu.MENU_EXIT:
                JKUtils.doMobEvent("menu_morelist", "exit");
                quitConfirm();
                break;
            case Menu.MENU_TEXTSIZE:
                JKUtils.doMobEvent("menu_morelist", "text size");
                mTabManager.showTextSizeSelectDialog(this);
                break;
            case Menu.MENU_READIBILITY:
                JKUtils.doMobEvent("menu_morelist", "readibility");
                break;
            case Menu.MENU_NIGHT_MODE:
                JKUtils.doMobEvent("menu_morelist", "night mode");
                setNightMode(!JKControllers.getSettingController().getDefaultPreference().isNightMode());
                break;
            case Menu.MENU_HOME:
                JKUtils.doMobEvent("menu_home");
                mTabManager.onOpenUrl(null, false, false);
                break;
            case Menu.MENU_BACKWARD:
                JKLog.LOGD("tab onMENU_BACKWARD:" + JKMenuItem.getMenuItem(Menu.MENU_BACKWARD).getLevel());
                if (JKMenuItem.getMenuItem(Menu.MENU_BACKWARD).getLevel() == State.STATE_ACTIONBAR_STOP) {
                    JKLog.LOGD("tab onStop:");
                    JKUtils.doMobEvent("webview_stopclick");
                    mTabManager.stopLoading();
                } else {
                    JKLog.LOGD("tab onBack:");
                    JKUtils.doMobEvent("menu_backclick");
                    mTabManager.step(-1);
                }
                break;
            case Menu.MENU_FORWARD:
                JKUtils.doMobEvent("menu_forwardclick");
                mTabManager.step(1);
                break;
            case Menu.MENU_VOICE:
                JKUtils.doMobEvent("webview_listclick", "toggleMute");
                SoundManager.instance.toggleMute();
                break;
            case Menu.MENU_SHARE:
                // Sharing is skipped while the top bar is in LOCAL_MODE.
                if (mTopViewManager.mViewMode != BrowserTopViewManager.LOCAL_MODE) {
                    JKUtils.doMobEvent("webview_listclick", "share");
                    onShareWebSite(mTabManager.getTitle(), mTabManager.getUrl());
                }
                break;
        }
    }

    /**
     * b is the new images setting. When images become disabled, the item gets level 15 and the
     * "image on" title, offering to turn them back on; when they become enabled, it gets level 5
     * and the "image off" title.
     */
    private void showImageHideDialog() {
        boolean b = !mSettings.getDefaultPreference().isEnableImages();
        JKMenuItem.setMenuStates(Menu.MENU_IMAGE, !b ? 15 : 5);
        JKMenuItem.setMenuTitle(Menu.MENU_IMAGE, !b ? getString(R.string.menu_image_on)
                : getString(R.string.menu_image_off));
        mSettings.getDefaultPreference().setEnableImages(b);
    }

    /**
     * Passes touches to the activity's own onTouchEvent.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public MenuPane getMenuPane() {
        return mMenuPane;
    }

    private void showMultiWindow() {
        mMultiWindow.showTabList();
    }

    /* gestures drawn over the page */
    @Override
    public boolean onGestureTriggerd(ExtGestureOverlayView view, NamedGesture gesture) {
        return onGestureTriggerd(gesture);
    }

    /**
     * An action that is not a default gesture is taken as a URL and opened in the current tab.
     * Default actions map to tab operations. Forward and Backward return false with a toast when
     * history can't move that way; every other path returns true.
     */
    public boolean onGestureTriggerd(NamedGesture res) {
        String gesture = res.getAction();
        if (!DefaultGestures.isDefaultGesture(gesture)) {
            String url = gesture;
            mTabManager.onOpenUrl(url, false, false);
            JKUtils.toast(getString(R.string.gesture_action_open, url));
        } else {
            if (gesture.equals("NewTab")) {
                JKUtils.doMobEvent("gesture_count", "new tab");
                if (mTabManager.onOpenUrl(null, false, true)) {
                }
                JKUtils.toast(getString(R.string.gesture_new_tab));
            } else if (gesture.equals("Close")) {
                JKUtils.doMobEvent("gesture_count", "close");
                mTabManager.closeCurrentTab();
                JKUtils.toast(R.string.gesture_action_close);
            } else if (gesture.equals("Forward")) {
                JKUtils.doMobEvent("gesture_count", "forward");
                if (!mTabManager.canGoForward()) {
                    JKUtils.toast(R.string.notallow_forward);
                    return false;
                }
                mTabManager.step(1);
                JKUtils.toast(R.string.gesture_action_forward);
            } else if (gesture.equals("Backward")) {
                JKUtils.doMobEvent("gesture_count", "backward");
                if (!mTabManager.canGoBack()) {
                    JKUtils.toast(R.string.notallow_back);
                    return false;
                }
                mTabManager.step(-1);
                JKUtils.toast(R.string.gesture_action_backward);
            } else if (gesture.equals("Top")) {
                JKUtils.doMobEvent("gesture_count", "top");
                // The true argument pages all the way to the top; Bottom uses the same flag to
                // reach the end.
                mTabManager.getCurrentTab().pageUp(true);
                JKUtils.toast(R.string.gesture_action_top);
            } else if (gesture.equals("Bottom")) {
                JKUtils.doMobEvent("gesture_count", "bottom");
                mTabManager.getCurrentTab().pageDown(true);
                JKUtils.toast(R.string.gesture_action_bottom);
            } else if (gesture.equals("Refresh")) {
                JKUtils.doMobEvent("gesture_count", "refresh");
                mTabManager.reload();
                JKUtils.toast(R.string.gesture_action_refresh);
            } else if (gesture.equals("Stop")) {
                JKUtils.doMobEvent("gesture_count", "stop");
                mTabManager.stopLoading();
                JKUtils.toast(R.string.gesture_action_stop);
            } else if (gesture.equals("http://m.weibo.cn")) {
                mTabManager.onOpenUrl(res.getName(), false, false);
            }
            return true;
        }
        return true;
    }

    /**
     * fromOutside is recomputed from the current intent, and the network receiver is registered
     * here, paired with the unregister in onStop.
     */
    @Override
    public void onStart() {
        if (Intent.ACTION_VIEW.equals(getIntent().getAction()) && getIntent().getData() != null) {
            fromOutside = true;
        } else {
            fromOutside = false;
        }
        registerReceiver(mNetworkChangeReceiver, mNetworkChangeIntentFilter);

        super.onStart();
    }

    @Override
    public void onStop() {
        unregisterReceiver(mNetworkChangeReceiver);
        super.onStop();
    }

    /**
     * The flag is set before launching. If no activity can handle speech recognition, the
     * exception leads to a dialog that offers to download a voice search APK. Its base address
     * comes from the "goddess.portal" system property, or a built-in default when that property is
     * unset.
     */
    private void startSpeechRecognizeActivity() {
        isRecognizingVoice = true;
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.search_voiceTitle));
        try {
            startActivityForResult(intent, REQUEST_CODE_SPEECH_RECOGNIZE);
        } catch (Exception e) {
            new AlertDialog.Builder(this).setMessage(getString(R.string.search_MSG_speechNotSupport))
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int w) {
                    DownloadMgr.getInstance().createDownload(System.getProperty("goddess.portal", "https://update.example") + "/br/update/GoogleVoiceSearch.apk",
                            null, null, false, true, true);
                }
            }).setNegativeButton(R.string.cancel, null).show();
        }
    }

    /**
     * A shake starts voice input only while an EditText has focus and no recognition is already
     * under way.
     */
    @Override
    public void shakingRecognized(int id) {
        View v = getCurrentFocus();
        if (!isRecognizingVoice && v instanceof EditText) {
            startSpeechRecognizeActivity();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * Looks up the top bar view in the root layout and casts it to FrameLayout.
     */
    public FrameLayout getWebLayout() {
        return (FrameLayout) mRootView.findViewById(R.id.browser_topbar);
    }

    /**
     * Created during construction on the main thread, so it runs the delayed setup and title
     * messages on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SET_ACTIONBAR_TITLE:
                    mTopViewManager.setTitle((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Passes memory pressure to the tabs once they exist.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mTabManager != null) {
            mTabManager.onLowMemory();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Moving to page 1 hides the menu pane.
        if (position == 1) {
            mMenuPane.hideMenus();
        }
    }

    /**
     * Reaches through the current tab; it needs the delayed setup to have created the tab manager.
     */
    public JKWebView getCurrentWebView() {
        return mTabManager.getCurrentTab().getWebView();
    }

    /**
     * Opens broadcast URLs in a new background tab.
     */
    class OpenBackGroundReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks the action, then opens the URL extra in a new tab without switching to it.
            if (intent.getAction().equals("com.norteren.goddess.OPEN_URL_BACKGROUND")) {
                String url = intent.getStringExtra(EXTRA_OPEN_URL);
                onOpenUrl(url, true, true);
            }
        }
    }
    /**
     * Created with the activity, so it exists when onCreate registers it and when onDestroy
     * unregisters it.
     */
    OpenBackGroundReceiver mOpenBackGroundReceiver = new OpenBackGroundReceiver();
}
