/*
 * Declares callbacks for sharing plain text, a bitmap with text, or a titled web address.
 */
package com.norteren.goddess.moduleinterface;

import android.graphics.Bitmap;

public interface ShareInterface {
	public void onShareText(String title) ;
	public void onShareBitmap(Bitmap share, String text) ;
	public void onShareWebSite(String title, String url);
}
