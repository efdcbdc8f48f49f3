/*
 * Long-presses one cell of SortableGridView and ends the gesture first with a lift and then with a
 * cancel. Each time it checks the listener calls, that isDragging is false, and that every child
 * is visible. The grid has four columns of twelve 100 px cells and is set as the activity's
 * content. idle moves the main looper's clock forward so long-press timers and layout passes run.
 */
package com.norteren.goddess.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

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
public class SortableGridViewTest {

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void droppedOrCancelledCellIsShownAgainAndTheDragEnds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SortableGridView grid = new SortableGridView(activity);
        // Twelve cells in four columns make three rows, and each row is 100 px tall.
        grid.setNumColumns(4);
        grid.setAdapter(new BaseAdapter() {
            public int getCount() { return 12; }
            public Object getItem(int position) { return position; }
            public long getItemId(int position) { return position; }
            public View getView(int position, View convertView, ViewGroup parent) {
                // A view handed back for reuse is returned as it is, so a cell hidden during a
                // drag keeps that state when it is reused. The final visibility check covers that
                // case too.
                if (convertView != null) {
                    return convertView;
                }
                View cell = new View(parent.getContext());
                // Cells match the column width and are 100 px tall, so y = 250 falls in the third
                // row, 200–300.
                cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return cell;
            }
        });
        final List<String> heard = new ArrayList<String>();
        grid.setOnGridActionListener(new SortableGridView.OnGridActionListener() {
            public void onDrop() { heard.add("drop"); }
            public void onDelete(int pos) { heard.add("delete " + pos); }
            public void onItemExchange(int from, int to) { heard.add("exchange " + from + " " + to); }
            public void onDragStart(int pos) { heard.add("start " + pos); }
        });
        activity.setContentView(grid);
        // This lets the first layout pass after setContentView run before any touch is sent.
        idle(100);

        // Long-press the first cell of the third row, then let go where it was.
        longPressAndEnd(grid, MotionEvent.ACTION_UP);
        // Releasing at the starting point is still reported as an exchange of 8 with itself, and
        // then drop follows. Position 8 is row 2 × 4 columns + column 0.
        assertEquals("[start 8, exchange 8 8, drop]", heard.toString());
        assertCellsShownAndDragEnded(grid);

        // The same drag cancelled, as when a parent takes the gesture over.
        heard.clear();
        longPressAndEnd(grid, MotionEvent.ACTION_CANCEL);
        // A cancel reports no exchange, but drop is still reported, so the listener hears that the
        // drag ended either way.
        assertEquals("[start 8, drop]", heard.toString());
        assertCellsShownAndDragEnded(grid);
    }

    private static void longPressAndEnd(SortableGridView grid, int endAction) {
        long t = SystemClock.uptimeMillis();
        // (40, 250) is the first cell of the third row.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 250, 0));
        idle(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 100);
        // The time is read again after idling, so the end event falls after the simulated wait
        // rather than at the down time.
        t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, endAction, 40, 250, 0));
        idle(100);
    }

    private static void assertCellsShownAndDragEnded(SortableGridView grid) {
        assertFalse(grid.isDragging());
        for (int i = 0; i < grid.getChildCount(); i++) {
            // The message carries the child index, so a failure names the cell that was left
            // hidden.
            assertEquals("cell " + i, View.VISIBLE, grid.getChildAt(i).getVisibility());
        }
    }
}
