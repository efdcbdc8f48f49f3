/*
 * Static helpers for the browser's entry activity. They add a home-screen shortcut once, guarded
 * by a stored preference flag, and set up Umeng analytics and update checks. They also pause web
 * timers and reload the page, map integers to WebSettings.TextSize, and inject a key event from a
 * background thread.
 */
package com.norteren.goddess.utils;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebSettings;

import com.norteren.goddess.JKLog;
import com.norteren.goddess.R;
import com.norteren.goddess.core.JKWebView;
import com.norteren.mobile.browser.controller.JKControllers;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.regex.PatternSyntaxException;

public class BrowserUtils {
    public static void addShotCutIfNotExist(Activity theAppEntrance) {
        Context context = theAppEntrance;
        // The preference flag is set below after the broadcast is sent, so later launches skip the
        // broadcast.
        boolean existSC = JKControllers.getSettingController().getDefaultPreference().shortcutExists();
        if (!existSC) {
            // add shortcut
            Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.ApplicationName));
            // Asks the launcher not to add a second copy of a shortcut with the same name.
            shortcut.putExtra("duplicate", false);
            Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
            // The shortcut launches the runtime class of the passed activity, so it reopens
            // whichever activity called this.
            shortcutIntent.setClassName(context, context.getClass().getName());
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(context,
                    R.drawable.icon);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
            context.sendBroadcast(shortcut);
            // The flag is set as soon as the broadcast is sent, because a broadcast returns no
            // result to tell whether the launcher added the icon.
            JKControllers.getSettingController().getDefaultPreference().setShortcutExists(true);
        }
    }

    public static void initUmengAgent(Activity ctx) {
        MobclickAgent.setDebugMode(false);
        MobclickAgent.onError(ctx);
    }

    public static void clearFlash(JKWebView webView) {
        if (webView != null) {
            // pauseTimers affects all web views in the process, and the timers stay paused here
            // even when the URL is null and nothing reloads.
            webView.pauseTimers();
            String url = webView.getUrl();
            if (url != null) {
                webView.loadUrl(url);
            }
        }
    }

    public static String StringFilter(String str) throws PatternSyntaxException {
        // Returns its argument unchanged and never throws, despite the declared exception.
        return str;
    }

    public static WebSettings.TextSize IntToTextSize(int i) {
        WebSettings.TextSize sel = WebSettings.TextSize.NORMAL;
        // Values 0 to 4 map from SMALLEST to LARGEST; any other value, e.g. -1 or 7, keeps NORMAL.
        switch (i) {

            case 0:
                sel = WebSettings.TextSize.SMALLEST;
                break;
            case 1:
                sel = WebSettings.TextSize.SMALLER;
                break;
            case 2:
                sel = WebSettings.TextSize.NORMAL;
                break;
            case 3:
                sel = WebSettings.TextSize.LARGER;
                break;
            case 4:
                sel = WebSettings.TextSize.LARGEST;
                break;

        }
        return sel;
    }

    public static void checkUpdate(Context ctx) {
        // Checks for updates on any network and shows the update prompt automatically.
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.setUpdateAutoPopup(true);
        UmengUpdateAgent.update(ctx);
    }

    public static void sendKeyDownUpSync(final int keyCode) {
        // Runs on a new thread because Instrumentation's sync key injection cannot be called from
        // the main thread; the caller gets no result, and failures are only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Instrumentation instrumentation = new Instrumentation();
                    instrumentation.sendKeyDownUpSync(keyCode);
                } catch (Exception e) {
                    JKLog.LOGE(e.toString());
                }
            }
        }).start();
    }
}
