/*
 * Subclasses WebView with only two constructors, one for creation in code and one for layout
 * inflation with attributes.
 */
package com.norteren.goddess.core;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The browser's web view; each tab holds one.
 */
public class JKWebView extends WebView {

	public JKWebView(Context context) {
		super(context);
	}

	public JKWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
