/*
 * Drives a long-press drag in CascadeSortableScrollView over two columns of fixed-size views and
 * records the DragDropListener callbacks as strings. A single string comparison then checks which
 * callbacks fired, in what order and with what arguments. touch goes through dispatchTouchEvent,
 * so the view's interception path runs as it would on a device. idle moves the looper's clock
 * forward so the long-press timers fire without real waiting.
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
import android.widget.LinearLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CascadeSortableScrollViewTest {

    /**
     * idleFor moves the simulated clock forward and runs whatever falls due, which includes
     * delayed long-press messages.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 600);
    }

    /**
     * Down time and event time are both now, and the meta state is 0. Each event stands alone, and
     * the gap between them comes from idle.
     */
    private static void touch(View view, int action, int x, int y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    @Test
    public void dropBelowTheLastItemOfItsOwnColumnReportsTheLastRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CascadeSortableScrollView scroll = new CascadeSortableScrollView(activity);
        LinearLayout container = new LinearLayout(activity);
        scroll.addView(container);
        // Two 150 px columns of 100 px items: three in the first, two in the second.
        for (int col = 0; col < 2; col++) {
            LinearLayout column = new LinearLayout(activity);
            column.setOrientation(LinearLayout.VERTICAL);
            // The bound 3 - col gives three rows in column 0 and two in column 1.
            for (int row = 0; row < 3 - col; row++) {
                column.addView(new View(activity), new LinearLayout.LayoutParams(150, 100));
            }
            container.addView(column, new LinearLayout.LayoutParams(150, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        scroll.setNumberOfColumns(2);
        final List<String> heard = new ArrayList<String>();
        scroll.setDragDropListener(new CascadeSortableScrollView.DragDropListener() {
            public void onDragStarted() { heard.add("start"); }
            public void onReorder(int startRow, int startCol, int endRow, int endCol) {
                heard.add("reorder " + startRow + "," + startCol + " to " + endRow + "," + endCol);
            }
            public void onDelete(int row, int col) { heard.add("delete"); }
            public void onDidDrop() { heard.add("dropped"); }
        });
        // The view is laid out before any touch so that coordinates map onto items: (75, 50) lies
        // in column 0 (x < 150) and row 0 (y < 100).
        layout(scroll);

        // Long-press the first item of the first column, hold below that column's last item, drop.
        touch(scroll, MotionEvent.ACTION_DOWN, 75, 50);
        // This waits past the long-press and tap timeouts, with 100 ms to spare, so the press
        // becomes a drag.
        idle(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 100);
        // The view is laid out again so that view changes made when the drag started are measured
        // before the moves arrive.
        layout(scroll);
        touch(scroll, MotionEvent.ACTION_MOVE, 75, 60);
        // y = 400 lies below column 0's last item, which ends at 3 × 100 = 300, but still inside
        // the 600 px view.
        touch(scroll, MotionEvent.ACTION_MOVE, 75, 400);
        idle(ViewConfiguration.getTapTimeout() + 100);
        touch(scroll, MotionEvent.ACTION_UP, 75, 400);

        // The drop lands on row 2, the last index in column 0, not on a row 3 that does not exist
        // and not in column 1. No delete is reported.
        assertEquals("[start, reorder 0,0 to 2,0, dropped]", heard.toString());
    }
}
