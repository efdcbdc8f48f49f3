/*
 * Switches the page between night and normal display by overriding the current window's
 * brightness, and reads or changes the device-wide automatic brightness setting. The four-argument
 * setNightMode runs the steps in order: turn off automatic brightness if it was on, apply the
 * window brightness, save the night flag in the default preferences, and update the night mode
 * menu item's state and title. isNightModeOn reads back the same saved preference. A window
 * override affects only this activity's window, while the automatic brightness calls write the
 * global system setting.
 */
package com.norteren.goddess.utils;

import android.app.Activity;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import com.norteren.goddess.R;
import com.norteren.goddess.manager.JKMenuItem;
import com.norteren.mobile.browser.controller.JKControllers;

public class JKNightModeUtils {
    /**
     * 夜间模式默认亮度级别, 0-255
     */
    private static final int DEFAULT_NIGHT_MODE_LEVEL = 20;

    /**
     * 判断当前系统是否进入了自动调节亮度模式
     * 
     * @param activity
     *            上下文
     * @param isAutomaticBrightness
     *            读取失败时返回的默认值
     * @return 是否进入了自动调节亮度模式
     */
    public static boolean isAutoBrightness(Activity activity,
            boolean isAutomaticBrightness) {
        try {
            // The result is true only when the system mode equals automatic; a manual mode gives
            // false.
            isAutomaticBrightness = Settings.System.getInt(
                    activity.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Settings.SettingNotFoundException snfe) {
            snfe.printStackTrace();
        }
        // If the setting cannot be found, the caller's value is returned unchanged, so it acts as
        // the fallback.
        return isAutomaticBrightness;
    }

    /**
     * 设置屏幕自动调整亮度
     * 
     * @param activity
     *            上下文
     */
    public static void setAutoBrightness(Activity activity) {
        // 设置为自动调节屏幕亮度模式
        Settings.System.putInt(activity.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    }

    /**
     * 停止屏幕自动调整亮度，改为手动模式
     * 
     * @param activity
     *            上下文
     * @param automaticBrightness
     *            是否自动调整亮度
     */
    public static void stopAutoBrightness(Activity activity,
            boolean automaticBrightness) {
        // Changes the system setting only when the caller reports automatic mode; with false
        // nothing is written.
        if (automaticBrightness) {
            Settings.System.putInt(activity.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        }
    }

    /**
     * 判断网页是否进入了夜间模式。
     * 
     * @return 是否进入了夜间模式
     */
    public static boolean isNightModeOn() {
        // Reads the saved preference, not the window brightness, so it reflects the last value
        // stored by setNightMode.
        return JKControllers.getSettingController().getDefaultPreference()
                .isNightMode();
    }

    /**
     * 设置当前的网页为夜间／正常模式
     * 
     * @param activity
     *            调用该方法的Activity
     * @param nightModeOn
     *            是否设置为夜间模式
     * @param isAutomaticBrightness
     *            当前设备是否已经进入了屏幕亮度自动调节模式。
     */
    public static void setNightMode(final Activity activity,
            boolean nightModeOn, boolean isAutomaticBrightness) {
        // Automatic mode is switched off before the override is applied, using the caller's flag
        // rather than a fresh reading of the setting.
        stopAutoBrightness(activity, isAutomaticBrightness);
        setNightMode(activity, nightModeOn);
        // Persisting the flag after applying brightness keeps isNightModeOn in step with what the
        // window shows.
        JKControllers.getSettingController().getDefaultPreference()
                .setNightMode(nightModeOn);
        // 8: 夜间模式菜单项
        JKMenuItem.setMenuStates(BrowserConstants.Menu.MENU_NIGHT_MODE,
                nightModeOn ? BrowserConstants.State.STATE_NIGHT_ON
                        : BrowserConstants.State.STATE_NIGHT_OFF);
        // The title shows the opposite action: with night mode on it offers the "off" string, and
        // with it off the "on" string.
        JKMenuItem.setMenuTitle(
                BrowserConstants.Menu.MENU_NIGHT_MODE,
                nightModeOn ? activity
                        .getString(R.string.menu_night_mode_off) : activity
                        .getString(R.string.menu_night_mode_on));
    }

    /**
     * 设置当前的网页为夜间／正常模式
     * 
     * @param activity
     *            调用该方法的Activity
     * @param nightModeOn
     *            是否设置为夜间模式
     */
    public static void setNightMode(final Activity activity,
            boolean nightModeOn) {
        // Night mode uses level 20, which setBrightness turns into about 0.078 of full brightness.
        if (nightModeOn) {
            setBrightness(DEFAULT_NIGHT_MODE_LEVEL, activity);
        } else {
            // A negative level clears the override so the window follows the system brightness
            // again.
            setBrightness(-1, activity);
        }
    }

    /**
     * 根据设定的亮度值，设置当前窗口的显示参数
     * 
     * @param brightness
     *            亮度值，具体为int类型，0至255，负数为系统默认值
     * @param activity
     *            上下文
     */
    public static void setBrightness(int brightness, Activity activity) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        float tempBrightness;
        // Any negative input maps to -1.0f, which WindowManager.LayoutParams treats as no
        // override.
        if (brightness < 0) {
            tempBrightness = -1.0f;
        } else {
            // Scales 0 to 255 onto 0.0 to 1.0, e.g. 20 / 255.0f is about 0.078 and 255 gives 1.0.
            tempBrightness = brightness / 255.0f;
        }
        lp.screenBrightness = tempBrightness;
        // The altered attributes take effect only once they are set back on the window.
        activity.getWindow().setAttributes(lp);
    }
}
