package com.norteren.goddess.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.norteren.goddess.R;

public class SearchTopBarLayout extends ActionBarLayout{
	public SearchTopBarLayout(Context context) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.jk_search_topbar_2, this);
	}
	
	/**
	 * Both constructors inflate the same layout into this view; this one keeps the XML attributes.
	 */
	public SearchTopBarLayout(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.jk_search_topbar_2, this);
	}
}
