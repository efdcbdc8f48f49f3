package com.norteren.goddess.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.norteren.goddess.JKBrowserApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JKGoddessContentProviderTest {
	@Test
	public void historyIsServedThroughAContentResolver() {
		ContentResolver cr = JKBrowserApplication.getApplication().getContentResolver();
		Uri history = Uri.parse("content://JKBrowser/history");
		ContentValues cv = new ContentValues();
		cv.put("title", "A");
		cv.put("url", "http://a.example/");
		cv.put("date", 1000L);
		Uri row = cr.insert(history, cv);
		// The last path segment of the returned URI is the new row id.
		assertTrue(Long.parseLong(row.getLastPathSegment()) > 0);

		cv.put("title", "A2");
		// The ? takes the selection argument; the result is the number of rows changed.
		assertEquals(1, cr.update(history, cv, "url=?", new String[] { "http://a.example/" }));
		Cursor c = cr.query(history, new String[] { "title" }, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("A2", c.getString(0));
		// Still one row: the update changed the existing row instead of adding one.
		assertEquals(1, c.getCount());
		c.close();

		assertEquals(1, cr.delete(history, "url=?", new String[] { "http://a.example/" }));
		c = cr.query(history, null, null, null, null);
		assertEquals(0, c.getCount());
		c.close();
	}

	@Test
	public void aWriteLeavesAnOpenQueryReadable() {
		ContentResolver cr = JKBrowserApplication.getApplication().getContentResolver();
		Uri history = Uri.parse("content://JKBrowser/history");
		ContentValues cv = new ContentValues();
		cv.put("title", "A");
		cv.put("url", "http://a.example/");
		cr.insert(history, cv);
		// a reader's cursor, still unread while another call writes
		Cursor c = cr.query(history, new String[] { "title" }, null, null, null);
		cv.put("url", "http://b.example/");
		cr.insert(history, cv);
		// The earlier cursor still reads its row after the write, and a new query then sees both
		// rows.
		assertTrue(c.moveToFirst());
		assertEquals("A", c.getString(0));
		c.close();
		c = cr.query(history, null, null, null, null);
		assertEquals(2, c.getCount());
		c.close();
	}
}
