/*
 * Shows a two-page swipeable toolbar whose pages are inflated once, filled with IconView buttons
 * bound to JKMenuItem entries, and served by ToolbarAdapter as fixed views. A click hands the
 * button's bound menu item to the OnItemClickListener, and an arrow image on each page switches to
 * the other page. As a TabManager listener it refreshes the back, forward and stop state through
 * JKMenuUpdateUtils on load start, load finish, tab change and back/forward change; its other tab
 * callbacks do nothing.
 */
package com.norteren.goddess.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norteren.goddess.R;
import com.norteren.goddess.manager.JKMenuItem;
import com.norteren.goddess.utils.BrowserConstants.Menu;
import com.norteren.goddess.utils.JKMenuUpdateUtils;
import com.norteren.goddess.webpage.Tab;
import com.norteren.goddess.webpage.TabManager;

public class Toolbar extends ViewPager implements TabManager.TabManagerListener {
    
    /**
     * The adapter's page count comes from mPages.length, so init must fill exactly this many
     * pages.
     */
    private static final int PAGE_COUNT = 2;
    private View[] mPages = new View[PAGE_COUNT];
    /**
     * Menu ids for the first page's icons, in the order they are added; mPage2ItemIds holds the
     * second page's.
     */
    private int[] mPage1ItemIds = {Menu.MENU_BACKWARD, Menu.MENU_FORWARD, Menu.MENU_HOME, Menu.MENU_MULTI_WIN, Menu.MENU_MORE};
    private int[] mPage2ItemIds = {Menu.MENU_VOICE_INPUT, Menu.MENU_GESTURE_INPUT};
    private OnItemClickListener mListener = null;
    /**
     * One click handler shared by all icons; it finds the menu item through the clicked view's
     * tag.
     */
    private MyItemClickListener mMyItemClickListener = new MyItemClickListener();
    
    public interface OnItemClickListener {
        void onItemClick(Toolbar parent, JKMenuItem menuItem);
    }
    
