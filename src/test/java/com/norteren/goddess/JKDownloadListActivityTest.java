/*
 * Exercises the download list screen against the real download service, with downloads served by a
 * local test server. Each test binds the service through DownloadTestKit, starts a download, waits
 * for its stored state, then opens the list the way the download notification's tap does and
 * drives its rows. The list has two groups, running downloads in group 0 and finished ones in
 * group 1, and the helpers build row 0 of a group, press its operation button or pick an entry
 * from its long-press popup. One server holds its file body until released, so a running download
 * can be paused before it ends.
 */
package com.norteren.goddess;

import static com.norteren.goddess.BrowserScreen.waitFor;
import static com.norteren.goddess.download.DownloadTestKit.state;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.norteren.goddess.database.JKDatabase;
import com.norteren.goddess.download.DownConstants;
import com.norteren.goddess.download.DownloadMgr;
import com.norteren.goddess.download.DownloadTestKit;
import com.norteren.goddess.download.IDownServiceCallback;
import com.norteren.goddess.download.IOOperation;
import com.norteren.goddess.widget.DownloadItemLayout;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class JKDownloadListActivityTest {
	private final Application app = JKBrowserApplication.getApplication();
	private DownloadMgr mgr;
	/**
	 * A server whose response waits until letGo() is called; it is stopped after each test so no
	 * held connection outlives it.
	 */
	private DownloadTestKit.HeldFile held;
	private ExpandableListView list;

	@Before
	public void bindService() throws Exception {
		mgr = DownloadTestKit.bind();
		held = new DownloadTestKit.HeldFile();
	}

	@After
	public void stopServer() {
		held.stop();
	}

	/** The list as the notification's tap opens it, once it shows the given rows per group. */
	private JKDownloadListActivity openList(int downloading, int finished) throws Exception {
		// The notification's action must resolve to this activity, so the list is opened as that
		// tap would open it.
		Intent tap = new Intent("com.norteren.goddess.OPEN_BROWSER_DOWNLOAD_LIST");
		assertEquals(JKDownloadListActivity.class.getName(),
				app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
		JKDownloadListActivity activity = Robolectric.buildActivity(JKDownloadListActivity.class, tap).setup().get();
		list = (ExpandableListView) activity.findViewById(R.id.listView_downloadList);
		// The adapter is filled from the service asynchronously, so this waits until both groups
		// hold the expected number of rows.
		waitFor(() -> count(0) == downloading && count(1) == finished);
		return activity;
	}

	private static List<String> texts(View v) {
		// Depth-first collection of every non-empty TextView's text, in child order, so a dialog's
		// whole wording can be compared as one list.
		List<String> ret = new ArrayList<String>();
		if (v instanceof TextView && ((TextView) v).length() > 0) {
			ret.add(((TextView) v).getText().toString());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ret.addAll(texts(((ViewGroup) v).getChildAt(i)));
		}
		return ret;
	}

	private int count(int group) {
		return list.getExpandableListAdapter().getChildrenCount(group);
	}

	private View row(int group) {
		// Always builds a fresh view for the group's first row, so repeated calls show the
		// adapter's current state.
		return list.getExpandableListAdapter().getChildView(group, 0, true, null, list);
	}

	private static Button button(View row) {
		return (Button) row.findViewById(R.id.imageButton_downloadItem_operation);
	}

	/** Long-presses the row and picks an entry of its menu. */
	private void menu(View row, int which) {
		// The long-click listener is called directly with this row; the popup it shows is the
		// latest one of the application.
		list.getOnItemLongClickListener().onItemLongClick(list, row, 1, 0);
		ListView items = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lv_popup);
		// As the tests use them, entry 2 renames and entry 0 deletes.
		items.performItemClick(items.getAdapter().getView(which, null, items), which, which);
	}

	@Test
	public void runningDownloadPausesAndResumes() throws Exception {
		int id = mgr.createDownload(held.url("movie.mp4"), null, null, false, true, false);
		waitFor(() -> state(id) == DownConstants.STATE_TASK_DOWNLADING);
		openList(1, 0);
		View row = row(0);
		assertEquals(app.getString(R.string.proceed_pause), button(row).getText().toString());

		button(row).performClick();
		// The held body is released only after the pause, so the download cannot finish before it
		// is aborted.
		held.letGo();
		// the worker thread stores the state, then tells the list
		waitFor(() -> app.getString(R.string.proceed_continue).equals(button(row).getText().toString()));
		assertEquals(DownConstants.STATE_TASK_ABORT, state(id));

		// Pressing the button again resumes; the download then completes and moves into the
		// finished group.
		button(row).performClick();
		waitFor(() -> count(1) == 1);
		assertEquals(DownConstants.STATE_TASK_FINISHED, state(id));
		assertArrayEquals(DownloadTestKit.HeldFile.body(),
				Files.readAllBytes(new File(IOOperation.getDownloadFolder(), "movie.mp4").toPath()));
	}

	@Test
	public void finishedDownloadOpensRenamesAndDeletes() throws Exception {
		int id = mgr.createDownload(TestPortal.start() + "/files/tool.apk?size=3000", null, null, false, true, false);
		waitFor(() -> state(id) == DownConstants.STATE_TASK_FINISHED);
		JKDownloadListActivity activity = openList(0, 1);

		// On a finished row the button opens the file with ACTION_VIEW, its path and the APK MIME
		// type.
		button(row(1)).performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(new File(IOOperation.getDownloadFolder(), "tool.apk").getAbsolutePath(), open.getData().getPath());
		assertEquals(IOOperation.MIME_TYPE_APK, open.getType());

		menu(row(1), 2);
		Dialog rename = ShadowDialog.getLatestDialog();
		EditText name = (EditText) rename.findViewById(R.id.edit_text);
		assertEquals("tool", name.getText().toString());
		assertEquals(".apk", ((TextView) rename.findViewById(R.id.tv_ext_name)).getText().toString());
		// An empty name is refused with a toast and leaves the stored name unchanged; the dialog
		// keeps the extension apart, so typing setup yields setup.apk.
		name.setText("");
		rename.findViewById(R.id.bookmark_btn_edit_confirm).performClick();
		assertEquals(app.getString(R.string.input_file_name), ShadowToast.getTextOfLatestToast());
		assertEquals("tool.apk", JKDatabase.getInstance().getDownloadInfo(id).getFileName());
		menu(row(1), 2);
		rename = ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.edit_text)).setText("setup");
		rename.findViewById(R.id.bookmark_btn_edit_confirm).performClick();
		assertEquals("setup.apk", JKDatabase.getInstance().getDownloadInfo(id).getFileName());
		assertEquals("setup.apk", ((TextView) row(1).findViewById(R.id.textView_downloadItem_title)).getText().toString());
		// the file itself takes the new name, and Open finds it
		assertFalse(new File(IOOperation.getDownloadFolder(), "tool.apk").exists());
		button(row(1)).performClick();
		assertEquals(new File(IOOperation.getDownloadFolder(), "setup.apk").getAbsolutePath(),
				shadowOf(app).getNextStartedActivity().getData().getPath());
		assertTrue(new File(IOOperation.getDownloadFolder(), "setup.apk").exists());

		// Clear asks about the open list it deletes, and nothing else
		list.expandGroup(1);
		activity.findViewById(R.id.btn_clear).performClick();
		String question = app.getString(R.string.downloadList_delSpecificList, app.getString(R.string.downloadList_title_finished, 1));
		assertEquals(List.of(question, app.getString(R.string.confirm), app.getString(R.string.cancel)),
				texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
		ShadowDialog.getLatestDialog().dismiss();

		menu(row(1), 0);
		assertEquals(0, count(1));
		assertTrue(JKDatabase.getInstance().getAllDownloads().isEmpty());
	}

	@Test
	public void progressArrivingWhileARowIsDeletedIsTakenCalmly() throws Exception {
		int id = mgr.createDownload(TestPortal.start() + "/files/tool.apk?size=3000", null, null, false, true, false);
		waitFor(() -> state(id) == DownConstants.STATE_TASK_FINISHED);
		JKDownloadListActivity activity = openList(0, 1);
		// the service's thread is halfway through the rows when the user deletes one of them
		CountDownLatch scanning = new CountDownLatch(1), deleted = new CountDownLatch(1);
		List<DownloadItemLayout> layouts = ReflectionHelpers.getField(activity, "mDownloadItemLayouts");
		// Stands in for another row whose getTaskID, called by the progress callback, pauses the
		// scan until the delete is done; -1 matches no task.
		DownloadItemLayout other = new DownloadItemLayout(activity) {
			@Override
			public int getTaskID() {
				scanning.countDown();
				try { deleted.await(); } catch (InterruptedException e) { throw new RuntimeException(e); }
				return -1;
			}
		};
		// one more row before and after the finished one
		layouts.add(0, other);
		layouts.add(other);
		IDownServiceCallback callback = ReflectionHelpers.getField(activity, "mDownServiceCallback");
		// The progress callback runs on its own thread like the service's; progress.get() rethrows
		// anything it threw, so the test fails if the shrunken list breaks the scan.
		FutureTask<Void> progress = new FutureTask<Void>(() -> { callback.refreshProgress(id, 1, 2); return null; });
		new Thread(progress).start();
		scanning.await();
		menu(row(1), 0);
		deleted.countDown();
		progress.get();
		assertEquals(0, count(1));
	}
}
