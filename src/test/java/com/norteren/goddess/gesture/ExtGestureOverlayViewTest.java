/*
 * Draws the new-tab stroke over the browser page after Strokes.awaitLibrary. With gestures on, it
 * opens a tab and shows the new-tab toast. After the setting is turned off and the activity paused
 * and resumed, the same stroke leaves the tab count unchanged.
 */
package com.norteren.goddess.gesture;

import static org.junit.Assert.assertEquals;

import com.norteren.goddess.BrowserScreen;
import com.norteren.goddess.JKBrowserActivity;
import com.norteren.goddess.R;
import com.norteren.goddess.webpage.TabManager;
import com.norteren.mobile.browser.controller.JKControllers;
import com.norteren.mobile.browser.preferences.DefaultPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExtGestureOverlayViewTest {

    @Test
    public void gestureOverThePageActsUntilTheSettingTurnsItOff() throws Exception {
        Strokes.awaitLibrary();
        ActivityController<JKBrowserActivity> controller = BrowserScreen.launch(null);
        JKBrowserActivity browser = controller.get();
        ExtGestureOverlayView overlay = (ExtGestureOverlayView) browser.findViewById(R.id.gesture_overlay_view);
        int tabs = TabManager.getInstance().getTabs().size();

        Strokes.draw(overlay, Strokes.NEWTAB);
        assertEquals(tabs + 1, TabManager.getInstance().getTabs().size());
        assertEquals(browser.getString(R.string.gesture_new_tab), ShadowToast.getTextOfLatestToast());

        DefaultPreferences prefs = JKControllers.getSettingController().getDefaultPreference();
        prefs.setEnableGesture(false);
        // The pause and resume make the activity pick up the changed setting.
        controller.pause().resume();
        Strokes.draw(overlay, Strokes.NEWTAB);
        assertEquals(tabs + 1, TabManager.getInstance().getTabs().size());
        // Leaves gestures on again after this test.
        prefs.setEnableGesture(true);
    }
}
