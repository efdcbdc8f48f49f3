/*
 * Shows every open tab as a thumbnail in a horizontally scrolling Gallery inside a full-screen
 * transparent popup, with buttons to open a new tab or close all and a "selected/total" counter.
 * The adapter reads the live tab list from TabManager, so list positions are indices into
 * getTabs(). Thumbnails live in mCache as soft references keyed by Tab. MakeScreenShotTask fills
 * the cache, either by scaling a captured Picture off the main thread or, failing that, by drawing
 * the tab's view on the main thread. The constructor registers with TabManager, and each new tab
 * then gets this window as status observer, so title and picture changes refresh the list. The
 * content views exist only after the first showTabList, and a short timer then positions the
 * container next to the menu pane.
 */
package com.norteren.goddess.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norteren.goddess.JKBrowserActivity;
import com.norteren.goddess.R;
import com.norteren.goddess.manager.JKMenuItem;
import com.norteren.goddess.utils.BrowserConstants;
import com.norteren.goddess.utils.MetricsUtils;
import com.norteren.goddess.webpage.Tab;
import com.norteren.goddess.webpage.TabManager;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * The Class "MultiTabWindow" extends from class "PopupWindow". This class is
 * Accomplish the features of Multiwindow.
 * 
 */
public class MultiTabWindow extends PopupWindow implements Tab.TabStatusObserver,
        TabManager.TabManagerListener
{
    protected static final String TAG = "MuiltWin";

    private static final boolean DEBUG = false;

    /** The m cache, by tab, so a thumbnail stays with its tab when an earlier tab closes. */
    private HashMap<Tab, SoftReference<Bitmap>> mCache = new HashMap<Tab, SoftReference<Bitmap>>();

    /**
     * Cast to Activity in showTabList and to JKBrowserActivity in the positioning timer, so it
     * must be that activity.
     */
    private Context mContext;

    /**
     * Source of the tab list; gallery positions, delete-button tags and switchTo/closeTab
     * arguments are all indices into its getTabs().
     */
    private TabManager mTabManager = null;

    /** The m tab adapter. */
    private TabAdapter mTabAdapter;

    /**
     * Null until the first showTabList; dismiss uses that to choose between a delayed and an
     * immediate close.
     */
    private Gallery mGallery;

    private TextView mCloseAllView;

    private TextView mNewTabView;

    private TextView mTabCountView;

    /**
     * Static, so one thumbnail size is shared by every instance; 1 serves as the "not yet
     * computed" marker tested in initialDefaultSizeIfNeed.
     */
    private static int defaultSizeWidth = 1;

    private static int defaultSizeHeight = 1;

    /**
     * Thumbnail width as a fraction of screen width: a 720 px wide screen gives (int)(720 * 0.28)
     * = 201 px.
     */
    private static final float ICON_WIDTH_FACTOR_OF_SCREEN_WIDTH = 0.28f;
    
    private int height = 0;
    /**
     * Instantiates a new multi tab window.
     * 
     * @param context
     *            the context
     * @param tabManager
     *            the tab manager
     */
    public MultiTabWindow(Context context, TabManager tabManager)
    {
        super(context);
        mTabManager = tabManager;
        mContext = context;
        // A non-null background lets PopupWindow handle outside touches and the back key itself,
        // while transparency keeps only the inflated layout visible.
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Needed so onNewTabCreated and onTabWillClose run, which attach and detach this window as
        // each tab's status observer.
        mTabManager.addListener(this);
    }

    /** The click listener. */
    private View.OnClickListener mClickListener = new View.OnClickListener()
    {
        // Every click handled here ends in dismiss at the bottom, including the two buttons, whose
        // own dismiss calls just queue an extra delayed close.
        public void onClick(View v)
        {
            if (v == mNewTabView)
            {
                dismiss();
              	// Opens a blank tab (null URL); the adapter is refreshed right after, while the
              	// window is still showing because dismiss is delayed.
              	mTabManager.onOpenUrl(null, false, true);
                mTabAdapter.notifyDataSetChanged();
            }
            else if (v == mCloseAllView)
            {
              	mTabManager.closeAllTab();
                dismiss();
            }
            dismiss();
        }
    };

    /** The item click listener. */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener()
    {
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id)
        {
              	// The gallery position is the tab's index in TabManager, so it can be passed
              	// straight to switchTo.
              	mTabManager.switchTo(position);
            dismiss();
        }

    };

    /** The tab close click listener. */
    private View.OnClickListener mTabCloseClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            if (v != null && v.getTag() != null)
            {
                // The position was stored on the delete button in getView.
                int pos = (Integer) v.getTag();
                // Fetched before closeTab, because afterwards the same index may refer to the next
                // tab and the closed Tab would be lost for removeCache.
                Tab tab = (Tab) mTabAdapter.getItem(pos);
                // Closing the last tab leaves nothing to show, so the window is dismissed first.
                if (mTabAdapter.getCount() == 1)
                {
                    dismiss();
                }
              	mTabManager.closeTab(pos);
                removeCache(tab);
                mTabAdapter.notifyDataSetChanged();
                updateTabCount();
            }
        }
    };

    /**
     * shows the popupWindow.
     */
    public void showTabList()
    {
        // The content view, adapter and button wiring are built only once; later calls reuse them
        // and only refresh data and position.
        if (mGallery == null)
        {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View view = inflater.inflate(R.layout.jk_multi_win_layout,
                    null);
            // Tapping the area around the tab list dismisses the window
            view.setClickable(true);
            view.setOnClickListener(new View.OnClickListener()
            {
                
                public void onClick(View v)
                {
                    dismiss();
                }
            });
            Resources res = mContext.getResources();
            mGallery = (Gallery) view.findViewById(R.id.gallery);
            // Unselected items stay almost opaque, keeping the selected one only slightly
            // emphasized.
            mGallery.setUnselectedAlpha(0.9f);
            mNewTabView = (TextView) view
                    .findViewById(R.id.textView_multiWinMgr_newWin);
            int textColor = res
                    .getColor(R.color.jk_grid_title_text_color_focused);
            mNewTabView.setBackgroundDrawable(res
                    .getDrawable(R.drawable.jk_multi_tab_btn_bg));
            mNewTabView.setTextColor(textColor);
            mCloseAllView = (TextView) view
                    .findViewById(R.id.textView_multiWinMgr_closeAll);
            mCloseAllView.setBackgroundDrawable(res
                    .getDrawable(R.drawable.jk_multi_tab_btn_bg));
            mCloseAllView.setTextColor(textColor);
            mTabCountView = (TextView) view.findViewById(R.id.tabcount);
            mTabCountView.setTextColor(textColor);
            mNewTabView.setOnClickListener(mClickListener);
            mCloseAllView.setOnClickListener(mClickListener);
            mTabAdapter = new TabAdapter();
            mGallery.setAdapter(mTabAdapter);

            this.setContentView(view);
            // The popup covers the whole screen, so the clickable root view catches any tap
            // outside the tab list.
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            container = view.findViewById(R.id.container);
        }
        // Tabs may have been opened, closed or retitled while the window was hidden.
        mTabAdapter.notifyDataSetChanged();
        if (mTabAdapter.getCount() > 0)
        {
            // Integer addition happens before string concatenation: with the third item selected
            // (position 2) of 5 tabs, 2 + 1 gives 3 and the text is "3/5".
            mTabCountView.setText(mGallery.getSelectedItemPosition() + 1 + "/"
                    + mTabAdapter.getCount());
        }
        else
        {
            mTabCountView.setVisibility(View.INVISIBLE);
        }
        mGallery.setOnItemClickListener(mItemClickListener);
        mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            public void onItemSelected(AdapterView<?> arg0, View view,
                    int position, long id)
            {
                mTabCountView.setText(mGallery.getSelectedItemPosition() + 1
                        + "/" + mTabAdapter.getCount());
            }

            public void onNothingSelected(AdapterView<?> arg0)
            {
            }
        });
        // Runs after the counter text is set, so with zero or one tab it hides both the counter
        // and the close-all button.
        checkIsSingleWindow();
        Activity context = (Activity)mContext;

       // Anchored at the bottom centre of the activity's decor view; with MATCH_PARENT size it
       // fills the screen.
       this.showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
       
        this.setFocusable(true);

        // Defers positioning by 10 ms on the main thread, so the container is expected to have
        // been measured when getHeight is read.
        CountDownTimer c = new CountDownTimer(10, 10)
        {

            public void onTick(long millisUntilFinished)
            {

            }

            public void onFinish()
            {
                MenuPane menu = ((JKBrowserActivity)mContext).getMenuPane();
                // Places the container above the menu pane, overlapping it by OFFSET: menu top 900
                // and container height 400 give top 900 - 400 + 20 = 520.
                int top = menu.getTop() - container.getHeight() + OFFSET;
                // A negative top means the container is taller than the space above the menu, so
                // it moves below the menu (top = menu bottom - OFFSET) with the flipped
                // background.
                if (top < 0)
                { 
                    top = menu.getBottom() - OFFSET;
                    container.setBackgroundResource(R.drawable.jk_multi_tab_bg_inverse);
                }
                else
                {
                    container.setBackgroundResource(R.drawable.jk_multi_tab_bg);
                }
                // Turns the chosen top into a bottom margin against menu.getMaxY(): max Y 1280,
                // top 520 and height 400 give 1280 - 920 = 360.
                int bottom = menu.getMaxY() - (top + container.getHeight());
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)container.getLayoutParams();
                // Keeps the left and right margins, zeroes the top margin, and places the
                // container by its bottom margin alone.
                lp.setMargins(lp.leftMargin, 0, lp.rightMargin, bottom);
            }

        };
        c.start();
    }

    private static final void log(String str)
    {
    }

    /**
     * Once the content exists, the real close is posted 100 ms later on the gallery's queue, so
     * code that follows a dismiss() call still runs against the shown window; before the first
     * show it closes at once.
     */
    public void dismiss()
    {
        if (mGallery != null)
        {
            mGallery.postDelayed(new Runnable()
            {

                public void run()
                {
                    MultiTabWindow.super.dismiss();

                }
            }, 100);
        }
        else
        {
            super.dismiss();
        }
    }

    /**
     * this method is used update the tabnumber on the popupWindow
     */
    private void updateTabCount()
    {
        // Same "selected/total" format as showTabList. It only hides the counter and never makes
        // it visible again; checkIsSingleWindow controls that.
        if (mTabAdapter.getCount() > 0)
        {
            mTabCountView.setText(mGallery.getSelectedItemPosition() + 1 + "/"
                    + mTabAdapter.getCount());
        }
        else
        {
            mTabCountView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * this method is used to judge whether just open one window.
     * 
     * @return true, if it is one window,or not.
     */
    private boolean checkIsSingleWindow()
    {
        // Zero or one tab hides close-all and the counter and returns true; two or more shows
        // both. getView also calls it, so visibility is rechecked each time an item is bound.
        boolean isOneWindow = true;
        int tabCount = mTabAdapter.getCount();
        if (tabCount <= 1)
        {
            mCloseAllView.setVisibility(View.INVISIBLE);
            mTabCountView.setVisibility(View.INVISIBLE);
            isOneWindow = true;
        }
        else
        {
            mCloseAllView.setVisibility(View.VISIBLE);
            mTabCountView.setVisibility(View.VISIBLE);
            isOneWindow = false;
        }
        return isOneWindow;
    }

    /**
     * The Class "ViewHolder" is used as holder in Adapte.
     */
    private class ViewHolder
    {

        /** The iv. */
        ImageView iv;

        /** The del view. */
        ImageView delView;

        /** The tv1. */
        TextView tv1;

    }

    /**
     * The Class "TabAdapter" extends BaseAdapter.
     */
    public class TabAdapter extends BaseAdapter
    {

        /**
         * Holds no copy of the tabs; count and items are read from TabManager on every call, so
         * they match its list as soon as the adapter is notified.
         */
        private LayoutInflater mInflater = LayoutInflater.from(mContext);

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getCount()
         */
        public int getCount()
        {
            return mTabManager.getTabs().size();
        }

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getItem(int)
         */
        public Object getItem(int position)
        {
            return mTabManager.getTabs().get(position);
        }

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getItemId(int)
         */
        public long getItemId(int position)
        {
            return position;
        }

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getView(int, android.view.View,
         * android.view.ViewGroup)
         */
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = convertView;
            ViewHolder vh;
            // A new item view is inflated and its children cached in a ViewHolder stored as the
            // view's tag; recycled views reuse that holder.
            if (convertView == null)
            {
                view = mInflater.inflate(
                        R.layout.jk_multi_tab_gallery_item,
                        null);
                vh = new ViewHolder();
                vh.iv = (ImageView) view
                        .findViewById(R.id.item_gallery_image);
                vh.delView = (ImageView) view
                        .findViewById(R.id.item_gallery_del);
                vh.delView.setOnClickListener(mTabCloseClickListener);
                vh.tv1 = (TextView) view
                        .findViewById(R.id.item_gallery_url);
                vh.delView.setOnTouchListener(new View.OnTouchListener()
                {

                    public boolean onTouch(View v, MotionEvent event)
                    {
                        // ACTION_DOWN shows the pressed image, and any action other than DOWN and
                        // UP (move, cancel) restores the normal image; returning false lets the
                        // click listener still receive the click.
                        switch (event.getAction())
                        {
                        case MotionEvent.ACTION_DOWN:
                            ((ImageView) v)
                            .setImageResource(R.drawable.jk_multi_tab_del_btn_bg_pressed);
                            break;

                        case MotionEvent.ACTION_UP:
                            break;

                        default:
                            ((ImageView) v)
                            .setImageResource(R.drawable.jk_multi_tab_del_btn_bg_normal);
                        
                        }
                        return false;
                    }
                });
                view.setTag(vh);
            }
            else
            {
                vh = (ViewHolder) view.getTag();
            }

            Tab tab = (Tab) this.getItem(position);

            String str = tab.getTitle();
            // A tab with a null or empty title is labelled with its URL.
            if (str == null || str.length() == 0)
            {
                str = tab.getUrl();
            }
            // Must run before the size is read on the next line, or the image view would be laid
            // out at the 1x1 placeholder size.
            initialDefaultSizeIfNeed(tab);
            
            vh.iv.setLayoutParams(new LinearLayout.LayoutParams(defaultSizeWidth, defaultSizeHeight));

            // On a cache miss a default image is shown and a task started. A visible WebView
            // passes its captured Picture; otherwise the task gets no input, returns null, and
            // onPostExecute draws the tab view instead. Each bind that misses starts its own task.
            Bitmap bitmap = getShortCutImage(tab);
            if (bitmap != null)
            {
                vh.iv.setImageBitmap(bitmap);
            }
            else
            {
                vh.iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.jk_screencapture_default));
                if (tab.isShowWebView())
                {
                    new MakeScreenShotTask(tab).execute(tab.getWebView().capturePicture());
                }
                else
                {
                    new MakeScreenShotTask(tab).execute();
                }
            }
            
            vh.tv1.setText(str);
            // Compared by identity: only the tab TabManager reports as current gets the selected
            // frame.
            if (mTabManager.getCurrentTab() == tab)
            {
                vh.iv.setBackgroundDrawable(mContext.getResources()
                        .getDrawable(R.drawable.jk_multi_tab_shotcut_selected));
            }

            else
            {
                vh.iv.setBackgroundDrawable(mContext.getResources()
                        .getDrawable(R.drawable.jk_multi_tab_shotcut_normal));
            }
            // Reset on every bind because recycled views move between positions;
            // mTabCloseClickListener reads it back.
            vh.delView.setTag(position);
            if (checkIsSingleWindow())
            {
                vh.delView.setVisibility(View.VISIBLE);
            }
            else
            {
                vh.delView.setVisibility(View.VISIBLE);
            }
            return view;
        }

        /**
         * Gets the shortcut image.
         * @param tab
         *            the tab
         * @return the shortcut image
         */
        private Bitmap getShortCutImage(Tab tab)
        {
            // A soft reference cleared by the garbage collector leaves a stale entry, which is
            // removed; returning null makes getView start a new screenshot.
            if (mCache.containsKey(tab))
            {
                SoftReference<Bitmap> bitmapRef = mCache.get(tab);
                if (bitmapRef.get() != null)
                {
                    return bitmapRef.get();
                }
                else
                {
                    mCache.remove(tab);
                }
            }
            return null;
        }
    }

    public void onProgressChanged(Tab tab, int progress)
    {

    }

    public void onTitleChanged(Tab tab, String title)
    {
        // Null until showTabList has built the adapter, and titles can change before the window is
        // first shown.
        if (mTabAdapter != null)
        {
            mTabAdapter.notifyDataSetChanged();
        }
    }

    public void onUrlChanged(Tab tab, String url)
    {

    }

    public void onPageFinished(Tab tab, String url)
    {

    }

    public void onPageStarted(Tab tab, String url)
    {

    }
    
    public void onTitleChanged(TabManager tabManager, String title)
    {

    }

    public void onUrlChanged(TabManager tabManager, String url)
    {

    }

    public void onProgressChanged(TabManager tabManager, int progress)
    {

    }

    public void onCurrentTabLoadFinished(TabManager tabManager, Tab tab)
    {

    }

    public void onTabChanged(TabManager tabManager, Tab currentTab)
    {

    }

    public void onCurrentTabLoadStart(TabManager tabManager, String url)
    {

    }

    public void onCurrentTabBackForwardChanged(TabManager tabManager)
    {

    }

    public void onReceiveFavIcon(TabManager tabManager, BitmapDrawable favicon)
    {

    }

    public void onPictureChanged(Tab tab, Picture newPictureOrNull)
    {
        // The old thumbnail is always dropped. A new one is made at once only while showing;
        // otherwise the next getView misses the cache and starts one.
        removeCache(tab);
        if (isShowing() && newPictureOrNull != null)
        {
            new MakeScreenShotTask(tab).execute(newPictureOrNull);
        }
        else if (isShowing() && newPictureOrNull == null)
        {
            new MakeScreenShotTask(tab).execute();
        }
    }

    /**
     * A tab without a thumbnail does nothing. Only the map entry is dropped.
     */
    private void removeCache(Tab tab)
    {
        SoftReference<Bitmap> t = mCache.get(tab);
        if (t != null)
        {
            mCache.remove(tab);
            Bitmap tmp = t.get();
            if (tmp != null && !tmp.isRecycled())
            {
            }
        }
    }

    private void removeAllCache()
    {
        // Iterate over a copy, removeCache modifies the map
        Set<Tab> set = new HashSet<Tab>(mCache.keySet());
        Iterator<Tab> it = set.iterator();
        while (it.hasNext())
        {
            removeCache(it.next());
        }
    }

    /**
     * The Class "MakeScreenShotTask" extends "AsyncTask<Picture, Void,
     * Bitmap>".
     */
    private class MakeScreenShotTask extends AsyncTask<Picture, Void, Bitmap>
    {

        /** The m tab. */
        Tab mTab;

        /**
         * Runs once per execute: the Picture, if given, is scaled in the background, and the
         * main-thread part stores the result for this tab.
         */
        public MakeScreenShotTask(Tab theTab)
        {
            mTab = theTab;
        }

        /*
         * (non-Javadoc)
         * @see android.os.AsyncTask#doInBackground(Params[])
         */

        protected Bitmap doInBackground(Picture... params)
        {
            Bitmap bitmap = null;
            initialDefaultSizeIfNeed(mTab);
            View v = mTab.getView();
            Picture p = null;
            // Called with no arguments when the tab has no visible WebView, so params may be
            // empty.
            if (params.length > 0)
            {
                p = params[0];
            }
            // Produces a bitmap only for a WebView tab with a Picture; any other case returns null
            // and is handled in onPostExecute.
            if (v instanceof WebView && p != null)
            {
                bitmap = getShotCutFromPicture(p);
            }
            return bitmap;
        }

        /*
         * (non-Javadoc)
         * @see android.os.AsyncTask#onPostExecute(Result)
         */

        protected void onPostExecute(Bitmap result)
        {
            super.onPostExecute(result);
            // Runs on the main thread. A tab closed while the task ran is no longer in the list
            // (index -1) and its result is discarded.
            int index = mTabManager.getTabs().indexOf(
                    mTab);
            if (index >= 0)
            {
                removeCache(mTab);
                View v = mTab.getView();

                if (result == null)
                {
                    // Fallback scale is thumbnail width over view width: 201 / 720 ≈ 0.28.
                    float factor = (float) defaultSizeWidth
                            / v.getWidth();
                    result = makeViewShortCut(v, factor);
                }

                // The notify rebinds items; this tab now hits the cache, so no new task starts for
                // it.
                mCache.put(mTab, new SoftReference<Bitmap>(result));
                mTabAdapter.notifyDataSetChanged();
            }
            // Drops the tab reference so the finished task no longer keeps it reachable.
            mTab = null;

        }

    }

    /**
     * This method is used to make viewShortCut.
     * @param view
     *            the view
     * @param factor
     *            the factor
     * @return the bitmap
     */
    private Bitmap makeViewShortCut(View view, float factor)
    {
        // The output is the view size times factor, truncated: a 720×1100 view at 0.25 gives a
        // 180×275 bitmap.
        int width = (int) (view.getWidth() * factor);
        int height = (int) (view.getHeight() * factor);
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The scale is set before drawing, so the view draws in its own full-size coordinates and
        // lands shrunk; the white fill shows through any transparent parts.
        canvas.scale(factor, factor);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Gets the shot cut from picture.
     * @param picture
     *            the picture
     * @return the shot cut from picture
     */
    private Bitmap getShotCutFromPicture(Picture picture)
    {
        Bitmap bitmap = null;
        if (picture == null)
        {
            return bitmap;
        }
        float factor = calculateFactor(picture);
        // The bitmap is always the fixed thumbnail size. The picture is scaled by width only and
        // anything below is cut off: a 980 px wide page into 201 px gives a factor ≈ 0.205, so
        // only about the top 980 px of a 3000 px tall page appear.
        bitmap = Bitmap.createBitmap(defaultSizeWidth,
                defaultSizeHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(factor, factor);
        picture.draw(canvas);

        return bitmap;
    }

    /**
     * this method is used to get the factor of the shortcut icon.
     * @param p
     *            the pure pictiure
     * @return the factor
     */
    private float calculateFactor(Picture p)
    {
        return (float) (defaultSizeWidth) / p.getWidth();
    }

    public void onNewTabCreated(TabManager manager, Tab newTab)
    {
        // Menu state is 5 × (tab count + 1); with 2 tabs in the list that is 15.
        JKMenuItem.setMenuStates(BrowserConstants.Menu.MENU_MULTI_WIN,
                5 * (manager.getTabs().size() + 1));
        // Makes this window receive onTitleChanged and onPictureChanged for the new tab.
        newTab.registStatusObserver(this);
    }

    public void onTabWillClose(TabManager manager, Tab theClosedTab)
    {
        removeCache(theClosedTab);
        // The "- 1 + 1" cancels out, so the state is 5 × current list size: 3 tabs before closing
        // gives 15.
        JKMenuItem.setMenuStates(BrowserConstants.Menu.MENU_MULTI_WIN,
                5 * (manager.getTabs().size() - 1 + 1));
        theClosedTab.unregistStatusObserver(this);
    }

    /**
     * Description Method 'initialDefaultSizeIfNeed'.
     * 
     * @param tab
     *            void
     */
    void initialDefaultSizeIfNeed(Tab tab)
    {
        // Runs once per process because the sizes are static. Height keeps the first tab view's
        // aspect ratio: screen width 720 gives width 201, and a 720×1100 view gives factor ≈ 1.528
        // and height 307.
        if (defaultSizeHeight == 1)
        {
            View v = tab.getView();
            float factor = (float) (v.getHeight()) / v.getWidth();
            defaultSizeWidth = (int) (MetricsUtils
                    .getScreenWidth(mContext) * ICON_WIDTH_FACTOR_OF_SCREEN_WIDTH);
            defaultSizeHeight = (int) (defaultSizeWidth * factor);
        }
       
    }
    
    public void setMaxHeight(int top)
    {
        height = top;
    }

    public void onWebIconChanged(TabManager tabManager, BitmapDrawable icon)
    {

    }

    public void onWebIconChanged(Tab tab, BitmapDrawable icon)
    {
    }
    /**
     * The framed panel inside the full-screen layout; assigned in showTabList and moved by the
     * positioning timer.
     */
    private View container;
    /**
     * Pixels by which the container overlaps the menu pane's edge.
     */
    private static int OFFSET = 20;
}
