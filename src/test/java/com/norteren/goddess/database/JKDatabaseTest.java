/*
 * Checks JKDatabase on a new instance per test: the seeded search engines and guide sites, search
 * words stored once each, and a download row's insert, update, read and delete. freshDatabase
 * clears sInstance by reflection before getInstance, so each test sees only the seeded rows.
 */
package com.norteren.goddess.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.norteren.goddess.JKBrowserApplication;
import com.norteren.goddess.download.DownConstants;
import com.norteren.goddess.download.DownloadItem;
import com.norteren.goddess.model.DetailedURL;
import com.norteren.goddess.model.GuideCategory;
import com.norteren.goddess.model.SearchEngine;
import com.norteren.goddess.model.SearchHistoryItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class JKDatabaseTest {
	private JKDatabase db;

	@Before
	public void freshDatabase() {
		ReflectionHelpers.setStaticField(JKDatabase.class, "sInstance", null);
		db = JKDatabase.getInstance();
	}

	@Test
	public void enginesAreSeededPerCategoryAndSearchWordsAreKept() {
		Context ctx = JKBrowserApplication.getApplication();
		List<List<SearchEngine>> engines = db.getAllEngines();
		// Expected engine count per category; getAllEngines returns one list per type, indexed 0
		// to 3.
		int[] sizes = { 3, 2, 2, 2 };
		for (int type = 0; type < 4; type++) {
			assertEquals(sizes[type], engines.get(type).size());
			for (SearchEngine se : engines.get(type)) {
				assertEquals(type, se.getType());
				// getIdentifier returns 0 when no drawable has that name, so each engine's icon
				// name must resolve.
				assertNotEquals(0, ctx.getResources().getIdentifier(se.getIcon(), "drawable", ctx.getPackageName()));
			}
		}
		// the keyword is encoded in the engine's own charset
		SearchEngine gbk = engines.get(2).get(0);
		assertEquals("gbk", gbk.getEncode());
		// The space becomes + and the character gives two escaped bytes under gbk, while the next
		// check gets three under the first category-0 engine's charset.
		assertTrue(gbk.getSearchURL("中 a").endsWith("q=%D6%D0+a"));
		assertTrue(engines.get(0).get(0).getSearchURL("中").endsWith("q=%E4%B8%AD"));

		// A new word returns 0; a word already stored returns -1 and is not added again. The list
		// keeps insertion order.
		assertEquals(0, db.insertSearchHistory("cats"));
		assertEquals(-1, db.insertSearchHistory("cats"));
		assertEquals(0, db.insertSearchHistory("dogs"));
		List<String> words = new ArrayList<String>();
		for (SearchHistoryItem item : db.getAllSearchHistoryItem()) {
			words.add(item.getText());
		}
		assertEquals(List.of("cats", "dogs"), words);
	}

	@Test
	public void downloadRowsAreInsertedModifiedReadAndDeleted() {
		DownloadItem item = new DownloadItem("http://files.example/a.zip");
		item.setFolder("apps");
		item.setState(DownConstants.STATE_TASK_DOWNLADING);
		long row = db.insertDownload(item);
		// insertDownload returns the new row id and also sets it on the item.
		assertEquals(row, item.getId());
		// a download still running is stored as aborted
		assertEquals(DownConstants.STATE_TASK_ABORT, db.getDownloadInfo(item.getId()).getState());

		item.setState(DownConstants.STATE_TASK_FINISHED);
		item.setBytesFinished(50);
		item.setTotal(100);
		item.setProgress(50);
		db.modifyDownload(item);
		DownloadItem read = db.getAllDownloads().get(0);
		// The file name comes from the last segment of the URL, and the folder reads back as the
		// sub-folder.
		assertEquals("a.zip", read.getFileName());
		assertEquals("apps", read.getSubFolder());
		assertEquals(DownConstants.STATE_TASK_FINISHED, read.getState());
		assertEquals(50, read.getBytesFinished());
		assertEquals(100, read.getTotal());

		db.delDownload(item.getId());
		assertNull(db.getDownloadInfo(item.getId()));
	}

	@Test
	public void guideSitesAreSeededFromTheGuideFile() {
		List<DetailedURL> sites = db.getAllGuideSites();
		// 24 seeded sites, each of type 4, with an http address and a title of at most four
		// characters.
		assertEquals(24, sites.size());
		for (DetailedURL site : sites) {
			assertEquals(4, site.getType());
			assertTrue(site.getUrl().toString().startsWith("http"));
			assertTrue(site.getTitle().length() <= 4);
		}
		List<GuideCategory> cats = db.getAllGuideRootCategories();
		assertEquals(6, cats.size());
		// beyond the shown number categories start hidden
		assertEquals(GuideCategory.STATUS_SHOW, cats.get(4).mStatus);
		assertEquals(GuideCategory.STATUS_HIDE, cats.get(5).mStatus);
		// A hidden category still has its four sites readable by its id.
		assertEquals(4, db.getGuideSite(cats.get(5).mId).size());
	}
}
