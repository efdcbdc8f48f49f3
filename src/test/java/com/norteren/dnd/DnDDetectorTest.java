/*
 * Checks that DnDDetector calls a dragable's onDnDNoAvailableTarget only when no dropable accepts
 * the drop. Each run builds a new detector with a dragable that always starts dragging and a
 * dropable whose answer is fixed. It then presses at (50,50), idles two seconds through
 * Strokes.idle and lifts at the same point. The counter lives on the test instance, so it adds up
 * across both runs in the single test method.
 */
package com.norteren.dnd;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import com.norteren.goddess.gesture.Strokes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DnDDetectorTest {
    /**
     * Shared by both runs, so the second assertion expects a total of one.
     */
    private int noTarget;

    /** Long-presses, then lifts the finger over a dropable that takes the drop when "accept" says so. */
    private void dragAndDrop(final boolean accept) {
        DnDDetector detector = new DnDDetector(RuntimeEnvironment.getApplication());
        DnDSimpleDragable source = new DnDSimpleDragable() {
            @Override
            public boolean shouldTriggerDraggingByEvent(DnDDetector d, MotionEvent ev, List<DnDDropable> dropables) {
                return true;
            }

            @Override
            public void onDnDNoAvailableTarget(DnDDetector d, MotionEvent ev) {
                noTarget++;
            }
        };
        detector.registerDragable(source);
        detector.registerObserver(source);
        new DnDSimpleDropable(detector) {
            @Override
            public boolean shouldTriggerDropByEvent(DnDDetector d, MotionEvent event, DnDDragable s) {
                return accept;
            }
        };
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0);
        detector.onEvent(down);
        Strokes.idle(2000);
        // The up event's time of 2000 ms matches the idle pause, so the press looks held for two
        // seconds.
        MotionEvent up = MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 50, 50, 0);
        detector.onEvent(up);
        down.recycle();
        up.recycle();
    }

    @Test
    public void onlyADropThatNoDropableTakesTellsOfNoTarget() {
        dragAndDrop(true);
        assertEquals(0, noTarget);
        // The rejected drop is the only one counted, bringing the total to one.
        dragAndDrop(false);
        assertEquals(1, noTarget);
    }
}
