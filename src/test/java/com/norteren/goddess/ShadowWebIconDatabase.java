/*
 * Replaces WebIconDatabase.getInstance with one that always returns the same do-nothing instance,
 * so code that opens, requests, retains, releases or clears page icons runs with no web view
 * provider behind it.
 */
package com.norteren.goddess;

import android.webkit.WebIconDatabase;
import android.webkit.WebIconDatabase.IconListener;
import android.content.ContentResolver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host part: Robolectric has no web view provider, so WebIconDatabase.getInstance() would throw.
 * This gives the icon database the platform's web view has had since Android 4.4, which keeps no
 * icons (its methods do nothing). Set for every test in robolectric.properties.
 */
@Implements(WebIconDatabase.class)
public class ShadowWebIconDatabase {
	/**
	 * Created once when the class loads and shared by every caller; each override ignores its
	 * arguments, so listeners passed in are never called.
	 */
	private static final WebIconDatabase INSTANCE = new WebIconDatabase() {
		@Override
		public void open(String path) {
		}

		@Override
		public void close() {
		}

		@Override
		public void removeAllIcons() {
		}

		@Override
		public void requestIconForPageUrl(String url, IconListener listener) {
		}

		@Override
		public void bulkRequestIconForPageUrl(ContentResolver cr, String where, IconListener listener) {
		}

		@Override
		public void retainIconForPageUrl(String url) {
		}

		@Override
		public void releaseIconForPageUrl(String url) {
		}
	};

	@Implementation
	protected static WebIconDatabase getInstance() {
		return INSTANCE;
	}
}
