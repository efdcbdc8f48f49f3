/*
 * Runs UserManager's account calls and bookmark sync against the test portal: registering, logging
 * in with its own and third-party accounts, changing and finding passwords, and uploading and
 * downloading bookmarks through a SyncManager on the same database. Each test gets a fresh
 * database and manager, plus a random user name, so its registration never meets an account left
 * on the portal by an earlier test. The bookmark helpers come from SyncManagerTest.
 */
package com.norteren.goddess.manager;

import static com.norteren.goddess.sync.SyncManagerTest.file;
import static com.norteren.goddess.sync.SyncManagerTest.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.norteren.goddess.TestPortal;
import com.norteren.goddess.database.JKDatabase;
import com.norteren.goddess.model.UserInfo;
import com.norteren.goddess.sync.BaseData.BookmarkFolder;
import com.norteren.goddess.sync.SyncManager;
import com.norteren.mobile.browser.controller.JKControllers;

import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {
	private UserManager um;
	/**
	 * "u" plus the first 8 characters of a random UUID, new for every test because JUnit builds
	 * one instance per test.
	 */
	private final String name = "u" + UUID.randomUUID().toString().substring(0, 8);

	@Before
	public void setUp() {
		TestPortal.start();
		// process singletons: the database and the manager (with its DAO) start again
		ReflectionHelpers.setStaticField(JKDatabase.class, "sInstance", null);
		ReflectionHelpers.setStaticField(UserManager.class, "mInstance", null);
		um = UserManager.getInstance();
	}

	@Test
	public void registerLogInChangeAndFindThePassword() {
		assertEquals(UserManager.CODE_SUCCESS, um.register(name, "pw1", "pw1"));
		// Emptying the user info first means the checks below pass only if login fills it in.
		um.setUserInfo(new UserInfo());
		assertEquals(UserManager.CODE_FAIL, um.login(name, "wrong"));
		assertEquals(UserManager.CODE_SUCCESS, um.login(name, "pw1"));
		assertEquals(name, um.getUserInfo().getUserId());
		assertEquals(name, um.getUserInfo().getNickName());
		assertEquals(UserManager.SOURCE_JIKE, um.getUserInfo().getSource());

		// changePassWord returns 0 on success and -1 when the old password is wrong.
		assertEquals(0, um.changePassWord("pw1", "pw2"));
		assertEquals(UserManager.CODE_FAIL, um.login(name, "pw1"));
		assertEquals(UserManager.CODE_SUCCESS, um.login(name, "pw2"));
		assertEquals(0, um.findPassWord(name));

		// A third-party login replaces the current user's nickname and source.
		assertEquals(UserManager.CODE_SUCCESS, um.loginWithThirdAccount("token", "42", "Ann", UserManager.SOURCE_SINA));
		assertEquals("Ann", um.getUserInfo().getNickName());
		assertEquals(UserManager.SOURCE_SINA, um.getUserInfo().getSource());
	}

	@Test
	public void refusalsGetTheirOwnCodes() {
		assertEquals(UserManager.CODE_SUCCESS, um.register(name, "pw1", "pw1"));
		assertEquals(UserManager.CODE_REGISTER_NAME_EXIST, um.register(name, "pw1", "pw1"));
		assertEquals(-1, um.changePassWord("wrong", "pw2"));
		assertEquals(-1, um.findPassWord("nobody-" + name));
		// With a pid the server does not know, the refresh answers CODE_INVALID.
		um.getUserInfo().setJikePid("stale");
		assertEquals(UserManager.CODE_INVALID, um.getUserInfoFromNet());
	}

	@Test
	public void bookmarksGoUpAndTheServersTreeReplacesTheLocalOnes() {
		SyncManager sm = new SyncManager();
		// Pending commands are cleared so that only this test's changes go up.
		sm.clearCommands();
		assertEquals(UserManager.CODE_SUCCESS, um.register(name, "pw", "pw"));
		BookmarkFolder work = new BookmarkFolder();
		work.setName("work");
		sm.addBookmark(work, null);
		sm.addBookmark(file("A", "http://a.example/", "/work/"), null);
		sm.addBookmark(file("B", "http://b.example/", "//"), null);

		// uploadData returns 0 and leaves no command pending; the server's count then comes back
		// as the string "2".
		assertEquals(0, um.uploadData());
		assertEquals("", sm.getUploadCommand());
		assertEquals("2", um.getBookmarkCountFromServer());

		// local changes: all gone, one new bookmark pending; downloading first sends it up
		sm.deleteAll();
		sm.addBookmark(file("C", "http://c.example/", "//"), null);
		// downloadData returns 0, and afterwards the server's tree stands locally: the folder and
		// A come back, and C, sent up first, sits at the root beside B.
		assertEquals(0, um.downloadData());
		assertEquals(List.of("work"), names(sm.getFolderList()));
		assertEquals(List.of("A"), names(sm.getBookmarkList("/work/")));
		assertEquals(List.of("B", "C"), names(sm.getFileList()));
		// The stored user data version reads 2 after this upload and download.
		assertEquals(2f, JKControllers.getSettingController().getUserPreferences().getUserDataVersion(), 0f);
	}

	@Test
	public void aTopLevelBookmarkWithAnEmptyParentComesDownAmongTheRootFiles() {
		SyncManager sm = new SyncManager();
		sm.clearCommands();
		assertEquals(UserManager.CODE_SUCCESS, um.register(name, "pw", "pw"));
		// the server keeps the empty parent it was sent, and answers with it
		sm.addBookmark(file("E", "http://e.example/", ""), null);
		// After the round trip, E, whose parent was sent empty, must be listed by getFileList with
		// the root files.
		assertEquals(0, um.uploadData());
		assertEquals(0, um.downloadData());
		assertEquals(List.of("E"), names(sm.getFileList()));
	}

	@Test
	public void passwordsWhoseStringHashesCollideHashApart() {
		// "Aa" and "BB" have the same String.hashCode()
		assertNotEquals(um.hashPassword(name, "Aa"), um.hashPassword(name, "BB"));
	}
}
