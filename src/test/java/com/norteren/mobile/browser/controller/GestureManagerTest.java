/*
 * Checks that the gesture controller's recogniser returns each default action for that action's
 * own stored gesture, and returns null for a straight line and for the FOUR stroke.
 * Strokes.awaitLibrary runs first so that the bundled library is loaded before anything is
 * recognised.
 */
package com.norteren.mobile.browser.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.norteren.goddess.gesture.DefaultGestures;
import com.norteren.goddess.gesture.Strokes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GestureManagerTest {

    @Test
    public void bundledLibraryRecognisesEachDefaultActionAndNoStraightStroke() throws Exception {
        Strokes.awaitLibrary();
        GestureManager manager = JKControllers.getGestureController();
        // allDefaultActionsInOrder drives the loop. The result's name is compared, so recognising
        // any action as a different one fails the test.
        for (String action : DefaultGestures.allDefaultActionsInOrder()) {
            assertEquals(action, manager.recognize(GestureManager.getGesture(action)).name);
        }
        assertNull(manager.recognize(Strokes.gesture(Strokes.LINE)));
        assertNull(manager.recognize(Strokes.gesture(Strokes.FOUR)));
    }
}
