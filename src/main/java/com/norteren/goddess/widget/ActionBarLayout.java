/*
 * Custom horizontal action bar with a home icon, an editable title and up to three icon buttons,
 * plus popup lists for extra items, title choices and home items. setActionItems shows the first
 * three JKMenuItems as buttons and leaves the rest to a more-list that starts at index 3. The
 * title list opens only when setTitleItems gave two or more titles. Taps on the bar go through one
 * shared OnClickListener, and taps on popup rows go through an ItemClickListener per popup; both
 * report to the ActionBarListener.
 */
package com.norteren.goddess.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norteren.goddess.R;
import com.norteren.goddess.manager.JKMenuItem;
import com.norteren.goddess.utils.BrowserConstants;

import java.util.ArrayList;
import java.util.List;

public class ActionBarLayout extends LinearLayout {
    /**
     * Number of items shown as buttons, set to 3 in the constructor to match the fixed offset 3
     * used by MoreActionAdapter and ItemClickListener.
     */
    private int mMaxItemsCount;
    /**
     * All items from the last setActionItems call; entries from index 3 on fill the more-list.
     */
    private List<JKMenuItem> mMoreItems = new ArrayList<JKMenuItem>();
    private List<JKMenuItem> mHomeItems = new ArrayList<JKMenuItem>();
    private ImageView mHomeView; 
    private EditText mTitleView;
    private String[] mTitles;
    private Drawable mDividerDrawable;
    private int mDividerWidth;
    private PopupWindow mPopupWindow;
    private int currentTitleIndex = 0;

    private ActionBarListener mActionListener;
    public static final int ACTIONITEMENABLE = 1;
    public static final int ACTIONITEMDISABLE = 2;

    /**
     * Popup kinds for showWindowList, MoreActionAdapter and ItemClickListener: title choices,
     * overflow items and home items.
     */
    public static final int HITTEXTADAPTER = 1;
    public static final int HITMOREADAPTER = 2;
    public static final int HITHOMEADAPTER = 3;
    /**
     * Item reported to the listener, with position -1, when the home icon is tapped.
     */
    private JKMenuItem mHomeItem;

    public List<JKMenuItem> getHomeItems() {
        return mHomeItems;
    }

    /**
     * Replaces the list without changing the home icon's background, unlike setHomeList.
     */
    public void setHomeItems(List<JKMenuItem> mHomeItems) {
        this.mHomeItems = mHomeItems;
    }

    public void setActionBarListener(ActionBarListener mActionListener) {
        this.mActionListener = mActionListener;
    }

