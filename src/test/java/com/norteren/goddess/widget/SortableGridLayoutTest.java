/*
 * Drags one cell of SortableGridLayout above the grid and checks where the cells sit after the
 * next layout. Eight 80 × 100 views in a 320 px wide grid make four columns and two rows. After
 * the long press, the drag to y = -150 and the release, the dragged cell should be visible in the
 * first cell, and the cells that came before it should each move one place on.
 */
package com.norteren.goddess.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SortableGridLayoutTest {

    /** Lays the grid out at 320 x 500, which gives 80 x 100 cells. */
    private static void layout(SortableGridLayout grid) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 320, 500);
    }

    @Test
    public void dragAboveTheGridDropsTheItemInTheFirstCell() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SortableGridLayout grid = new SortableGridLayout(activity);
        View[] cells = new View[8];
        for (int i = 0; i < cells.length; i++) {
            cells[i] = new View(activity);
            cells[i].setMinimumWidth(80);
            cells[i].setMinimumHeight(100);
            // Children fill the cells in the order they are added, four to a row, so index 5 is
            // row 1, column 1, spanning x 80–160 and y 100–200.
            grid.addView(cells[i]);
        }
        layout(grid);

        // Long-press cell 5 (second row, second column), drag it a cell and a half above the grid, let go.
        long t = SystemClock.uptimeMillis();
        // (120, 150) is the centre of cell 5.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 120, 150, 0));
        // Idling past the long-press timeout starts the drag before any move arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        // y = -150 lies above the grid's top edge, so the drop has to be clamped to the first cell
        // rather than ignored.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_MOVE, 120, -150, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 120, -150, 0));
        // The grid is laid out again so that the new order shows up in getLeft and getTop.
        layout(grid);

        // The dragged cell has to be visible once it has been dropped.
        assertEquals(View.VISIBLE, cells[5].getVisibility());
        assertEquals(0, cells[5].getLeft());
        assertEquals(0, cells[5].getTop());
        // The cells before it moved one cell on: 0 to 1, ..., 3 to 4 (the second row's first).
        assertEquals(80, cells[0].getLeft());
        // Cell 3 moves to index 4, the first cell of row 1: left 0, top 100. Cell 0 moves to index
        // 1: left 80.
        assertEquals(0, cells[3].getLeft());
        assertEquals(100, cells[3].getTop());
    }
}
