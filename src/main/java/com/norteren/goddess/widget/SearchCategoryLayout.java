/*
 * Shows one category tab: a text label inside a clickable container that switches background and
 * text color when selected. On a click it posts a message with its type code to the handler given
 * to setOnClickHandler. The type code both picks the label from a string array and identifies the
 * tab in that message.
 */
package com.norteren.goddess.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norteren.goddess.JKSearchActivity;
import com.norteren.goddess.R;

public class SearchCategoryLayout extends LinearLayout{
	Handler mHandler_Clicked;
	View mView;
	TextView mTextView;
	boolean	mSelected;
	int mType;
	/**
	 * Static, so all instances share it, and it keeps the Resources of the first context that
	 * built one; both setType methods read their labels from it.
	 */
	private static Resources mResources = null;
	private int mTextColor_focused;
	private int mTextColor_normal;
	private Drawable mSearchCategoryLayoutFocused;
	private Drawable mSearchCategoryLayoutNormal;
	OnClickListener onClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// With no handler set, clicks are ignored.
			if(mHandler_Clicked != null){
				// Notify the handler which category was clicked
				Message msg = new Message();
		        msg.what = JKSearchActivity.MSG_CATEGORY_SEL;
		        // arg1 carries the code last passed to a setType method, or 0 if neither was
		        // called.
		        msg.arg1 = mType;
		        mHandler_Clicked.sendMessage(msg);
			}
		}
	};
	
	public SearchCategoryLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.jk_search_category, this, true);
		initialIDs();
		if(mResources == null){
			mResources = context.getResources();
		}
		// initialIDs must run first so that mView is found before the listener is attached to it.
		mView.setOnClickListener(onClickListener);
		// The selected and normal looks are loaded once here; setType(int, String) replaces all
		// four.
		mSearchCategoryLayoutFocused = getResources().getDrawable(R.drawable.jk_actionbar_bg);
		mSearchCategoryLayoutNormal = getResources().getDrawable(R.drawable.jk_scl__normal);
		mTextColor_focused = getResources().getColor(R.color.jk_grid_title_text_color_focused);
		mTextColor_normal = getResources().getColor(R.color.jk_grid_title_text_color_normal);
	}
	
	private void initialIDs(){
		mTextView = (TextView)findViewById(R.id.textView_searchCategory);
		mTextView.setTextColor(getResources().getColor(R.color.jk_grid_title_text_color_normal));
		mView = findViewById(R.id.relativeLayout_searchCategory);
	}
	
	@Override
	public void setSelected(boolean sel){
		mSelected = sel;
		if(sel){
			mView.setBackgroundDrawable(mSearchCategoryLayoutFocused);
			mTextView.setTextColor(mTextColor_focused);
		}else{
			mView.setBackgroundDrawable(mSearchCategoryLayoutNormal);
			mTextView.setTextColor(mTextColor_normal);
		}
	}
	
	public int getType(){
		return mType;
	}
	
	/**
	 * type indexes the search_categories array directly, so it must lie inside that array or the
	 * lookup throws.
	 */
	public void setType(int type){
		mType = type;
		mTextView.setText(mResources.getStringArray(R.array.search_categories)[type]);
	}
	
	/**
	 * Both backgrounds become the same transparent drawable, so in this mode selection changes
	 * only the text color. The label comes from quickstart_categories, and the normal color is
	 * applied at once.
	 */
	public void setType(int type, String str){
		mSearchCategoryLayoutFocused = getResources().getDrawable(R.drawable.transparent_drawable);
		mSearchCategoryLayoutNormal = mSearchCategoryLayoutFocused;
		mTextColor_focused = getResources().getColor(R.color.user_light_blue);
		mTextColor_normal =  getResources().getColor(R.color.user_light_black);
		mType = type;
		mTextView.setText(mResources.getStringArray(R.array.quickstart_categories)[type]);
		mTextView.setTextSize(20);
		mTextView.setTextColor(mTextColor_normal);
	}
	
	public void setOnClickHandler(Handler handler){
		mHandler_Clicked = handler;
	}
}
