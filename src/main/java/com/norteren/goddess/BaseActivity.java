/*
 * A base activity that bundles behaviour shared by the app's screens: titles, analytics session
 * calls, night mode and brightness, opening URLs in JKBrowserActivity, sharing, bookmark creation,
 * clipboard copy, menu navigation and a voice-search results dialog. onStart reads whether auto
 * brightness is on, then applies night mode if the saved preference asks for it; onStop restores
 * auto brightness when it was on. Some hooks are left for subclasses. refresh runs after a
 * bookmark is added or a create-bookmark request returns OK, while onShareBitmap and
 * onLongPressLink do nothing here. onDestroy saves the sync manager's pending commands.
 */
package com.norteren.goddess;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norteren.goddess.database.BookmarkDao;
import com.norteren.goddess.gesture.GestureSettingActivity;
import com.norteren.goddess.moduleinterface.BookmarkInterface;
import com.norteren.goddess.moduleinterface.OpenUrlInterface;
import com.norteren.goddess.moduleinterface.ShareInterface;
import com.norteren.goddess.sync.BaseData;
import com.norteren.goddess.sync.SyncManager;
import com.norteren.goddess.utils.BrowserConstants.Menu;
import com.norteren.goddess.utils.JKNightModeUtils;
import com.norteren.goddess.widget.JKAlertDialog;
import com.norteren.mobile.browser.controller.JKControllers;
import com.norteren.mobile.browser.preferences.SettingManager;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends FragmentActivity implements
        OpenUrlInterface, ShareInterface ,BookmarkInterface{

    /**
     * Request codes for startActivityForResult; onActivityResult reacts to REQCODE_CREATEBOOKMARK
     * and REQCODE_CREATE_QUICKSTART.
     */
    public static final int REQCODE_APPBOX_MGR = 13;
    public static final int REQCODE_CREATE_QUICKSTART = 12;
    protected static final int REQCODE_EDITBOOKMARK = 10;
    protected static final int REQCODE_CREATEBOOKMARK = 11;
    /** Boolean extra of onOpenUrl's intent: the browser opens the URL in a new tab. */
    public static final String EXTRA_NEW_TAB = "new_tab";

    protected SettingManager mSettings = null;
    /**
     * This is looked up in onCreate, which may run before any content view is set, so setJKTitle
     * repeats the lookup while it is null.
     */
    TextView mTitle = null;
    /**
     * Read at each onStart. setNightMode passes it on, and onStop restores auto brightness when it
     * is true.
     */
    private boolean automaticBrightness;

    /**
     * A ready-made listener that finishes the activity, for subclasses to attach to a back
     * control.
     */
    protected View.OnClickListener mBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSettings = JKControllers.getSettingController();
        mTitle = (TextView) findViewById(R.id.title);
    }

    /**
     * Both overloads do nothing if the layout has no view with the id title.
     */
    protected void setJKTitle(String title) {
        if (mTitle == null) {
            mTitle = (TextView) findViewById(R.id.title);
        }
        if (mTitle != null) {
            mTitle.setText(title);
        }
    }

    protected void setJKTitle(int resourceId) {
        if (mTitle == null) {
            mTitle = (TextView) findViewById(R.id.title);
        }
        if (mTitle != null) {
            mTitle.setText(resourceId);
        }
    }

    @Override
    protected void onStart() {

        super.onStart();

        // Must run before setNightMode, which passes automaticBrightness on.
        isAutoBrightness();

        if (JKControllers.getSettingController().getDefaultPreference().isNightMode()) {
            setNightMode(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with a null parent means the layout parameters on the XML root are not
        // applied.
        View view = View.inflate(this, layoutResID, null);
        setContentView(view);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
    }

    @Override
    public boolean onOpenUrl(String url, boolean isBackground, boolean newTab) {
        // A background request opens nothing, yet the method still returns true.
        if (!isBackground) {
            Intent intent = new Intent();
            intent.setData(Uri.parse(url));
            intent.putExtra(EXTRA_NEW_TAB, newTab);
            intent.setClass(this, JKBrowserActivity.class);
            startActivity(intent);
        }
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (automaticBrightness) {
            JKNightModeUtils.setAutoBrightness(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The search key opens JKSearchActivity with an empty query and is consumed; every other
        // key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            Intent intent = new Intent();
            intent.setClass(this, JKSearchActivity.class);
            intent.putExtra("query", "");
            startActivity(intent);
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public void onShareWebSite(String title, String url) {
        String text = null;
        // A null or empty title selects the template without a title.
        if (title != null && !title.equals("")) {
            text = getString(R.string.share_website, title, url);
        } else {
            text = getString(R.string.share_website_without_title, url);
        }

        // A plain-text ACTION_SEND; onShareText builds the same intent from the raw text.
        Intent sendIntent = new Intent(Intent.ACTION_SEND, null);
        sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(sendIntent);
    }

    @Override
    public void onShareText(String text) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND, null);
        sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(sendIntent);
    }

    @Override
    public void onShareBitmap(Bitmap bitmap, String caption) {
    }

    /**
     * Builds and shows a dialog listing the recognised phrases. Picking one turns it into a URL
     * with the first search engine template, opens that URL in the foreground without a new tab
     * and dismisses the dialog. The dialog returned is already showing.
     */
    public JKAlertDialog getSpeakResultAlertDialog(final Context context,
            final String[] results) {
        final JKAlertDialog speakResultAlertDialog = new JKAlertDialog(context);
        speakResultAlertDialog.showDialog();
        speakResultAlertDialog.findView(R.layout.jk_setting_dialog);

        speakResultAlertDialog.setTitle(context.getResources().getString(
                R.string.search));
        speakResultAlertDialog.setBackground(R.drawable.transparent_drawable);

        ListView listview = (ListView) speakResultAlertDialog
                .findViewById(R.id.settinglistview);
        listview.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dialog_bg));
        listview.setDivider(context.getResources().getDrawable(
                R.drawable.divider_pop_listview));

        listview.setAdapter(new BaseAdapter() {

            @Override
            public int getCount() {
                return results.length;
            }

            @Override
            public Object getItem(int position) {
                // Rows read their text from results by position, so getItem and getItemId carry no
                // data.
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                // A recycled row keeps its holder in its tag, so the row layout is inflated only
                // when no view is passed in.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.jk_dialog_listview_item, null);
                    holder = new ViewHolder();
                    holder.textView = (TextView) convertView;
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.textView.setText(results[position]);
                return convertView;
            }

            class ViewHolder {
                TextView textView;
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int which, long id) {
                String content = results[which];
                // The first URL of engines_cate0_url is the template. Every "%s" is replaced with
                // the spoken text, URL-encoded, so "q=%s" with "cat food" becomes "q=cat%20food".
                String searchUrl = context.getResources().getStringArray(
                        R.array.engines_cate0_url)[0];
                String url = searchUrl.replace("%s", Uri.encode(content));
                onOpenUrl(url, false, false);
                speakResultAlertDialog.dismiss();
            }
        });

        // The buttons are hidden; picking a list item is the action the dialog offers.
        speakResultAlertDialog.hideButtons();
        return speakResultAlertDialog;
    }

    public void onCreateBookmark(String title, String url){
        // A null or empty title or URL shows a toast and stores nothing.
        if (title == null || title.length() == 0 || url == null
                || url.length() == 0) {
            Toast.makeText(this, R.string.bm_add_info_empty,
                    Toast.LENGTH_SHORT).show();

        }else{
        onCreateBookmark(title, url,null);
        }
    }

    @Override
    public void onCreateBookmark(String title, String url,Bitmap icon) {
        // A new SyncManager is made for each call. The bookmark's name and title are both set to
        // the given title, under parent "//", with the given icon, which the two-argument overload
        // passes as null.
        SyncManager syncManager = new SyncManager();
        BaseData.BookmarkFile bf = new BaseData.BookmarkFile();
        bf.setName(title);
        bf.setTitle(title);
        bf.setUrl(url);
        bf.setParent("//");
        int code = syncManager.addBookmark(bf, icon);
        String errorMsg = null;
        // -10: bookmark already exists
        if (code == BookmarkDao.BOOKMARK_FILE_EXIST) {
            errorMsg = getString(R.string.bm_MSG_bookmarkAlreadyExist);
        } else {
            errorMsg = getString(R.string.bm_MSG_addSuccess);
        }
        Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
        // refresh is empty here; subclasses override it to react to the new bookmark.
        refresh();
    }

    public void refresh(){};

    public void onCopyTextToClipboard(String url) {
        try {
            // Class.forName checks whether android.content.ClipboardManager exists. If it does
            // not, the code falls back to android.text.ClipboardManager, and the failure toast is
            // shown only when neither class is found.
            Class.forName("android.content.ClipboardManager");
            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.setText(url);
            Toast.makeText(this, R.string.MSG_copyToClipboardSuccess,
                    Toast.LENGTH_SHORT).show();
        } catch (ClassNotFoundException ex) {
            try {
                Class.forName("android.text.ClipboardManager");

                android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setText(url);
                Toast.makeText(this, R.string.MSG_copyToClipboardSuccess,
                        Toast.LENGTH_SHORT).show();
            } catch (ClassNotFoundException ex2) {
                Toast.makeText(this, R.string.MSG_copyToClipboardFail,
                        Toast.LENGTH_SHORT).show();
            }
        }

    }

    protected void onGoToScreen(int screen) {
        Intent intent = new Intent();
        // Bookmark-history and history both open JKBookmarkAndHistoryActivity. Download is reached
        // through an implicit action, and the other screens through explicit classes.
        switch (screen) {
        case Menu.MENU_BOOKMARK_HISTORY:
            intent.setClass(this, JKBookmarkAndHistoryActivity.class);
            break;
        case Menu.MENU_HISTORY:
            intent.setClass(this, JKBookmarkAndHistoryActivity.class);
            break;
        case Menu.MENU_DOWNLOAD:
            intent.setAction("com.norteren.goddess.OPEN_BROWSER_DOWNLOAD_LIST");
            break;
        case Menu.MENU_SETTING:
            intent.setClass(this, PreferencesActivity.class);
            break;
        case Menu.MENU_GESTURE:
            intent.setClass(this, GestureSettingActivity.class);
            break;
        case Menu.MENU_BROWSER:
            intent.setClass(this, JKBrowserActivity.class);
            break;

        default:
            break;
        }

        startActivity(intent);
    }

    protected void onLongPressLink(String title, String url, int filter) {
    }

    /**
     * Passes the current value in and stores what JKNightModeUtils returns, so the field is
     * updated on each call.
     */
    private boolean isAutoBrightness() {

        automaticBrightness = JKNightModeUtils.isAutoBrightness(this,
                automaticBrightness);
        return automaticBrightness;
    }

    /**
     * The preference is saved before the change is applied to the screen, so the stored flag
     * follows every call.
     */
    protected void setNightMode(boolean flag) {
        getSettingManager().getDefaultPreference().setNightMode(flag);
        JKNightModeUtils.setNightMode(this, flag, automaticBrightness);
    }

    public SettingManager getSettingManager() {
        return JKControllers.getSettingController();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A new SyncManager writes out the pending commands as the activity is destroyed.
        SyncManager syncManager = new SyncManager();
        syncManager.saveCommands();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        switch (requestCode) {
        case BaseActivity.REQCODE_CREATEBOOKMARK:
            if (resultCode == RESULT_OK) {
                refresh();
            }
            break;
        case BaseActivity.REQCODE_CREATE_QUICKSTART:
            if (resultCode == RESULT_OK) {
                // The result intent is reused: its action is replaced and it is broadcast as it
                // is, extras included.
                intent.setAction("com.norteren.goddess.CREATE_QUICKACCESS");
                sendBroadcast(intent);
            }
            break;
        default:
            break;
        }
        // The superclass still receives every result, handled here or not.
        super.onActivityResult(requestCode, resultCode, intent);
    }
}
