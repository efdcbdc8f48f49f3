/*
 * Wraps the application's resources in one process-wide instance whose dimension, drawable, color
 * and string lookups are all forwarded to a ThemeManager, which chooses between the application's
 * resources and its package resources. The base class is built from the application's assets,
 * display metrics and configuration. Only the first call to getInstance builds the instance, so
 * later calls get the same object and their theme manager argument is ignored.
 */
package com.norteren.goddess.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class Resources extends android.content.res.Resources {
    private ThemeManager mThemeManager;
    /**
     * Set once by getInstance and never replaced.
     */
    private static Resources mResources = null;

    private Resources(android.content.res.Resources res, ThemeManager themeManager) {
        super(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration());
        mThemeManager = themeManager;
    }

    public static Resources getInstance(Context context, ThemeManager themeManager) {
        // The unlocked check skips the lock once the instance exists; the second check inside the
        // lock stops a thread that waited on the lock from building another one.
        if (mResources == null) {
            synchronized (Resources.class) {
                if (mResources == null) {
                    // Uses the application context's resources, so the instance does not depend on
                    // which context was passed first.
                    mResources = new Resources(context.getApplicationContext().getResources(), themeManager);
                }
            }
        }

        return mResources;
    }

    public float getDimension(int id) throws NotFoundException {
        // ThemeManager returns an int, so the dimension arrives already truncated, e.g. 12.7
        // becomes 12 and is widened back to 12.0f.
        return mThemeManager.getDimension(id);
    };

    public Drawable getDrawable(int id) throws NotFoundException {
        return mThemeManager.getDrawable(id);
    };

    public int getColor(int id) throws NotFoundException {
        return mThemeManager.getColor(id);
    };

    public String getString(int id) throws NotFoundException {
        return mThemeManager.getString(id);
    };
}
