/*
 * Shows a list of text items in a PopupWindow and reports the tapped position to a listener. The
 * three constructors take the items as strings, as string resource ids, or as one string-array
 * resource. Each show call builds a fresh layout, adapter and PopupWindow. Tapping an item calls
 * the listener and then dismisses the window. show(View) drops below the anchor, or is shifted up
 * when the anchor is low on screen; show() centres over the activity.
 */
package com.norteren.goddess.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norteren.goddess.R;

public class QuickMenuView
{

    /**
     * Replaced on every show; the click handlers dismiss whichever window is current.
     */
    private PopupWindow mPopupWindow;

    private Context mContext;
    /**
     * Can be null when the int[] constructor gets null; the adapter then reports zero items.
     */
    private String mItems[];

    private OnQuickMenuItemClickListener mListener;

    public QuickMenuView(Context context, String[] items,
            OnQuickMenuItemClickListener listener)
    {
        mContext = context;
        mListener = listener;
        mItems = items;
    }

    public QuickMenuView(Context context, int[] items,
            OnQuickMenuItemClickListener listener)
    {
        mContext = context;
        mListener = listener;
        // Each resource id is resolved to its text once, in order; a null array leaves mItems
        // null.
        if (items != null)
        {
            mItems = new String[items.length];
            for (int i = 0; i < items.length; i++)
            {
                mItems[i] = context.getString(items[i]);
            }
        }
    }

    public QuickMenuView(Context context, int str,
            OnQuickMenuItemClickListener listener)
    {
        mContext = context;
        mListener = listener;
        mItems = context.getResources().getStringArray(str);
    }

    public void show(View parent)
    {
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        View layout = inflater.inflate(R.layout.popup_window, null);

        ListView lv = (ListView) layout.findViewById(R.id.lv_popup);
        QuickMenuAdapter adapter = new QuickMenuAdapter();
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
                if (mListener != null)
                {
                    mListener.onQuickMenuItemClick(position);
                }
                if (mPopupWindow != null && mPopupWindow.isShowing())
                    mPopupWindow.dismiss();
            }
        });
        // 创建一个PopuWidow对象
        mPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // An empty background, together with the focusable flag passed above, lets the popup close
        // on outside touches and the back key.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        // An anchor more than 500 px down the screen moves the list up by 80 px per item: 4 items
        // give a y offset of -320.
        if (location[1] > 500)
        {
            mPopupWindow.showAsDropDown(parent, 0, (mItems == null ? 0 : mItems.length) * (-80));
        }
        else
        {
            mPopupWindow.showAsDropDown(parent, 0, 0);
        }
    }

    public void show()
    {
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        View layout = inflater.inflate(R.layout.popup_window, null);

        ListView lv = (ListView) layout.findViewById(R.id.lv_popup);
        QuickMenuAdapter adapter = new QuickMenuAdapter();
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
                if (mListener != null)
                {
                    mListener.onQuickMenuItemClick(position);
                }
                if (mPopupWindow != null && mPopupWindow.isShowing())
                    mPopupWindow.dismiss();
            }
        });
        // 创建一个PopuWidow对象
        mPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Centred on the activity's decor view, so mContext must be an Activity.
        mPopupWindow.showAtLocation(((Activity)mContext).getWindow().getDecorView(), Gravity.CENTER, 0 , 0);
    }
    class QuickMenuAdapter extends BaseAdapter
    {

        public QuickMenuAdapter()
        {
        }

        public int getCount()
        {
            return mItems == null ? 0 : mItems.length;
        }

        public Object getItem(int position)
        {
            // Returns the position, not the text; callers get only positions through the listener.
            return position;
        }

        public long getItemId(int position)
        {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            TextView textView;
            // Recycled rows are reused only when they are TextViews, and all styling is reapplied
            // on each bind.
            if (convertView != null && convertView instanceof TextView)
            {
                textView = (TextView) convertView;
            }
            else
            {
                textView = new TextView(mContext);
            }
            textView.setBackgroundResource(R.drawable.list_selector_black);
            textView.setTextColor(Color.WHITE);
            // The single-argument setTextSize uses sp units, so rows scale with the user's font
            // size.
            textView.setTextSize(22);
            textView.setPadding(20, 13, 13, 13);
            textView.setText(mItems[position]);
            return textView;
        }

    }

    /**
     * The position passed is the tapped row's index into the item array.
     */
    public interface OnQuickMenuItemClickListener
    {
        public void onQuickMenuItemClick(int position);
    }
}
