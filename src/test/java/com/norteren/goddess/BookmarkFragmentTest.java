/*
 * Robolectric tests for the bookmark page of the bookmark-and-history screen. Each test adds
 * bookmarks through a SyncManager, starts the screen and works its list with taps, long-press
 * menus, drags and the forms it starts, then checks both the rows on screen and what SyncManager
 * and BookmarkDao report. The @Before step resets the process singletons and makes AsyncTask work
 * run on the calling thread, so each helper only has to idle the main looper after an action for
 * posted results to appear. Activities the app starts are caught by the shadow, built by hand with
 * startForm, and their results handed back with receiveResult. HistoryFragmentTest reuses start,
 * idle and longPressMenu.
 */
package com.norteren.goddess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norteren.goddess.database.BookmarkDao;
import com.norteren.goddess.sync.BaseData.Bookmark;
import com.norteren.goddess.sync.BaseData.BookmarkFile;
import com.norteren.goddess.sync.BaseData.BookmarkFolder;
import com.norteren.goddess.sync.SyncManager;
import com.norteren.goddess.webpage.TabManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookmarkFragmentTest {
    /**
     * Created new for each test. The tests add and read bookmarks through it while the screen
     * reads the same database.
     */
    private SyncManager sm;

    @Before
    public void freshDatabase() {
        // Resets the singletons Robolectric carries over from the previous test, before anything
        // in this test touches them.
        BrowserScreen.freshProcess();
        // the pages load on the calling thread, so a test sees the loaded list at once
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        sm = new SyncManager();
    }

    /**
     * Name and title are both set to name. As the tests use it, parent is the folder path: "//"
     * for the top level and "/news/" for inside folder news.
     */
    static BookmarkFile file(String name, String url, String parent) {
        BookmarkFile f = new BookmarkFile();
        f.setName(name);
        f.setTitle(name);
        f.setUrl(url);
        f.setParent(parent);
        return f;
    }

    /**
     * Only the name is set. The tests then find its content under the path "/" + name + "/", for
     * example "/F/".
     */
    static BookmarkFolder folder(String name) {
        BookmarkFolder f = new BookmarkFolder();
        f.setName(name);
        return f;
    }

    /**
     * Runs every task now due on the paused main looper. Without this, posted results such as a
     * loaded list or a toast are not yet visible to the test.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setup() takes the activity through create, start, resume and visible. The page load has
     * already run inline through the overridden executor, and the idle lets its posted result
     * reach the list.
     */
    static JKBookmarkAndHistoryActivity start() {
        JKBookmarkAndHistoryActivity act = Robolectric.buildActivity(JKBookmarkAndHistoryActivity.class).setup().get();
        idle();
        return act;
    }

    /**
     * getChildAt counts only the rows on screen, so the adapter position is shifted by the first
     * visible one. For example, position 29 with first visible 25 is child 4.
     */
    private static String rowText(ListView list, int pos) {
        View row = list.getChildAt(pos - list.getFirstVisiblePosition());
        return ((TextView) row.findViewById(R.id.text1)).getText().toString();
    }

    /** Long-presses a row as the list would and picks item "index" of the menu that opens. */
    static void longPressMenu(ListView list, int pos, int index) {
        // Calls the list's own long-click listener instead of timing a touch, then clicks an item
        // in the most recent popup the app showed. The first test shows the item order for a file
        // row: 0 deletes, 1 edits, 2 opens in the background.
        View row = list.getChildAt(pos - list.getFirstVisiblePosition());
        list.getOnItemLongClickListener().onItemLongClick(list, row, pos, pos);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView menu = (ListView) popup.getContentView().findViewById(R.id.lv_popup);
        menu.performItemClick(null, index, index);
        idle();
    }

    /**
     * Keeps list order, so assertions compare order as well as contents.
     */
    private static List<String> names(List<? extends Bookmark> list) {
        List<String> ret = new ArrayList<String>();
        for (Bookmark b : list) {
            ret.add(b.getName());
        }
        return ret;
    }

    private static void setText(Activity act, int id, String text) {
        ((EditText) act.findViewById(id)).setText(text);
    }

    /**
     * performClick runs the listener at once. The idle lets any work it posted, such as a reload,
     * reach the screen.
     */
    private static void click(Activity act, int id) {
        act.findViewById(id).performClick();
        idle();
    }

    /**
     * Passes the on-screen row and its adapter position to the item click listener, as a real tap
     * would.
     */
    private static void tapRow(ListView list, int pos) {
        list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, pos);
        idle();
    }

    /** Drags row "from" by its handle to the middle of row "to", as a finger would. */
    private static void drag(ListView list, int from, int to) {
        View row = list.getChildAt(from - list.getFirstVisiblePosition());
        View target = list.getChildAt(to - list.getFirstVisiblePosition());
        View handle = row.findViewById(R.id.sort_handle);
        int[] h = new int[2];
        int[] l = new int[2];
        handle.getLocationOnScreen(h);
        list.getLocationOnScreen(l);
        // The touch x is the handle's centre in the list's coordinates: the handle's screen x,
        // minus the list's screen x, plus half the handle's width. Row tops are already relative
        // to the list, so y0 and y1 need no such shift.
        float x = h[0] - l[0] + handle.getWidth() / 2f;
        float y0 = row.getTop() + row.getHeight() / 2f;
        float y1 = target.getTop() + target.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        // Four moves, each a quarter of the way and 10 ms apart, so the drag passes over the rows
        // in between. For example, from y0 100 to y1 300 the moves go to 150, 200, 250 and 300.
        for (int i = 1; i <= 4; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 4, 0));
        }
        // The UP event comes 50 ms after DOWN and ends the drag. The idle lets the reorder or move
        // post its result.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y1, 0));
        idle();
    }

    /** Starts the screen the app asked for, as the system would. */
    private static <T extends Activity> T startForm(Class<T> type, Intent request) {
        // Fails here if the app started some other screen. The built activity receives the request
        // intent as its own.
        assertEquals(type.getName(), request.getComponent().getClassName());
        T form = Robolectric.buildActivity(type, request).setup().get();
        idle();
        return form;
    }

    @Test
    public void bookmarksPageListsOpensFoldersAndRows() {
        // The top level holds file A and folder news, and B is inside news. Closed, the list has 2
        // rows; opened, it has 3, with the folder's content after its row.
        sm.addBookmark(file("A", "http://a.example/", "//"), null);
        sm.addBookmark(folder("news"), null);
        sm.addBookmark(file("B", "http://b.example/", "/news/"), null);
        JKBookmarkAndHistoryActivity act = start();
        ListView list = (ListView) act.findViewById(R.id.listview);
        assertEquals(2, list.getCount());
        assertEquals("A", rowText(list, 0));
        assertEquals("news", rowText(list, 1));

        // open the folder and close it again
        tapRow(list, 1);
        assertEquals(3, list.getCount());
        assertEquals("B", rowText(list, 2));
        tapRow(list, 1);
        assertEquals(2, list.getCount());

        // long-press menu: open in background, edit, delete
        longPressMenu(list, 0, 2);
        List<Intent> sent = shadowOf(act).getBroadcastIntents();
        // The last broadcast is the one this menu item just sent.
        Intent bg = sent.get(sent.size() - 1);
        assertEquals("com.norteren.goddess.OPEN_URL_BACKGROUND", bg.getAction());
        assertEquals("http://a.example/", bg.getStringExtra(JKBrowserActivity.EXTRA_OPEN_URL));
        longPressMenu(list, 0, 1);
        Intent edit = shadowOf(act).getNextStartedActivity();
        assertEquals(JKEditBookmarkActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("A", ((Bookmark) edit.getSerializableExtra(JKEditBookmarkActivity.EXTRA_EDIT_BOOKMARK)).getName());
        // Deleting A removes it from the list and from the store. The folder row stays, so 1 row
        // is left.
        longPressMenu(list, 0, 0);
        assertEquals(1, list.getCount());
        assertTrue(sm.getFileList().isEmpty());
    }

    @Test
    public void browserBookmarkButtonOpensThePageAndATapOpensANewTab() {
        sm.addBookmark(file("A", "http://a.example/", "//"), null);
        // With no URL the browser starts with its home tab. The tapped bookmark comes back through
        // newIntent and must open in a second tab, so there are 2 tabs.
        ActivityController<JKBrowserActivity> browser = BrowserScreen.launch(null);
        browser.get().findViewById(R.id.bookmarkBtn).performClick();
        // The button's request is taken from the shadow and built with startForm, as the system
        // would start it.
        Intent screen = shadowOf(browser.get()).getNextStartedActivity();
        JKBookmarkAndHistoryActivity act = startForm(JKBookmarkAndHistoryActivity.class, screen);
        tapRow((ListView) act.findViewById(R.id.listview), 0);
        browser.newIntent(shadowOf(act).getNextStartedActivity());
        TabManager tm = TabManager.getInstance();
        assertEquals(2, tm.getTabs().size());
        assertEquals("http://a.example/", shadowOf(tm.getCurrentTab().getWebView()).getLastLoadedUrl());
    }

    @Test
    public void foldersAreAddedRenamedAndDeletedWithTheirContent() {
        sm.addBookmark(folder("news"), null);
        sm.addBookmark(file("B", "http://b.example/", "/news/"), null);
        JKBookmarkAndHistoryActivity act = start();
        ListView list = (ListView) act.findViewById(R.id.listview);

        // The add-folder form reports back only through its result code. receiveResult hands that
        // code to the bookmark screen, which then reloads.
        click(act, R.id.bookmark_btn_newfolder);
        Intent create = shadowOf(act).getNextStartedActivity();
        JKAddFolderActivity add = startForm(JKAddFolderActivity.class, create);
        // A name that an existing folder already uses shows the joined message and keeps the form
        // open.
        setText(add, R.id.editText_createEdit_folder_title, "news");
        click(add, R.id.bookmark_btn_edit_confirm);
        assertTrue(ShadowToast.showedToast(add.getString(R.string.createEdit_MSG_folder, "news")
                + add.getString(R.string.createEdit_MSG_folderExist)));
        assertFalse(add.isFinishing());
        setText(add, R.id.editText_createEdit_folder_title, "sport");
        click(add, R.id.bookmark_btn_edit_confirm);
        assertTrue(add.isFinishing());
        shadowOf(act).receiveResult(create, shadowOf(add).getResultCode(), null);
        idle();
        // The folders are news and sport: 2 rows, with the new folder after news.
        assertEquals(2, list.getCount());
        assertEquals("sport", rowText(list, 1));

        // rename from the long-press menu
        longPressMenu(list, 1, 1);
        Intent rename = shadowOf(act).getNextStartedActivity();
        JKAddFolderActivity edit = startForm(JKAddFolderActivity.class, rename);
        assertEquals("sport", ((EditText) edit.findViewById(R.id.editText_createEdit_folder_title)).getText().toString());
        setText(edit, R.id.editText_createEdit_folder_title, "tech");
        click(edit, R.id.bookmark_btn_edit_confirm);
        shadowOf(act).receiveResult(rename, shadowOf(edit).getResultCode(), null);
        idle();
        // The rename keeps the folder's place: news, then tech.
        assertEquals(List.of("news", "tech"), names(sm.getFolderList()));
        assertEquals("tech", rowText(list, 1));

        // delete a folder with its content, after the confirm
        longPressMenu(list, 0, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        TextView tip = (TextView) confirm.findViewById(R.id.dialog_tip_delete_all);
        // The confirm text carries the folder's name and the number of bookmarks inside it, here 1
        // for B.
        assertEquals(act.getString(R.string.bm_delete_folder_confirm, "news", 1), tip.getText().toString());
        confirm.findViewById(R.id.dialog_btn_delete_confirm).performClick();
        idle();
        // Deleting news also removes B from /news/, and only tech is left on screen.
        assertEquals(List.of("tech"), names(sm.getFolderList()));
        assertTrue(sm.getBookmarkList("/news/").isEmpty());
        assertEquals(1, list.getCount());
    }

    @Test
    public void editFormChangesNameAddressAndFolder() {
        sm.addBookmark(folder("news"), null);
        sm.addBookmark(file("A", "http://a.example/", "//"), null);
        JKBookmarkAndHistoryActivity act = start();
        ListView list = (ListView) act.findViewById(R.id.listview);
        longPressMenu(list, 0, 1);
        Intent request = shadowOf(act).getNextStartedActivity();
        JKEditBookmarkActivity form = startForm(JKEditBookmarkActivity.class, request);
        // The form is filled from the bookmark sent in the request.
        assertEquals("http://a.example/", ((EditText) form.findViewById(R.id.editText_createEdit_bookmark_url)).getText().toString());

        // an empty field gets its message and the form stays
        setText(form, R.id.editText_createEdit_bookmark_title, " ");
        click(form, R.id.bookmark_btn_edit_confirm);
        assertTrue(ShadowToast.showedToast(form.getString(R.string.createEdit_MSG_pleaseInputTitle)));
        setText(form, R.id.editText_createEdit_bookmark_title, "A1");
        setText(form, R.id.editText_createEdit_bookmark_url, "");
        click(form, R.id.bookmark_btn_edit_confirm);
        assertTrue(ShadowToast.showedToast(form.getString(R.string.createEdit_MSG_pleaseInputURL)));
        assertFalse(form.isFinishing());

        setText(form, R.id.editText_createEdit_bookmark_url, "http://a1.example/");
        // The folder chooser opens inside the form. Item 1 here is news, as the chosen path /news/
        // shows below.
        click(form, R.id.bookmark_btn_choose_folder);
        ListView folders = (ListView) form.findViewById(R.id.bookmark_lv_edit_folder);
        assertTrue(folders.isShown());
        folders.performItemClick(folders.getChildAt(1), 1, 1);
        idle();
        // a tap on the footer beside its two buttons picks no folder
        View footer = folders.getChildAt(folders.getChildCount() - 1);
        // The touch lands at x 1, one pixel below the footer's top, so it hits the footer but
        // neither button. Idling for a second runs any delayed touch callbacks the list posted.
        long t = SystemClock.uptimeMillis();
        folders.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, footer.getTop() + 1, 0));
        folders.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 1, footer.getTop() + 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(form, R.id.bookmark_btn_edit_confirm_folder);
        assertEquals("/news/", ((TextView) form.findViewById(R.id.bookmark_tv_edit_folder)).getText().toString());
        click(form, R.id.bookmark_btn_edit_confirm);
        assertTrue(form.isFinishing());

        // One edit both renames and moves the bookmark: it is now found only under /news/, as A1
        // with the new address.
        BookmarkFile moved = (BookmarkFile) sm.getBookmarkList("/news/").get(0);
        assertEquals("A1", moved.getName());
        assertEquals("http://a1.example/", moved.getUrl());
        // This form returns data with its result. Afterwards only the news folder row is left at
        // the top level.
        shadowOf(act).receiveResult(request, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        idle();
        assertEquals(1, list.getCount());
        assertEquals("news", rowText(list, 0));
    }

    @Test
    public void moreThanNineBookmarksListInTheirOrder() {
        List<String> added = new ArrayList<String>();
        // Eleven entries, so the order has to come from position and not from the name. Sorted as
        // text, index 9 would hold Site 8 rather than Site 10.
        for (int i = 1; i <= 11; i++) {
            sm.addBookmark(file("Site " + i, "http://site" + i + ".example/", "//"), null);
            added.add("Site " + i);
        }
        ListView list = (ListView) start().findViewById(R.id.listview);
        assertEquals(added, names(sm.getFileList()));
        assertEquals("Site 10", ((Bookmark) list.getItemAtPosition(9)).getName());
    }

    @Test
    public void dragChangesPlaceOrMovesIntoAFolder() throws Exception {
        // The top level holds files A, X, B and C and folder F. Deleting X, the second file,
        // leaves A, B and C with a gap in their positions, and F as row 3.
        sm.addBookmark(file("A", "http://a.example/", "//"), null);
        sm.addBookmark(file("X", "http://x.example/", "//"), null);
        sm.addBookmark(file("B", "http://b.example/", "//"), null);
        sm.addBookmark(file("C", "http://c.example/", "//"), null);
        sm.addBookmark(folder("F"), null);
        // the delete leaves a gap in the positions
        sm.deleteBookmark(sm.getFileList().get(1), true);
        JKBookmarkAndHistoryActivity act = start();
        ListView list = (ListView) act.findViewById(R.id.listview);

        // Row 2 (C) dropped on row 0 moves to the front: C, A, B. The order is saved in the store,
        // and a newly started screen shows it too.
        drag(list, 2, 0);
        assertEquals(List.of("C", "A", "B"), names(sm.getFileList()));
        assertEquals("C", rowText(list, 0));
        assertEquals("A", rowText(list, 1));
        ListView reopened = (ListView) start().findViewById(R.id.listview);
        assertEquals("C", rowText(reopened, 0));
        assertEquals("A", rowText(reopened, 1));
        // a second drag on the same visit keeps the list, the database and a reopened page in step
        drag(list, 0, 1);
        assertEquals(List.of("A", "C", "B"), names(sm.getFileList()));
        assertEquals("C", rowText(list, 1));
        assertEquals("C", rowText((ListView) start().findViewById(R.id.listview), 1));

        // dropped below the folder row, it goes into the folder; its command carries the stored position
        drag(list, 0, 3);
        assertEquals(List.of("A"), names(sm.getBookmarkList("/F/")));
        // getCommandList returns JSON strings, and the last one is the move just made.
        List<String> commands = BookmarkDao.getCommandList();
        JSONObject move = new JSONObject(commands.get(commands.size() - 1));
        assertEquals("MV", move.getString("comm"));
        assertEquals(1, sm.getBookmarkList("/F/").get(0).getPosition());
        assertEquals(1, move.getInt("position"));
        assertEquals(List.of("C", "B"), names(sm.getFileList()));
        assertEquals(ShadowToast.getTextOfLatestToast(), act.getString(R.string.move_success));
        assertEquals(3, list.getCount());
    }

    @Test
    public void aScrolledListOpensMenusAndDragsOnThePressedRows() {
        // Files S0 to S29, then folder F at position 30, with F already holding an S29 at the same
        // address.
        for (int i = 0; i < 30; i++) {
            sm.addBookmark(file("S" + i, "http://s" + i + ".example/", "//"), null);
        }
        sm.addBookmark(folder("F"), null);
        sm.addBookmark(file("S29", "http://s29.example/", "/F/"), null);
        JKBookmarkAndHistoryActivity act = start();
        ListView list = (ListView) act.findViewById(R.id.listview);
        // Scrolling so that the first visible row is not 0 checks that the helpers' shift reaches
        // the right row: the menu on row 29 opens S29's page.
        list.setSelection(27);
        idle();
        assertTrue(list.getFirstVisiblePosition() > 0);
        longPressMenu(list, 29, 2);
        List<Intent> sent = shadowOf(act).getBroadcastIntents();
        assertEquals("http://s29.example/", sent.get(sent.size() - 1).getStringExtra(JKBrowserActivity.EXTRA_OPEN_URL));
        // the folder already holds this address, so the move fails and the rows stay
        drag(list, 29, 30);
        assertEquals(act.getString(R.string.move_failed_exist), ShadowToast.getTextOfLatestToast());
        assertEquals("S29", rowText(list, 29));
    }

    @Test
    public void aBookmarkDeletedInAnOpenFolderStaysGone() {
        sm.addBookmark(folder("news"), null);
        sm.addBookmark(file("B", "http://b.example/", "/news/"), null);
        sm.addBookmark(file("C", "http://c.example/", "/news/"), null);
        ListView list = (ListView) start().findViewById(R.id.listview);
        // Opening news at row 0 lists B at row 1 and C at row 2. Deleting row 1 removes B, and C
        // moves up.
        tapRow(list, 0);
        longPressMenu(list, 1, 0);
        assertEquals("C", rowText(list, 1));
        // closed and opened again, the folder shows what it holds
        tapRow(list, 0);
        tapRow(list, 0);
        // Two rows, the folder and C, show that B is gone from the store as well as from the
        // screen.
        assertEquals(2, list.getCount());
        assertEquals("C", rowText(list, 1));
    }

    @Test
    public void theListChangesOnlyWhenTheLoadHasEnded() {
        sm.addBookmark(file("A", "http://a.example/", "//"), null);
        List<Runnable> work = new ArrayList<Runnable>();
        // Tasks are now queued instead of run, so the test decides when the worker part runs.
        // start() still idles, but nothing has loaded yet.
        ShadowPausedAsyncTask.overrideExecutor(work::add);
        JKBookmarkAndHistoryActivity act = start();
        ListView list = (ListView) act.findViewById(R.id.listview);
        // the worker's part runs, its result is not yet back on the main thread
        for (Runnable r : new ArrayList<Runnable>(work)) {
            r.run();
        }
        // ListView keeps its own count and updates it when the adapter notifies. Equal counts here
        // mean the worker part alone did not change the adapter's data.
        assertEquals(list.getCount(), list.getAdapter().getCount());
        idle();
        // After idling, the posted result lands and A shows.
        assertEquals(1, list.getCount());
    }

    @Test
    public void afterARestartClearEmptiesTheListOnScreen() {
        sm.addBookmark(file("A", "http://a.example/", "//"), null);
        ActivityController<JKBookmarkAndHistoryActivity> screen = Robolectric.buildActivity(JKBookmarkAndHistoryActivity.class).setup();
        idle();
        // recreate() destroys and rebuilds the activity. The clear button and its confirm must
        // then act on the list the new instance shows, leaving 0 rows.
        screen.recreate();
        idle();
        JKBookmarkAndHistoryActivity act = screen.get();
        ListView list = (ListView) act.findViewById(R.id.listview);
        assertEquals(1, list.getCount());
        click(act, R.id.bookmark_btn_clear);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_delete_confirm).performClick();
        idle();
        assertTrue(sm.getFileList().isEmpty());
        assertEquals(0, list.getCount());
    }
}
