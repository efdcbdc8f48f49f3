/*
 * Runs downloads end to end through DownloadMgr and its bound service against local HTTP servers.
 * TestPortal serves /files/NAME?size=N at once, and DownloadTestKit.HeldFile serves half a body
 * and then waits until let go. Each test binds a fresh manager and adds a listener that appends
 * "finished NAME" or "failed URL" to events. Tests then poll with waitFor on those events or on
 * the stored state that DownloadTestKit.state reads from the database.
 */
package com.norteren.goddess.download;

import static com.norteren.goddess.BrowserScreen.waitFor;
import static com.norteren.goddess.download.DownloadTestKit.state;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norteren.goddess.BrowserScreen;
import com.norteren.goddess.JKBrowserApplication;
import com.norteren.goddess.R;
import com.norteren.goddess.TestPortal;
import com.norteren.goddess.api.DownloadAPI;
import com.norteren.goddess.database.JKDatabase;
import com.norteren.goddess.webpage.TabManager;
import com.norteren.mobile.browser.controller.JKControllers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadMgrTest {
	private final Application app = JKBrowserApplication.getApplication();
	private DownloadMgr mgr;
	private DownloadTestKit.HeldFile held;
	private final List<String> events = new ArrayList<String>();
	/** The stored state a failure listener reads. */
	private int failedState = -1;

	@Before
	public void bindService() throws Exception {
		mgr = DownloadTestKit.bind();
		held = new DownloadTestKit.HeldFile();
		mgr.addDownloadEventListener(new DownloadListener() {
			public void onTaskFinished(int id, DownloadItem item) { events.add("finished " + item.getFileName()); }
			public void onTaskFailed(int id, DownloadItem item) { failedState = item.getState(); events.add("failed " + item.getUrl()); }
		});
	}

	@After
	public void stopServer() {
		held.stop();
	}

	private String file(String name, int size) {
		// TestPortal.start gives the portal's base address and size sets the body length;
		// portalBody rebuilds the bytes expected for the same name and size.
		return TestPortal.start() + "/files/" + name + "?size=" + size;
	}

	private static byte[] portalBody(String name, int size) {
		byte[] b = new byte[size];
		// Byte i is character i of the name, cycling: for "a.zip" and size 7 the bytes are a . z i
		// p a .
		for (int i = 0; i < size; i++) b[i] = (byte) name.charAt(i % name.length());
		return b;
	}

	/** The last notification as the status bar would draw it. */
	private View notificationView() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> all = shadowOf(nm).getAllNotifications();
		// Applies the notification's RemoteViews to a throwaway parent, inflating real views whose
		// texts and progress can then be read.
		return all.get(all.size() - 1).contentView.apply(app, new FrameLayout(app));
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void linkFromTheWebViewIsDownloadedAndOpened() throws Exception {
		BrowserScreen.launch(null);
		String url = file("song.mp3", 30000);
		// Calls the current WebView's download listener through its shadow, as a page link would;
		// the filename in the content disposition names the saved file.
		shadowOf(TabManager.getInstance().getCurrentTab().getWebView()).getDownloadListener()
				.onDownloadStart(url, "ua", "attachment; filename=\"song.mp3\"", "audio/mpeg", 30000);
		waitFor(() -> events.contains("finished song.mp3"));

		File song = new File(IOOperation.getDownloadFolder(), "song.mp3");
		assertArrayEquals(portalBody("song.mp3", 30000), Files.readAllBytes(song.toPath()));
		View n = notificationView();
		assertEquals(app.getString(R.string.downloadService_Notification_DownloadComplete), text(n, R.id.tv_download_stat));
		assertEquals("100%", text(n, R.id.tv_percent));
		assertEquals(100, ((ProgressBar) n.findViewById(R.id.pb_progress)).getProgress());
		// auto-open with "install after download" on: the worker thread hands the file to its viewer
		Intent[] open = new Intent[1];
		// getNextStartedActivity takes each started intent in turn, so the poll skips other
		// intents until a VIEW one comes; the one-slot array lets the lambda keep it.
		waitFor(() -> (open[0] = shadowOf(app).getNextStartedActivity()) != null && Intent.ACTION_VIEW.equals(open[0].getAction()));
		assertEquals(song.getAbsolutePath(), open[0].getData().getPath());
		assertEquals("audio/*", open[0].getType());
	}

	@Test
	public void finishedWithoutAutoOpenStaysFinished() throws Exception {
		int id = mgr.createDownload(file("plain.txt", 5000), null, null, false, true, false);
		waitFor(() -> !events.isEmpty());

		// Exactly one event, and it is the finish.
		assertEquals("[finished plain.txt]", events.toString());
		assertEquals(DownConstants.STATE_TASK_FINISHED, state(id));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> all = shadowOf(nm).getAllNotifications();
		// Tapping the last notification fires the intent saved in its PendingIntent, which carries
		// the download list action.
		Intent tap = shadowOf(all.get(all.size() - 1).contentIntent).getSavedIntent();
		assertEquals("com.norteren.goddess.OPEN_BROWSER_DOWNLOAD_LIST", tap.getAction());
	}

	@Test
	public void deleteWithTheFileRemovesTheWrittenFile() throws Exception {
		int id = mgr.createDownload(file("a.zip", 3000), null, "mine", false, true, true);
		waitFor(() -> state(id) == DownConstants.STATE_TASK_FINISHED);
		// The third argument names the sub-folder the file is written under.
		File zip = new File(IOOperation.getDownloadFolder("mine"), "a.zip");
		assertTrue(zip.exists());

		// Returns 0 when the task is removed with its file; a second delete of the gone id returns
		// -1.
		assertEquals(0, mgr.delDownload(id, true));
		assertFalse(zip.exists());
		assertNull(mgr.getDownloadInfo(id));
		assertEquals(-1, mgr.delDownload(id, true));
	}

	@Test
	public void sameAddressAsksAndYesDownloadsItAnew() throws Exception {
		String url = file("twice.bin", 4000);
		int first = mgr.createDownload(url, null, null, false, true, false);
		waitFor(() -> state(first) == DownConstants.STATE_TASK_FINISHED);

		// A second request for the same URL returns 0 and starts UserAnwseredActivity to ask,
		// instead of starting a task.
		assertEquals(0, mgr.createDownload(url, null, null, false, true, false));
		Intent ask = shadowOf(app).getNextStartedActivity();
		assertEquals(UserAnwseredActivity.class.getName(), ask.getComponent().getClassName());
		// Built from that intent, the activity shows a dialog with the URL in tv_detail; the
		// confirm button answers yes and finishes the activity.
		UserAnwseredActivity dialog = Robolectric.buildActivity(UserAnwseredActivity.class, ask).setup().get();
		Dialog shown = ShadowDialog.getLatestDialog();
		assertEquals(url, text(shown.findViewById(android.R.id.content), R.id.tv_detail));
		shown.findViewById(R.id.bookmark_btn_edit_confirm).performClick();
		assertTrue(dialog.isFinishing());

		// Yes removes the first task's record and starts a new task, whose finish is the second
		// event.
		assertNull(mgr.getDownloadInfo(first));
		waitFor(() -> events.size() == 2);
		DownloadItem again = JKDatabase.getInstance().getAllDownloads().get(0);
		assertEquals(DownConstants.STATE_TASK_FINISHED, again.getState());
		// the old file went with the old task, so the new one keeps the name
		assertEquals("twice.bin", again.getFileName());
	}

	@Test
	public void maxDownloadsSettingHoldsTheNextTaskUntilOneIsDone() throws Exception {
		JKControllers.getSettingController().getDefaultPreference().setMaxDownload(1);
		int running = mgr.createDownload(held.url("big.bin"), null, null, false, true, false);
		// HeldFile stops halfway, so this task stays downloading and holds the only slot.
		waitFor(() -> state(running) == DownConstants.STATE_TASK_DOWNLADING);
		int waiting = mgr.createDownload(file("next.txt", 2000), null, null, false, true, false);
		// The second task is stored but not started while the slot is taken.
		assertEquals(DownConstants.STATE_TASK_NOT_START, state(waiting));

		// the waiting task starts once the running one is done
		held.letGo();
		waitFor(() -> state(waiting) == DownConstants.STATE_TASK_FINISHED);
		assertEquals(DownConstants.STATE_TASK_FINISHED, state(running));
	}

	@Test
	public void wifiOnlySettingKeepsTheTaskUnstarted() throws Exception {
		// Wi-Fi only, on a mobile network: the task is kept but not started
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(app.getString(R.string.key_only_download_in_wifi_preference), true).commit();
		int paused = mgr.createDownload(file("later.txt", 2000), null, null, false, true, false);
		// Gives the service 200 ms in which it could have started the task, before checking that
		// it did not and wrote no file.
		BrowserScreen.idle(200);
		assertEquals(DownConstants.STATE_TASK_NOT_START, state(paused));
		assertFalse(new File(IOOperation.getDownloadFolder(), "later.txt").exists());
	}

	@Test
	public void failedDownloadIsReportedAndCanBeResumed() throws Exception {
		// The first request gets a 500; letting go beforehand means a later request is not held
		// halfway.
		held.failures = 1;
		held.letGo();
		int id = mgr.createDownload(held.url("flaky.bin"), null, null, false, true, false);
		waitFor(() -> !events.isEmpty());

		assertEquals("[failed " + held.url("flaky.bin") + "]", events.toString());
		// The state the listener read shows the task was already stored as aborted when
		// onTaskFailed ran.
		assertEquals(DownConstants.STATE_TASK_ABORT, failedState);
		assertEquals(DownConstants.STATE_TASK_ABORT, state(id));
		assertEquals(app.getString(R.string.downloadService_MSG_downFailed, held.url("flaky.bin")),
				ShadowToast.getTextOfLatestToast());

		// startTask restarts the same stored task and returns its id; the next request is served
		// in full.
		assertEquals(id, mgr.mDownService.startTask(id));
		waitFor(() -> state(id) == DownConstants.STATE_TASK_FINISHED);
		assertArrayEquals(DownloadTestKit.HeldFile.body(),
				Files.readAllBytes(new File(IOOperation.getDownloadFolder(), "flaky.bin").toPath()));
	}

	/** Starts a held download and pauses it once its first half is written. */
	private int pausedHalfway(String name) throws Exception {
		int id = mgr.createDownload(held.url(name), null, null, false, true, false);
		// Half is 20000 bytes, the amount HeldFile sends before waiting on its gate.
		waitFor(() -> mgr.getDownloadInfo(id).getBytesFinished() == DownloadTestKit.HeldFile.SIZE / 2);
		// abortTask returns 0. Letting go then releases the hanging response, so the worker can
		// end and store the aborted state.
		assertEquals(0, mgr.mDownService.abortTask(id));
		held.letGo();
		waitFor(() -> state(id) == DownConstants.STATE_TASK_ABORT);
		return id;
	}

	@Test
	public void resumeAfterThePartWasDeletedDownloadsTheWholeFile() throws Exception {
		int id = pausedHalfway("gone.bin");
		File part = new File(IOOperation.getDownloadFolder(), "gone.bin");
		// With 20000 bytes recorded but no file, the resumed download must still end with all
		// 40000 bytes.
		assertTrue(part.delete());

		mgr.mDownService.startTask(id);
		waitFor(() -> state(id) == DownConstants.STATE_TASK_FINISHED);
		assertArrayEquals(DownloadTestKit.HeldFile.body(), Files.readAllBytes(part.toPath()));
	}

	@Test
	public void resumeFromAServerWithoutRangesKeepsOneCopy() throws Exception {
		// The server then answers a ranged request with 200 and the whole body.
		held.ignoresRange = true;
		int id = pausedHalfway("whole.bin");

		mgr.mDownService.startTask(id);
		waitFor(() -> state(id) == DownConstants.STATE_TASK_FINISHED);
		// One copy of the 40000 bytes, not the half already written followed by the whole body,
		// and a total of 40000.
		assertArrayEquals(DownloadTestKit.HeldFile.body(),
				Files.readAllBytes(new File(IOOperation.getDownloadFolder(), "whole.bin").toPath()));
		assertEquals(DownloadTestKit.HeldFile.SIZE, mgr.getDownloadInfo(id).getTotal());
	}

	@Test
	public void downloadApiFillsAMissingFileFromTheStart() throws Exception {
		// a stored task with bytes recorded whose file is gone
		DownloadItem stored = new DownloadItem(file("api.bin", 3000));
		stored.setFileName("api.bin");
		stored.setFolder("jkdownloads");
		stored.setState(DownConstants.STATE_TASK_ABORT);
		stored.setBytesFinished(1000);
		// The file is read right after download returns, so the call completes the transfer
		// itself; all 3000 bytes are written although 1000 were recorded.
		new DownloadAPI(app).download(new DownloadRunnable(new DownloadItem_Server(app, stored)));
		assertArrayEquals(portalBody("api.bin", 3000),
				Files.readAllBytes(new File(IOOperation.getDownloadFolder(), "api.bin").toPath()));
	}

	@Test
	public void appFoldersLieOnStorage() {
		// getFolder places a named folder directly under the SD card folder.
		assertEquals(new File(IOOperation.getSDCardFolder(), IOOperation.DIR_SD_QUICK_ACCESS),
				IOOperation.getFolder(IOOperation.DIR_SD_QUICK_ACCESS));
	}
}
