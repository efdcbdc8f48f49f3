/*
 * Resolves the application's resource ids against a second package's resources by mapping each id
 * to the resource with the same name there, caching each mapping. Every lookup method first calls
 * getId: a result of 0 means the package has no such resource, so the application's resources
 * answer with the original id; any other value is read from the package resources. init sets the
 * package name to null, so the package context falls back to the given context and getId hands
 * each id back unchanged. getInstance creates one instance per process, and rebuild reruns init on
 * it.
 */
package com.norteren.goddess.theme;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ThemeManager {
    private static ThemeManager mThemeManager = null;
    private Context mAppContext;
    private Context mPkgContext;
    private String mAppName;
    private String mPkgName;
    private android.content.res.Resources mAppResources;
    private android.content.res.Resources mPkgResources;

    /**
     * Caches application id to package id, including 0 for names the package lacks, so each name
     * lookup runs once per id.
     */
    private HashMap<Integer, Integer> mIdMap;

    private ThemeManager(Context context) {
        mIdMap = new HashMap<Integer, Integer>();
        init(context);
    }

    private void init(Context context) {
        mPkgName =null;

        try {
            // mPkgName was just set to null, so this test fails and the package context is the
            // given context itself.
            if (mPkgName != null)
                mPkgContext = context.createPackageContext(mPkgName, Context.CONTEXT_IGNORE_SECURITY);
            else
                mPkgContext = context;
        } catch (PackageManager.NameNotFoundException e) {
            // If the named package is missing, fall back to the application and clear the name so
            // getId maps nothing.
            mPkgContext = context;
            mPkgName = null;
        }

        // When the fallback applies, these are the same resources as the application's.
        mPkgResources = mPkgContext.getResources();
        mAppContext = context;
        mAppResources = mAppContext.getResources();
        // Compared with each package's sharedUserId in getAllInstalledTheme.
        mAppName = mAppContext.getPackageName();
    }

    public static ThemeManager getInstance(Context context) {
        if (mThemeManager == null) {
            synchronized (ThemeManager.class) {
                if (mThemeManager == null)
                    mThemeManager = new ThemeManager(context.getApplicationContext());
            }
        }

        return mThemeManager;
    }

    public static void rebuild() {
        if (mThemeManager != null) {
            synchronized (ThemeManager.class) {
                // Reinitialises with the stored application context while holding the class lock.
                mThemeManager.init(mThemeManager.mAppContext);
            }
        }
    }

    public List<PackageInfo> getAllInstalledTheme() {
        List<PackageInfo> themeList = new ArrayList<PackageInfo>();
        List<PackageInfo> pkgs = mAppContext.getPackageManager().getInstalledPackages(PackageManager.GET_META_DATA);

        int size = pkgs.size();
        for (int i = 0; i < size; i++) {
            PackageInfo info = pkgs.get(i);
            // A package counts when its sharedUserId equals this application's package name; a
            // package without one gives false, since equals(null) is false.
            if (mAppName.equals(info.sharedUserId))
                themeList.add(info);
        }

        return themeList;
    }

    public Drawable getDrawable(int resId) {
        int newId = getId(resId);
        Drawable drawable;

        try {
            if (newId == 0) {
                drawable = mAppResources.getDrawable(resId);
            } else {
                drawable = mPkgResources.getDrawable(newId);
            }
        } catch (OutOfMemoryError e) {
            drawable = null;
        }
        return drawable;
    }

    public int getDimension(int resId) {
        float dimension;

        int newId = getId(resId);

        if (newId == 0) {
            dimension = mAppResources.getDimension(resId);
        } else {
            dimension = mPkgResources.getDimension(newId);
        }

        // The cast truncates toward zero, e.g. 10.9 becomes 10.
        return (int) dimension;
    }

    public Bitmap getBitmap(int resId, BitmapFactory.Options opts) {
        Bitmap bitmap;

        int newId = getId(resId);

        if (newId == 0) {
            bitmap = BitmapFactory.decodeResource(mAppResources, resId, opts);
        } else {
            bitmap = BitmapFactory.decodeResource(mPkgResources, newId, opts);
        }

        return bitmap;
    }

    public int getColor(int colorId) {
        int newId = getId(colorId);
        return (newId == 0) ? mAppResources.getColor(colorId) : mPkgResources.getColor(newId);
    }

    public String getString(int resId) {
        int newId = getId(resId);
        return (newId == 0) ? mAppResources.getString(resId) : mPkgResources.getString(newId);
    }

    private int getId(int id) {
        int oldId;
        int newId = id;
        String resName;

        // With no package name the id comes back unchanged, not 0, so callers read mPkgResources
        // with the original id.
        if (mPkgName != null) {
            if (mIdMap.containsKey(id)) {
                newId = mIdMap.get(id);
            } else {
                oldId = id;
                resName = mAppResources.getResourceName(oldId);
                // Swaps the application package prefix of a name such as "a.b:drawable/icon" for
                // the theme package, giving "c.d:drawable/icon"; replaceAll treats the prefix as a
                // regex, so its dots match any character.
                resName = resName.replaceAll(mAppContext.getPackageName(), mPkgName);

                // A fully qualified name with a null type; getIdentifier returns 0 when the
                // package has no such resource, which makes callers fall back.
                newId = mPkgResources.getIdentifier(resName, null, mPkgName);

                // Misses are stored as 0 too, so they are not looked up again.
                mIdMap.put(oldId, newId);
            }
        }

        return newId;
    }
}
