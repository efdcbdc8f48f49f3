/*
 * Dims a drawable to half opacity (alpha 128) or restores it to full opacity (alpha 255).
 */
package com.norteren.goddess.utils;

import android.graphics.drawable.Drawable;

public class ImageUtils {

    public static final void makeMeDisable(Drawable drawable) {
        drawable.setAlpha(128);
    }

    public static final void makeMeEnable(Drawable drawable) {
    	drawable.setAlpha(255);
    }
}
