/*
 * Robolectric tests for the history page of the same screen, which is reached by clicking the
 * history label. Visits are added through HistoryDao, and some are redated directly in SQL so that
 * they fall into earlier day groups. The tests check the groups and the tap, mark, long-press and
 * clear actions. They also check that group data changes only once a load's result reaches the
 * main thread, and where the page underline ends up. Reset and helpers come from
 * BookmarkFragmentTest.
 */
package com.norteren.goddess;

import static com.norteren.goddess.BookmarkFragmentTest.idle;
import static com.norteren.goddess.BookmarkFragmentTest.longPressMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norteren.goddess.database.BookmarkDao;
import com.norteren.goddess.database.HistoryDao;
import com.norteren.goddess.database.JKDatabase;
import com.norteren.goddess.model.HistoryItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {
    private static final long HOUR = 3600 * 1000L;

    @Before
    public void freshDatabase() {
        BrowserScreen.freshProcess();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static void redate(long id, long date) {
        // no DAO call sets a visit's date, so the test dates two visits back itself
        SQLiteDatabase db = ReflectionHelpers.callStaticMethod(JKDatabase.class, "getDataBase");
        db.execSQL("update history set date = ? where _id = ?", new Object[] { date, id });
    }

    /**
     * Children are HistoryItem objects, indexed by group and child in the adapter's order.
     */
    private static String title(ExpandableListAdapter adapter, int group, int child) {
        return ((HistoryItem) adapter.getChild(group, child)).getTitle();
    }

    /**
     * The same shift as in BookmarkFragmentTest: getChildAt counts only visible rows.
     */
    private static View row(ListView list, int pos) {
        return list.getChildAt(pos - list.getFirstVisiblePosition());
    }

    @Test
    public void historyPageGroupsOpensMarksDeletesAndClears() {
        HistoryDao dao = new HistoryDao();
        BookmarkDao bookmarks = new BookmarkDao();
        // All three visits are inserted now, so all start in today's group. The returned row ids
        // are what redate needs.
        dao.insertHistoryItem("http://a.example/", "A", false);
        long b = dao.insertHistoryItem("http://b.example/", "B", false);
        long c = dao.insertHistoryItem("http://c.example/", "C", false);
        // Local midnight today. B is set one hour before it, which is yesterday, and C 72 hours
        // before, which is earlier. That gives three groups, today, yesterday and earlier, holding
        // A, B and C.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        redate(b, midnight.getTimeInMillis() - HOUR);
        redate(c, midnight.getTimeInMillis() - 72 * HOUR);

        JKBookmarkAndHistoryActivity act = BookmarkFragmentTest.start();
        act.findViewById(R.id.historyLabel).performClick();
        idle();
        ExpandableListView list = (ExpandableListView) act.findViewById(R.id.history_listview);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(3, adapter.getGroupCount());
        assertEquals("A", title(adapter, 0, 0));
        assertEquals("B", title(adapter, 1, 0));
        assertEquals("C", title(adapter, 2, 0));
        // Only today's group starts expanded. Expanding the other two gives their rows flat list
        // positions.
        assertTrue(list.isGroupExpanded(0));
        list.expandGroup(1);
        list.expandGroup(2);
        idle();
        // rows: 0 today, 1 A, 2 yesterday, 3 B, 4 earlier, 5 C
        assertEquals(act.getString(R.string.history_yesterday), ((TextView) row(list, 2).findViewById(R.id.text)).getText().toString());

        // a tap opens the page in the browser, in a new tab
        list.performItemClick(row(list, 1), 1, 0);
        Intent open = shadowOf(act).getNextStartedActivity();
        assertEquals(JKBrowserActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("http://a.example/", open.getDataString());
        assertTrue(open.getBooleanExtra(BaseActivity.EXTRA_NEW_TAB, false));

        // the mark adds the page to the bookmarks, and a second tap takes it out
        ListView bookmarkList = (ListView) act.findViewById(R.id.listview);
        row(list, 1).findViewById(R.id.history_favorite).performClick();
        idle();
        assertTrue(bookmarks.isBookmarkExist("http://a.example/"));
        assertEquals(act.getString(R.string.bm_add_2_shortcut_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, bookmarkList.getCount());
        row(list, 1).findViewById(R.id.history_favorite).performClick();
        idle();
        assertFalse(bookmarks.isBookmarkExist("http://a.example/"));
        assertEquals(0, bookmarkList.getCount());

        // long-press menu: open in background, delete
        longPressMenu(list, 3, 1);
        List<Intent> sent = shadowOf(act).getBroadcastIntents();
        assertEquals("http://b.example/", sent.get(sent.size() - 1).getStringExtra(JKBrowserActivity.EXTRA_OPEN_URL));
        longPressMenu(list, 3, 0);
        // Yesterday's group is left empty, both in the adapter and in the store.
        assertEquals(0, adapter.getChildrenCount(1));
        assertTrue(dao.getHistoryList(HistoryDao.HISTORY_SCOPE_YESTERDAY).isEmpty());

        // clear all, after the confirm
        act.findViewById(R.id.history_btn_clear).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(act.getString(R.string.history_tip_delete_all),
                ((TextView) confirm.findViewById(R.id.dialog_tip_delete_all)).getText().toString());
        confirm.findViewById(R.id.dialog_btn_delete_confirm).performClick();
        idle();
        assertTrue(dao.getHistoryList(HistoryDao.HISTORY_SCOPE_ALL).isEmpty());
        assertEquals(0, adapter.getChildrenCount(0) + adapter.getChildrenCount(2));
    }

    @Test
    public void clearIsEnabledForVisitsBeforeToday() {
        HistoryDao dao = new HistoryDao();
        // The only visit is 72 hours old and there are none today, yet the clear button is
        // enabled.
        redate(dao.insertHistoryItem("http://b.example/", "B", false), System.currentTimeMillis() - 72 * HOUR);
        JKBookmarkAndHistoryActivity act = BookmarkFragmentTest.start();
        act.findViewById(R.id.historyLabel).performClick();
        idle();
        assertTrue(act.findViewById(R.id.history_btn_clear).isEnabled());
    }

    @Test
    public void groupsChangeOnlyWhenTheReloadHasEnded() {
        HistoryDao dao = new HistoryDao();
        dao.insertHistoryItem("http://a.example/", "A", false);
        JKBookmarkAndHistoryActivity act = BookmarkFragmentTest.start();
        ExpandableListAdapter adapter = ((ExpandableListView) act.findViewById(R.id.history_listview)).getExpandableListAdapter();
        assertEquals(1, adapter.getChildrenCount(0));
        dao.insertHistoryItem("http://b.example/", "B", false);
        // From here on, AsyncTask work is queued, so the refresh's worker part can be run by hand
        // before its result is posted.
        List<Runnable> work = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(work::add);
        act.getHistoryFragment().refresh();
        // the worker's part runs, its result is not yet back on the main thread
        work.get(0).run();
        // Still 1 child after the worker part; it becomes 2 only after the idle, because the
        // adapter changes on the main thread.
        assertEquals(1, adapter.getChildrenCount(0));
        idle();
        assertEquals(2, adapter.getChildrenCount(0));
    }

    /** Where the page underline's centre stands once its slide has ended. */
    private static float underlineCentre(JKBookmarkAndHistoryActivity act) {
        // The slide is run to its end by hand: initialised with zero sizes, started at time 0 and
        // sampled at its duration, which gives the end translation. The centre is that x
        // translation, plus the image matrix's x translation, plus half the drawable's intrinsic
        // width.
        ImageView divider = (ImageView) act.findViewById(R.id.dividerImg);
        Animation slide = divider.getAnimation();
        slide.initialize(0, 0, 0, 0);
        slide.setStartTime(0);
        Transformation end = new Transformation();
        slide.getTransformation(slide.getDuration(), end);
        float[] moved = new float[9];
        float[] offset = new float[9];
        end.getMatrix().getValues(moved);
        divider.getImageMatrix().getValues(offset);
        return moved[Matrix.MTRANS_X] + offset[Matrix.MTRANS_X] + divider.getDrawable().getIntrinsicWidth() / 2f;
    }

    private static float centre(View title) {
        // The centre of the title within its parent.
        return title.getLeft() + title.getWidth() / 2f;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void pageUnderlineSlidesUnderEachTitle() {
        JKBookmarkAndHistoryActivity act = BookmarkFragmentTest.start();
        act.findViewById(R.id.historyLabel).performClick();
        idle();
        assertEquals(centre(act.findViewById(R.id.historyLabel)), underlineCentre(act), 0.5f);
        act.findViewById(R.id.bookmarkLabel).performClick();
        idle();
        assertEquals(centre(act.findViewById(R.id.bookmarkLabel)), underlineCentre(act), 0.5f);
    }
}
