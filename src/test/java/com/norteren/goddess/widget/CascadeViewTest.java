/*
 * Tests CascadeView, which lays adapter items out in columns and scrolls them vertically. cascade
 * builds a 300 × 500 view of plain views with given minimum heights. dragUp sends down, move and
 * up straight to onTouchEvent, then alternates looper idling with computeScroll calls until any
 * fling or bounce has settled. The tests check the scroll limits right after the first layout and
 * the placement of items after the column count changes.
 */
package com.norteren.goddess.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CascadeViewTest {

    /** A 300 x 500 view whose items are plain views of the given heights. */
    private static CascadeView cascade(int columns, final int... heights) {
        // Each call builds a fresh view, so no scroll or layout state carries over from one test
        // to the next.
        CascadeView view = new CascadeView(RuntimeEnvironment.getApplication());
        view.setColumnCount(columns);
        view.setAdapter(new BaseAdapter() {
            public int getCount() { return heights.length; }
            public Object getItem(int position) { return position; }
            public long getItemId(int position) { return position; }
            public View getView(int position, View convertView, ViewGroup parent) {
                View item = new View(parent.getContext());
                // The heights array is read by position, so item i gets heights[i] as its minimum
                // height.
                item.setMinimumHeight(heights[position]);
                return item;
            }
        });
        layout(view);
        return view;
    }

    private static void layout(CascadeView view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 500);
    }

    /** Drags the content up by distance, lets go, and lets the fling or bounce settle. */
    private static void dragUp(CascadeView view, int distance) {
        long t = SystemClock.uptimeMillis();
        // The event times, 100 ms for the move and 10 ms more for the up, give the view a release
        // velocity, so the drag can end in a fling rather than stopping dead.
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 400 - distance, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 100, 400 - distance, 0));
        // 200 rounds of 20 ms give four simulated seconds. computeScroll is called by hand because
        // nothing draws the view to drive the scroller.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            view.computeScroll();
        }
    }

    @Test
    public void firstLayoutBoundsScrollAtTheLastItem() {
        // Two 300 px items in one column: the content ends 100 px below the 500 px view.
        CascadeView two = cascade(1, 300, 300);
        dragUp(two, 100);
        assertEquals(100, two.getScrollY());

        // A single item shorter than the view: a drag past its end springs back.
        CascadeView one = cascade(1, 300);
        dragUp(one, 100);
        assertEquals(0, one.getScrollY());
    }

    @Test
    public void newColumnCountLaysTheItemsOutInTheNewColumns() {
        // Six 100 px items start in two columns. Only the column count changes, and then the view
        // is laid out again.
        CascadeView view = cascade(2, 100, 100, 100, 100, 100, 100);
        view.setColumnCount(3);
        layout(view);

        // All six are still children after the relayout, with none dropped or doubled.
        assertEquals(6, view.getChildCount());
        Set<Integer> lefts = new HashSet<Integer>();
        for (int i = 0; i < view.getChildCount(); i++) {
            // Three columns over 300 px make each item 300 / 3 = 100 wide, and three distinct left
            // edges mean three columns are in use.
            assertEquals(100, view.getChildAt(i).getWidth());
            lefts.add(view.getChildAt(i).getLeft());
        }
        assertEquals(3, lefts.size());
    }
}