    private class MyItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // The tag is set by IconView.setMenuItem, so each view using this handler must be
                // bound that way.
                mListener.onItemClick(Toolbar.this,  (JKMenuItem) v.getTag());
            }
        }
        
    }
    
    public Toolbar(Context context) {
        super(context);
        init();
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }
    
    /**
     * Builds both pages, binds one IconView per menu id to each, and installs the adapter only
     * after both pages exist.
     */
    private void init() {
        
        LayoutInflater inflater = LayoutInflater.from(getContext());
        
        // Inflated without a parent, so the root's XML layout params are not applied; that is why
        // pager params filling the Toolbar are set by hand.
        RelativeLayout relativeLayout1 = (RelativeLayout) inflater.inflate(R.layout.jk_toolbar_page1_layout, null);
        LayoutParams lp1 = new LayoutParams();
        lp1.width = LayoutParams.MATCH_PARENT;
        lp1.height = LayoutParams.MATCH_PARENT;
        
        relativeLayout1.setLayoutParams(lp1);
        ImageView forwardImageView = (ImageView) relativeLayout1.findViewById(R.id.toolbar_next_index);
        forwardImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The arrow on the first page goes to page index 1.
                setCurrentItem(1);
            }
            
        });
        LinearLayout layout1 = (LinearLayout) relativeLayout1.findViewById(R.id.page1layout);
        for (int i=0; i<mPage1ItemIds.length; i++) {
            JKMenuItem menu = JKMenuItem.getMenuItem(mPage1ItemIds[i]);
            // Inflated against the row without attaching, so the icon layout's own params are
            // kept, then added explicitly.
            IconView view = (IconView) inflater.inflate(R.layout.jk_toolbar_icon_view, layout1, false);
            view.setBackgroundDrawable(getResources().getDrawable(R.drawable.toolbar_btn_bg));
            view.setOnClickListener(mMyItemClickListener);
            view.setMenuItem(menu);
            layout1.addView(view);
        }
        
        RelativeLayout relativeLayout2 = (RelativeLayout) inflater.inflate(R.layout.jk_toolbar_page2_layout, null);
        relativeLayout1.setLayoutParams(lp1);
        ImageView backImageView = (ImageView) relativeLayout2.findViewById(R.id.toolbar_pre_index);
        backImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setCurrentItem(0);
            }
            
        });
        
        LinearLayout layout2 = (LinearLayout) relativeLayout2.findViewById(R.id.page2layout);
        for (int i=0; i<mPage2ItemIds.length; i++) {
            JKMenuItem menu = JKMenuItem.getMenuItem(mPage2ItemIds[i]);
            IconView view = (IconView) inflater.inflate(R.layout.jk_toolbar_icon_view, layout2, false);
            view.setBackgroundDrawable(getResources().getDrawable(R.drawable.toolbar_btn_bg));
            view.setOnClickListener(mMyItemClickListener);
            view.setMenuItem(menu);
            layout2.addView(view);
        }
        
        // The array order sets the page indexes used by setCurrentItem and the adapter.
        mPages[0] = relativeLayout1;
        mPages[1] = relativeLayout2;
        
        setAdapter(new ToolbarAdapter());
    }
    
    /**
     * Image button bound to one JKMenuItem, which keeps a reference back to this view.
     */
    public static class IconView extends ImageView {
        
        private JKMenuItem mMenuItem;
        
        public IconView(Context context) {
            super(context);
        }
        
        public IconView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
        
        public IconView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }
        
        public void setMenuItem(JKMenuItem item) {
            mMenuItem = item;
            // The back-link lets the menu item update this view later.
            item.setView(this);
            setImageDrawable(item.mDrawable);
            setTag(item);
        }
        
        /**
         * Reports the bound menu item's id instead of the view's own, so it relies on setMenuItem
         * having run first.
         */
        @Override
        public int getId() {
            return mMenuItem.id;
        }
        
        /**
         * State changes go through the menu item rather than to the image directly.
         */
        public void setState(int state) {
            mMenuItem.setStates(state, true);
        }
        
    }
    
    /**
     * Serves the prebuilt pages: instantiateItem attaches the stored view and returns it as the
     * page key, so isViewFromObject is an identity test and destroyItem only detaches the view.
     */
    private class ToolbarAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mPages.length;
        }
        
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
        
        @Override
        public void destroyItem (ViewGroup container, int position, Object object) {
            container.removeView(mPages[position]);
        }
        
        @Override
        public Object instantiateItem (ViewGroup container, int position) {
            container.addView(mPages[position]);
            return mPages[position];
        }
        
    }
    
    
    @Override
    public void onTitleChanged(TabManager manager, String title) {
        
    }

    @Override
    public void onUrlChanged(TabManager manager, String url) {
        
    }

    @Override
    public void onProgressChanged(TabManager manager, int progress) {
        
    }

    @Override
    public void onCurrentTabLoadStart(TabManager manager, String url) {
        // While a page loads, the back button takes its stop state.
        JKMenuUpdateUtils.updateBackToStopState();
    }

    @Override
    public void onCurrentTabLoadFinished(TabManager manager, Tab tab) {
        // Undoes the stop state first, then sets back and forward from the tab that finished
        // loading.
        JKMenuUpdateUtils.updateBackFromStopState();
        
        JKMenuUpdateUtils.updateBackAndForward(tab);
    }

    @Override
    public void onTabChanged(TabManager manager, Tab currentTab) {
        JKMenuUpdateUtils.updateBackAndForward(currentTab);
    }

    @Override
    public void onCurrentTabBackForwardChanged(TabManager manager) {
        // Reads the current tab from the manager, since this callback carries no tab.
        JKMenuUpdateUtils.updateBackAndForward(manager.getCurrentTab());
    }

    @Override
    public void onReceiveFavIcon(TabManager manager, BitmapDrawable bitmap) {
        
    }

    @Override
    public void onNewTabCreated(TabManager manager, Tab newTab) {
        
    }

    @Override
    public void onTabWillClose(TabManager manager, Tab theClosedTab) {
        
    }

    @Override
    public void onWebIconChanged(TabManager manager, BitmapDrawable bitmap) {
        
    }
    
    
}
