/*
 * A plain View with only the two standard constructors; it adds no drawing, measuring or state of
 * its own.
 */
package com.norteren.goddess.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The page indicator of FrontPageView's pager.
 */
public class PageIndicator extends View {
	public PageIndicator(Context context) {
		super(context);
	}

	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
