/*
 * Exercises SyncManager's bookmark store and its queue of upload commands against a fresh
 * JKDatabase in every test. Each add, rename, move or delete that succeeds changes the rows and
 * queues a JSON command with a "comm" field and the item's "data"; a refused change returns a
 * negative code and queues nothing. Parent paths are strings such as "/news/", with "//" for the
 * root, and a folder's children follow it when it is renamed or deleted.
 */
package com.norteren.goddess.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.Browser;

import com.norteren.goddess.database.JKDatabase;
import com.norteren.goddess.sync.BaseData.Bookmark;
import com.norteren.goddess.sync.BaseData.BookmarkFile;
import com.norteren.goddess.sync.BaseData.BookmarkFolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SyncManagerTest {
	private SyncManager sm;

	@Before
	public void freshDatabase() {
		// the database helper is a process-wide singleton; give each test its own file
		ReflectionHelpers.setStaticField(JKDatabase.class, "sInstance", null);
		sm = new SyncManager();
		// Pending commands are cleared too, so each test sees only what its own steps queue.
		sm.clearCommands();
	}

	private static BookmarkFolder folder(String name) {
		BookmarkFolder f = new BookmarkFolder();
		f.setName(name);
		return f;
	}

	/** A bookmark file to add; UserManagerTest uses it too. */
	public static BookmarkFile file(String name, String url, String parent) {
		BookmarkFile f = new BookmarkFile();
		f.setName(name);
		f.setTitle(name);
		f.setUrl(url);
		f.setParent(parent);
		return f;
	}

	public static List<String> names(List<? extends Bookmark> list) {
		// Keeps list order, so comparing against List.of checks the ordering as well.
		List<String> ret = new ArrayList<String>();
		for (Bookmark b : list) {
			ret.add(b.getName());
		}
		return ret;
	}

	private static List<String> comms(String commands) throws Exception {
		// The upload command is a run of JSON objects with no enclosing brackets, so wrapping it
		// in [ ] parses it as one array; a malformed string makes JSONArray throw.
		JSONArray array = new JSONArray("[" + commands + "]");
		List<String> ret = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			ret.add(array.getJSONObject(i).getString("comm"));
		}
		return ret;
	}

	@Test
	public void bookmarksAndFoldersChangeAndQueueTheirCommands() throws Exception {
		assertEquals(1, sm.addBookmark(folder("news"), null));
		// -11: a second folder with the same name is refused.
		assertEquals(-11, sm.addBookmark(folder("news"), null));
		assertEquals(1, sm.addBookmark(file("A", "http://a.example/", "//"), null));
		// -10: the same URL in the same folder is refused even under another name.
		assertEquals(-10, sm.addBookmark(file("A2", "http://a.example/", "//"), null));
		assertEquals(1, sm.addBookmark(file("B", "http://b.example/", "/news/"), null));
		assertEquals(1, sm.addBookmark(file("C", "http://c.example/", "/news/"), null));
		assertEquals(List.of("news"), names(sm.getFolderList()));
		assertEquals(List.of("A"), names(sm.getFileList()));
		assertEquals(List.of("B", "C"), names(sm.getBookmarkList("/news/")));

		assertEquals(1, sm.updateBookmarkFile(sm.getFileList().get(0), "A1", "http://a1.example/", null));
		assertEquals("http://a1.example/", ((BookmarkFile) sm.getFileList().get(0)).getUrl());

		ArrayList<Bookmark> inNews = sm.getBookmarkList("/news/");
		// Moving C to B's position puts C first and pushes B after it.
		assertEquals(1, sm.changeBookmarkPosition(inNews.get(1), inNews.get(0).getPosition()));
		assertEquals(List.of("C", "B"), names(sm.getBookmarkList("/news/")));

		// as the bookmark screen does: append after the target folder's content
		BookmarkFile a1 = sm.getFileList().get(0);
		// Two items are already in the folder, so A1 gets position 3 and lands after them.
		a1.setPosition(sm.getCountByFolder(sm.getFolderList().get(0)) + 1);
		assertEquals(1, sm.changeBookmarkParent(a1, "/news/"));
		assertTrue(sm.getFileList().isEmpty());

		// Renaming the folder carries its children to the new path and leaves none under the old
		// one.
		assertEquals(1, sm.updateBookmarkFolder(sm.getFolderList().get(0), "daily"));
		assertEquals(List.of("C", "B", "A1"), names(sm.getBookmarkList("/daily/")));
		assertTrue(sm.getBookmarkList("/news/").isEmpty());

		assertEquals(1, sm.deleteBookmark(sm.getBookmarkList("/daily/").get(0), true));
		// Deleting the folder with true removes its remaining children as well, yet queues a
		// single DEL for the folder.
		assertEquals(1, sm.deleteBookmark(sm.getFolderList().get(0), true));
		assertTrue(sm.getAllBookmarkListByDB().isEmpty());

		// Four ADDs for the folder, A, B and C, since the refused adds queue nothing; RN for the
		// file update, MV for the reorder and for the parent change, RN for the folder rename, and
		// one DEL per deleteBookmark call.
		List<String> expected = List.of("ADD", "ADD", "ADD", "ADD", "RN", "MV", "MV", "RN", "DEL", "DEL");
		assertEquals(expected, comms(sm.getUploadCommand()));
		// saved commands come back from the file once the pending list is cleared
		sm.saveCommands();
		assertEquals(expected, comms(sm.getUploadCommand()));
	}

	@Test
	public void movingIntoAFolderChecksOnlyThatFolder() {
		assertEquals(1, sm.addBookmark(folder("news"), null));
		assertEquals(1, sm.addBookmark(file("B", "http://b.example/", "/news/"), null));
		// the same URL may stand in another folder
		assertEquals(1, sm.addBookmark(file("B root", "http://b.example/", "//"), null));
		// B root has the same URL as B, which already sits in /news/, so the move is refused with
		// -10.
		assertEquals(-10, sm.changeBookmarkParent(sm.getFileList().get(0), "/news/"));
		assertEquals(1, sm.addBookmark(file("D", "http://d.example/", "//"), null));
		// Index 1 is D, because B root is still at the root ahead of it.
		assertEquals(1, sm.changeBookmarkParent(sm.getFileList().get(1), "/news/"));
		assertEquals(List.of("B", "D"), names(sm.getBookmarkList("/news/")));
	}

	@Test
	public void traversalTakesInTheBookmarksOfRootFolders() {
		assertEquals(1, sm.addBookmark(folder("news"), null));
		assertEquals(1, sm.addBookmark(file("B", "http://b.example/", "/news/"), null));
		assertEquals(List.of("news", "B"), names(sm.getAllBookmarkListByTraversal()));
	}

	@Test
	public void emptyingAFolderQueuesADeleteForEachChild() throws Exception {
		assertEquals(1, sm.addBookmark(folder("news"), null));
		assertEquals(1, sm.addBookmark(file("B", "http://b.example/", "/news/"), null));
		assertEquals(1, sm.addBookmark(file("C", "http://c.example/", "/news/"), null));
		sm.clearCommands();
		// With false the folder itself stays; each child is removed and queued as its own DEL
		// carrying that child's name.
		assertEquals(1, sm.deleteBookmark(sm.getFolderList().get(0), false));
		assertEquals(List.of("news"), names(sm.getFolderList()));
		assertTrue(sm.getBookmarkList("/news/").isEmpty());
		JSONArray sent = new JSONArray("[" + sm.getUploadCommand() + "]");
		assertEquals(2, sent.length());
		assertEquals("DEL B", sent.getJSONObject(0).getString("comm") + " " + sent.getJSONObject(0).getJSONObject("data").getString("name"));
		assertEquals("DEL C", sent.getJSONObject(1).getString("comm") + " " + sent.getJSONObject(1).getJSONObject("data").getString("name"));
	}

	/** The system browser's saved bookmarks, as its provider serves them. */
	public static class SystemBookmarks extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query answers with the same single row, whatever selection, arguments or sort
			// order it asks for; a column gets its value only if the projection names it.
			MatrixCursor c = new MatrixCursor(projection);
			c.newRow().add(Browser.BookmarkColumns.TITLE, "Example").add(Browser.BookmarkColumns.URL, "http://example.com/");
			return c;
		}
		public String getType(Uri uri) { return null; }
		/**
		 * Writes change nothing: insert returns no URI, and delete and update report no rows.
		 */
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void importedSystemBookmarksStandAtTheRoot() {
		// Registered under the "browser" authority, so the import's query reaches this provider.
		Robolectric.setupContentProvider(SystemBookmarks.class, "browser");
		sm.inputSystemBookmark();
		// The imported bookmark lands at the root.
		assertEquals(List.of("Example"), names(sm.getFileList()));
	}
}
