/*
 * Renders one suggestion row from a DetailedURL. setDetailedURL keeps the object for
 * getDetailedUrl and uses its type code to choose which text views to fill, which to hide and
 * which icon to show. Codes 3 and 5 fill the prefix row, and codes 1, 2 and 4 fill the title and
 * URL lines.
 */
package com.norteren.goddess.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norteren.goddess.R;
import com.norteren.goddess.model.DetailedURL;

public class SearchSuggestionItemLayout extends LinearLayout {
	ImageView mArrowImageView;
	ImageView imageView;
	TextView textView_title;
	TextView textView_url;
	TextView textView_Pre;
	TextView textView_Pre2;
	View view_Pre;
	DetailedURL detailedURL;
	public SearchSuggestionItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(
				R.layout.jk_search_suggestion_item, this, true);
		setBackgroundResource(R.drawable.list_selector);
		initialIDs();
	}
	
	private void initialIDs(){
		view_Pre = findViewById(R.id.layout_searchSuggestionItem_pre);
		imageView = (ImageView)findViewById(R.id.imageview_searchSuggestionItem);
		textView_title = (TextView)findViewById(R.id.textView_searchSuggestionItem_title);
		textView_url = (TextView)findViewById(R.id.textView_searchSuggestionItem_url);
		textView_Pre = (TextView)findViewById(R.id.textView_searchSuggestionItem_pre);
		textView_Pre2 = (TextView)findViewById(R.id.textView_searchSuggestionItem_pre2);
		mArrowImageView = (ImageView)findViewById(R.id.imageview_searchArrow);
	}
	
	/**
	 * setDetailedURL also sets the icon for codes 1 to 5, so this call must come after it for its
	 * drawable to stay.
	 */
	public void setImg(Drawable drawable){
		imageView.setImageDrawable(drawable);
	}
	
	public void setDetailedURL(DetailedURL durl){
		
		this.detailedURL = durl;
		// durl must not be null, since getType is called on it here.
		int type = durl.getType();
		
		// Views are only ever hidden here and never made visible again, so what a row shows also
		// depends on earlier calls on the same instance.
		switch (type) {
		case 1: // favorite
			view_Pre.setVisibility(GONE);
			textView_title.setText(durl.getTitle());
			textView_url.setText(durl.getUrl());
			imageView.setImageResource(R.drawable.search_suggestion_favorite);
			break;
		case 2: // history
			view_Pre.setVisibility(GONE);
			textView_title.setText(durl.getTitle());
			textView_url.setText(durl.getUrl());
			imageView.setImageResource(R.drawable.search_suggestion_history);
			break;
		case 3: // search engine
			textView_Pre.setText(getResources().getString(R.string.search));
			textView_Pre2.setText(durl.getTitle());
			imageView.setImageResource(R.drawable.search_suggestion_search_result);
			mArrowImageView.setVisibility(GONE);
			break;
		case 4: // plain URL
			view_Pre.setVisibility(GONE);
			textView_title.setText(durl.getTitle());
			// A null or empty URL hides the second line, leaving only the title.
			if (durl.getUrl()==null||durl.getUrl().length()==0) {
				textView_url.setVisibility(GONE);
			}else {
				textView_url.setText(durl.getUrl());
			}
			
			imageView.setImageResource(R.drawable.search_suggestion_normal);
			break;
		// Code 5 puts the URL, not the title, in the second prefix text.
		case 5: // word search
			textView_Pre2.setText(durl.getUrl());
			imageView.setImageResource(R.drawable.search_suggestion_normal);
			break;
		// Unknown codes change no view, though the object is still stored above.
		default:
			break;
		}
	}
	
	public DetailedURL getDetailedUrl(){
		return detailedURL;
	}
	
	
}
