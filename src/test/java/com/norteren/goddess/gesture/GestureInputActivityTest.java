/*
 * Checks the gesture input screen: a browser menu entry starts GestureInputActivity for a result,
 * and a recognised new-tab stroke finishes it. Handing its result back makes the browser open a
 * tab. A stroke matching nothing shows a toast and leaves the screen open.
 */
package com.norteren.goddess.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.norteren.goddess.BrowserScreen;
import com.norteren.goddess.JKBrowserActivity;
import com.norteren.goddess.R;
import com.norteren.goddess.manager.JKMenuItem;
import com.norteren.goddess.webpage.TabManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GestureInputActivityTest {

    @Test
    public void drawnGestureGoesBackToTheBrowserWhichDoesItsAction() throws Exception {
        Strokes.awaitLibrary();
        JKBrowserActivity browser = BrowserScreen.launch(null).get();
        int tabs = TabManager.getInstance().getTabs().size();

        browser.onMenuClick(browser.getMenuPane(), JKMenuItem.getMenuItem(15));
        // The request is only recorded, so the test builds the input activity from its intent
        // itself.
        Intent request = shadowOf(browser).getNextStartedActivityForResult().intent;
        GestureInputActivity input = Robolectric.buildActivity(GestureInputActivity.class, request).setup().get();
        Strokes.draw(input.findViewById(R.id.gesture_overlay), Strokes.NEWTAB);

        assertTrue(input.isFinishing());
        // Robolectric does not pass results between activities, so the result is delivered to the
        // browser by hand.
        shadowOf(browser).receiveResult(request, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        assertEquals(tabs + 1, TabManager.getInstance().getTabs().size());
        assertEquals(browser.getString(R.string.gesture_new_tab), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gestureThatMatchesNothingIsToldAndTheScreenStays() throws Exception {
        Strokes.awaitLibrary();
        // No request intent is needed to check an unmatched stroke.
        GestureInputActivity input = Robolectric.buildActivity(GestureInputActivity.class).setup().get();
        Strokes.draw(input.findViewById(R.id.gesture_overlay), Strokes.FOUR);

        assertFalse(input.isFinishing());
        assertEquals(input.getString(R.string.gesture_recognize_noresult_toast), ShadowToast.getTextOfLatestToast());
    }
}
