/*
 * Covers the gesture settings screen with its editor and GestureManager. Typing an address and
 * pressing OK starts GestureEditActivity for a result. Drawing there and pressing Done returns a
 * gesture stored under that address, which drawInEditor hands back by hand. Row clicks redraw a
 * gesture, or ask to enable it when it is disabled. The long-press popup deletes, disables or
 * enables, and wrong addresses and too-simple drawings each get their own toast.
 */
package com.norteren.goddess.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.gesture.Gesture;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norteren.goddess.BrowserScreen;
import com.norteren.goddess.R;
import com.norteren.goddess.webpage.TabManager;
import com.norteren.mobile.browser.controller.GestureManager;
import com.norteren.mobile.browser.controller.JKControllers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GestureSettingActivityTest {
    /**
     * Used both as the typed address and as the stored gesture's name.
     */
    private static final String URL = "http://example.com/news";

    private GestureSettingActivity open() throws Exception {
        Strokes.awaitLibrary();
        return Robolectric.buildActivity(GestureSettingActivity.class).setup().get();
    }

    private void type(GestureSettingActivity screen, String text) {
        ((EditText) screen.findViewById(R.id.edit)).setText(text);
        // Typed text is checked when OK is pressed, before any editor is started.
        screen.findViewById(R.id.btn_ok).performClick();
    }

    /** Draws the shape in the editor the screen started, presses Done and hands the result back. */
    private GestureEditActivity drawInEditor(GestureSettingActivity screen, float[][] shape) {
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        GestureEditActivity editor = Robolectric.buildActivity(GestureEditActivity.class, request).setup().get();
        Strokes.draw(editor.findViewById(R.id.gesture_overlay), shape);
        editor.findViewById(R.id.done).performClick();
        shadowOf(screen).receiveResult(request, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        return editor;
    }

    @Test
    public void addsRedrawsAndDeletesAGestureForAnAddress() throws Exception {
        GestureSettingActivity screen = open();
        ListView list = (ListView) screen.findViewById(R.id.listview);
        // Before anything is added, the list holds one row per default action.
        assertEquals(DefaultGestures.allDefaultActions().size(), list.getCount());

        type(screen, URL);
        assertTrue(drawInEditor(screen, Strokes.FOUR).isFinishing());
        assertEquals(screen.getString(R.string.gesture_create_ok_toast), ShadowToast.getTextOfLatestToast());
        Gesture drawn = GestureManager.getGesture(URL);
        assertNotNull(drawn);
        // The new gesture is listed first, ahead of the default ones.
        assertEquals(URL, ((NamedGesture) list.getAdapter().getItem(0)).getName());

        shadowOf(list).performItemClick(0);
        drawInEditor(screen, Strokes.FORWARD);
        assertEquals(screen.getString(R.string.gesture_edit_ok_toast), ShadowToast.getTextOfLatestToast());
        // Redrawing stores a new gesture object under the same address.
        assertNotSame(drawn, GestureManager.getGesture(URL));

        longPressMenu(list, 0, R.string.delete);
        assertNull(GestureManager.getGesture(URL));
        // Deleting drops the address's gesture and its row.
        assertEquals(DefaultGestures.allDefaultActions().size(), list.getCount());
    }

    @Test
    public void wrongAddressesGetTheirMessages() throws Exception {
        GestureSettingActivity screen = open();
        // A scheme with nothing after it counts as empty.
        type(screen, "http://");
        assertEquals(screen.getString(R.string.gesture_input_empty_toast), ShadowToast.getTextOfLatestToast());
        // The name of a default action is taken, so it is refused as already existing.
        type(screen, DefaultGestures.ACTION_WEIBO);
        assertEquals(screen.getString(R.string.gesture_create_already_exist), ShadowToast.getTextOfLatestToast());
        type(screen, "example");
        assertEquals(screen.getString(R.string.gesture_url_no_dot_toast), ShadowToast.getTextOfLatestToast());
        // A space makes the address invalid even though it has a dot.
        type(screen, "exam ple.com");
        assertEquals(screen.getString(R.string.gesture_url_invalid), ShadowToast.getTextOfLatestToast());
        // None of the refused inputs started the editor.
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
    }

    @Test
    public void editorRejectsSmallAndStraightDrawings() throws Exception {
        GestureSettingActivity screen = open();
        type(screen, URL);
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        GestureEditActivity editor = Robolectric.buildActivity(GestureEditActivity.class, request).setup().get();

        // Done with nothing drawn is refused, and a straight line is refused as too simple. In
        // both cases the editor stays open and nothing is stored.
        editor.findViewById(R.id.done).performClick();
        assertEquals(editor.getString(R.string.gesture_create_invalid_toast), ShadowToast.getTextOfLatestToast());
        Strokes.draw(editor.findViewById(R.id.gesture_overlay), Strokes.LINE);
        editor.findViewById(R.id.done).performClick();
        assertEquals(editor.getString(R.string.gesture_create_is_simple), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        assertNull(GestureManager.getGesture(URL));
    }

    /** Long-presses the row and picks the menu entry with the given text. */
    private static void longPressMenu(ListView list, int row, int text) {
        // Calls the long-click listener directly with no view and the row as both position and id.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        // The menu is a list inside the latest popup window; entries are matched by their rendered
        // text, so the helper does not depend on their order.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lv_popup);
        for (int i = 0; i < menu.getCount(); i++) {
            if (list.getContext().getString(text).equals(((TextView) menu.getAdapter().getView(i, null, menu)).getText().toString())) {
                shadowOf(menu).performItemClick(i);
                return;
            }
        }
        // Fails the test when no entry has that text.
        throw new AssertionError("not in the menu: " + list.getContext().getString(text));
    }

    @Test
    public void longPressDisablesAndEnablesAGestureOverThePage() throws Exception {
        GestureSettingActivity screen = open();
        ListView list = (ListView) screen.findViewById(R.id.listview);
        int row = 0;
        while (!DefaultGestures.ACTION_NEWTAB.equals(((NamedGesture) list.getItemAtPosition(row)).getName())) row++;
        longPressMenu(list, row, R.string.disable);
        assertFalse(JKControllers.getGestureController().isGestureEnable(DefaultGestures.ACTION_NEWTAB));

        ExtGestureOverlayView overlay = (ExtGestureOverlayView) BrowserScreen.launch(null).get().findViewById(R.id.gesture_overlay_view);
        int tabs = TabManager.getInstance().getTabs().size();
        Strokes.draw(overlay, Strokes.NEWTAB);
        // While the gesture is disabled, the stroke adds no tab.
        assertEquals(tabs, TabManager.getInstance().getTabs().size());

        longPressMenu(list, row, R.string.enable);
        // Re-enabling takes effect on the overlay already running, with no pause and resume as the
        // global switch needed.
        Strokes.draw(overlay, Strokes.NEWTAB);
        assertEquals(tabs + 1, TabManager.getInstance().getTabs().size());
    }

    @Test
    public void disabledGestureAsksToBeEnabled() throws Exception {
        GestureSettingActivity screen = open();
        ListView list = (ListView) screen.findViewById(R.id.listview);
        GestureManager manager = JKControllers.getGestureController();
        String name = ((NamedGesture) list.getAdapter().getItem(0)).getName();
        // Disabled through GestureManager, not through the screen's menu.
        manager.disableGesture(name);

        shadowOf(list).performItemClick(0);
        // Clicking a disabled gesture opens no editor. An alert asks instead, and its positive
        // button enables the gesture.
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets posted work run before the check.
        Strokes.idle(100);
        assertTrue(manager.isGestureEnable(name));
    }
}
