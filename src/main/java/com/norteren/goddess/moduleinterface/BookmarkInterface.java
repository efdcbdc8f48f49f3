package com.norteren.goddess.moduleinterface;

import android.graphics.Bitmap;

/**
 * Callback that stores a new bookmark from a page's title, URL and favicon.
 */
public interface BookmarkInterface {
    /**
     * create a new bookmark.
     * @param title
     * @param url
     * @param favicon
     */
	public void onCreateBookmark(String title, String url, Bitmap favicon);
}
