/*
 * Gives web views in tests a real size: Robolectric calls this shadow's setFrame in place of
 * WebView's, and it runs View's own setFrame on the real object, so the bounds the layout computes
 * are stored.
 */
package com.norteren.goddess;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.view.View;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host part: a web view hands its frame to its renderer, which Robolectric lacks, so a web view
 * would keep a zero size. This one takes the frame its layout gives it, as on a phone. Set for
 * every test in robolectric.properties.
 */
@Implements(WebView.class)
public class ShadowSizedWebView extends ShadowWebView {
	@RealObject
	private WebView mWebView;

	@Implementation
	protected boolean setFrame(int left, int top, int right, int bottom) {
		// @Direct calls View.setFrame itself, skipping both WebView's override and this shadow, so
		// the call cannot loop back here.
		return reflector(ViewReflector.class, mWebView).setFrame(left, top, right, bottom);
	}

	@ForType(View.class)
	interface ViewReflector {
		@Direct
		boolean setFrame(int left, int top, int right, int bottom);
	}
}