    /**
     * Only this constructor inflates the layout. The other two leave mHomeView and mTitleView
     * null, so none of the setters work on them.
     */
    public ActionBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources res = context.getResources();
        mDividerDrawable = res
                .getDrawable(R.drawable.jk_actionbar_divider);
        mMaxItemsCount = 3;
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.jk_actionbar_layout, this);
        mHomeView = (ImageView) findViewById(R.id.df_actionbar_home);
        mTitleView = (EditText) findViewById(R.id.df_aciton_title);
        mHomeView.setImageDrawable(res.getDrawable(R.drawable.jk_actionbar_icon));
        mHomeView.setBackgroundDrawable(res.getDrawable(R.drawable.jk_menu_item_bg));
        mHomeView.setOnClickListener(mOnClickListener);
        mTitleView.setOnClickListener(mOnClickListener);
        mHomeItem = JKMenuItem.getMenuItem(BrowserConstants.ACTIONBAR_HOME);
        // Replaces the icon set a few lines above with the back icon.
        setHomeIcon(res.getDrawable(R.drawable.jk_actionbar_back));
        setBackgroundDrawable(res.getDrawable(R.drawable.jk_actionbar_bg));
    }

    public ActionBarLayout(Context context) {
        super(context);
    }

    /**
     * For subclasses that inflate a layout of their own but keep the XML attributes.
     */
    protected ActionBarLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** actionbar 事件监听器 **/
    public static interface ActionBarListener {
        void onMenuClicked(JKMenuItem item, int pos);

        void onMoreTitleClicked(int position);
    }

    private OnClickListener mOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Item buttons carry their JKMenuItem as tag, set in setActionItems.
            Object obj = v.getTag();
            // The home icon notifies the listener first and then opens the home list when it has
            // entries.
            if(v == mHomeView){
                if (ActionBarLayout.this.mActionListener != null) {
                    mActionListener.onMenuClicked(mHomeItem, -1);
                }
                if(mHomeItems != null && mHomeItems.size() > 0){
                    showHomeList();
                }
            }else if ( v== mTitleView){
                // showWindowList returns at once here unless at least two titles were set.
                showWindowList(HITTEXTADAPTER, mTitleView);
            }else if ( obj instanceof JKMenuItem) {
                JKMenuItem item = (JKMenuItem) obj;
                // 199: "more" menu item, shows the overflow list
                if (item.id == BrowserConstants.ACTIONBAR_MORE) {
                    // The overflow popup hangs below the last child of the bar.
                    showWindowList(HITMOREADAPTER, getChildAt(getChildCount() - 1));
                    return;
                }
                if (mActionListener != null) {
                    mActionListener.onMenuClicked(item, -1);
                }
            }
        }

    };

    /**
     * A non-empty list also gives the home icon its list background; a null or empty list leaves
     * the background as it was.
     */
    public void setHomeList(List<JKMenuItem> homeList){
        mHomeItems = homeList;
        if(homeList != null && homeList.size() > 0){
            mHomeView.setBackgroundResource(R.drawable.jk_actionbar_home_bg);
            mHomeView.invalidate();
        }
    }

    /**
     * mHomeItems must not be null here; an empty list opens nothing.
     */
    public void showHomeList(){
        if(mHomeItems.size() > 0){
            showWindowList(HITHOMEADAPTER, mHomeView); 
        } 
    }

    public void setHomeIcon(Drawable drawable){
        mHomeView.setImageDrawable(drawable);
    }

    /**
     * 设置搜索引擎的标题部分
     * 
     * @param titles
     */
    public void setTitleItems(String[] titles) {
        // Keeps the caller's array, so setTitleIndexContent writes into it; titles needs at least
        // one entry, and more than one gives the title the selector background.
        this.mTitles = titles;
        mTitleView.setText(titles[0]);
        if(titles.length > 1){
            mTitleView.setBackgroundResource(R.drawable.jk_searchengine_bg);
        }
    }

    /**
     * Out-of-range indexes are ignored, and the visible text changes only when index equals
     * currentTitleIndex.
     */
    public void setTitleIndexContent(int index, String title){
        if(index >= 0 && index < mTitles.length){
            mTitles[index] = title;
            if(currentTitleIndex == index){
                mTitleView.setText(title);
            }
        }
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    public ImageView getHomeView(){
        return mHomeView;
    }

    /**
     * Adds an empty view with weight 1 and a 10 px left margin, so it takes the free width in the
     * bar.
     */
    public void setActionNullItem() {
        View view = new View(getContext());
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1);
        lp.setMargins(10, 0, 0, 0);
        addView(view, lp);
    }

    /**
     * 设置首页控件内容
     * 
     * @param mItems
     */
    public void setActionItems(List<JKMenuItem> mItems) {
        // Removes every child after the first before rebuilding, but only when the last call left
        // items; e.g. with 5 children the loop removes index 1 four times.
        if (mMoreItems.size() > 0) {
            int startPos = 0;
            int targetPos = 1;
            int childCount = getChildCount();
            for (int i = startPos + 1; i < childCount; i++) {
                removeViewAt(targetPos);
            }
        }
        // A new list, so the caller's list from the last call is not emptied.
        mMoreItems = new ArrayList<JKMenuItem>();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Buttons are square: their width equals the action bar height dimension.
        int width = (int) getResources().getDimension(R.dimen.actionbar_height);
        int size = mItems.size();
        // e.g. 5 items give 3 buttons and 2 more-list rows.
        int targetCount = size >= mMaxItemsCount ? mMaxItemsCount : size;// 显示控件个数
        // The caller's list itself is kept, so later changes to it show up in the more-list.
        mMoreItems = mItems;
        int start = 0;
        for (int i = start; i < targetCount; i++) {
            ImageView v = new ImageView(getContext());
            int dividerWidth = mDividerWidth > 0 ? mDividerWidth : mDividerDrawable.getIntrinsicWidth();
            LayoutParams lp = new LayoutParams(dividerWidth,LayoutParams.MATCH_PARENT);
            v.setLayoutParams(lp);
            v.setBackgroundDrawable(mDividerDrawable);

            JKMenuItem item = mItems.get(i);
            ImageView itemView = (ImageView) inflater.inflate(R.layout.jk_actionbar_iconitem_layout, ActionBarLayout.this,
                    false);
            itemView.setBackgroundDrawable(getResources().getDrawable(R.drawable.jk_menu_item_bg));
            itemView.setImageDrawable(item.mDrawable);
            // Links the two both ways: the item records its button in mView, and the button holds
            // the item as its tag.
            item.mView = itemView;
            itemView.setTag(item);
            itemView.setOnClickListener(mOnClickListener);
            LayoutParams itemParams = new LayoutParams(width, LayoutParams.MATCH_PARENT);
            addView(itemView,itemParams);
        }
    }

    /**
     * 显示弹出列表
     */
    public void showWindowList(final int type, View m) {
        // A title popup needs two or more titles, since one leaves nothing to choose.
        if(type == HITTEXTADAPTER && (mTitles == null || mTitles.length < 2)){
            return;
        }
        ListView listView = new ListView(getContext());
        listView.setAdapter(new MoreActionAdapter(getContext(), type));
        listView.setOnItemClickListener(new ItemClickListener(type));
        listView.setDivider(null);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setBackgroundColor(Color.TRANSPARENT);

        // The title popup matches the title view's current width; the other popups use
        // actionbar_sublist_width.
        int width = mTitleView.getWidth();
        if(type != HITTEXTADAPTER){
            width = (int) getContext().getResources().getDimension(R.dimen.actionbar_sublist_width);
        }

        // mPopupWindow holds only the latest popup, which ItemClickListener checks and closes.
        mPopupWindow = new PopupWindow(listView, width, LayoutParams.WRAP_CONTENT, false);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setFocusable(true);
        mPopupWindow.showAsDropDown(m, 0, 0);
    }

    /**
     * 设置按钮的状态
     * 
     * @param id
     * @param state
     */
    public void setItemStates(int id, int state) {
        // Only the first item with the given id changes, searched over buttons and more-list items
        // alike; an unknown id changes nothing.
        for (JKMenuItem ms : mMoreItems) {
            if (ms.id == id) {
                ms.setStates(state, false);
                break;
            }
        }
    }

    /**
     * 设置标题索引
     * 
     * @param index
     */
    public void setTitleIndex(int index) {
        // Indexes at or past the title count are ignored.
        if (index < mTitles.length) {
            mTitleView.setText(mTitles[index]);
        }
    }

    /**
     * 设置标题
     * 
     * @param title
     */
    public void setActionBarTitle(String title) {
        mTitleView.setText(title);
    }

    /**
     * 设置
     * 
     * @param mDrawable
     */
    public void setActionBarHome(Drawable mDrawable) {
        mHomeView.setImageDrawable(mDrawable);
    }

    /**
     * Serves one of three lists, chosen by type: titles, home items, or mMoreItems from index 3
     * on.
     */
    public class MoreActionAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private int type;

        public MoreActionAdapter(Context mContext, int type) {
            mInflater = LayoutInflater.from(mContext);
            this.type = type;
        }

        @Override
        public int getCount() {
            // e.g. 5 action items give 5 - 3 = 2 more-list rows.
            return type == HITTEXTADAPTER ? mTitles.length : ( type == HITHOMEADAPTER ? mHomeItems.size() : mMoreItems.size() - 3);
        }

        @Override
        public Object getItem(int position) {
            return type == HITTEXTADAPTER ? mTitles[position] : ( type== HITHOMEADAPTER ? mHomeItems.get(position) : mMoreItems.get(position + 3));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            // Item rows take taps only in STATE_ENABLE; title rows always do.
            if (type != HITTEXTADAPTER) {
                JKMenuItem item = (JKMenuItem) getItem(position);
                return item.mStates == JKMenuItem.STATE_ENABLE;
            } else {
                return true;
            }

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView v;
            // Each row view is inflated anew, and convertView is not reused.
            if (type == HITMOREADAPTER) {
                JKMenuItem item = mMoreItems.get(position + 3);
                v = (TextView) mInflater.inflate(R.layout.jk_actionbar_sublist_text_layout, null);
                v.setText(item.mText);
                // More-list rows show only text; home rows add the item's drawable on the left at
                // its own size.
                v.setCompoundDrawables(null, null, null, null);
            } else if(type == HITHOMEADAPTER){
                JKMenuItem item = mHomeItems.get(position);
                v = (TextView) mInflater.inflate(R.layout.jk_actionbar_sublist_text_layout, null);
                v.setText(item.mText);
                if(item.mDrawable != null){
                    item.mDrawable.setBounds(0, 0, item.mDrawable.getIntrinsicWidth(), item.mDrawable.getIntrinsicHeight());
                    v.setCompoundDrawables(item.mDrawable, null, null, null);
                }
            } else{
                String title = mTitles[position];
                v = (TextView) mInflater.inflate(R.layout.jk_actionbar_sublist_text_layout, null);
                v.setText(title);
            }
            if (!isEnabled(position)) {
                v.setTextColor(Color.BLACK);
            } else {
                v.setTextColor(Color.BLACK);
            }
            return v;
        }

    }

    /**
     * Handles a tap on a popup row: it closes the popup, then reports the choice according to the
     * popup kind.
     */
    public class ItemClickListener implements AdapterView.OnItemClickListener {
        private int mShowType;

        public ItemClickListener(int mShowType) {
            this.mShowType = mShowType;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
            // With no listener the popup still closes, but the title text does not change either.
            if (mActionListener != null) {
                if (mShowType == HITTEXTADAPTER) {
                    mTitleView.setText(mTitles[position]);
                    mActionListener.onMoreTitleClicked(position);
                } else if (mShowType == HITMOREADAPTER) {
                    // Row positions map back to mMoreItems by adding 3, and that index is reported
                    // as pos; e.g. row 0 is item 3.
                    JKMenuItem item = mMoreItems.get(position + 3);
                    mActionListener.onMenuClicked(item, position + 3);
                } else if(mShowType == HITHOMEADAPTER){
                    JKMenuItem item = mHomeItems.get(position);
                    // A home item with a drawable replaces the home icon, so the bar shows the
                    // last chosen home item.
                    if(item.mDrawable != null){
                        mHomeView.setImageDrawable( mHomeItems.get(position).mDrawable);
                    }
                    mActionListener.onMenuClicked(item,  position);
                }
            }
        }
    }
}
