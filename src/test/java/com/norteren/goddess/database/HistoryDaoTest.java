/*
 * Checks HistoryDao's recording, scoped listing and deleting of visits, and that listing closes
 * its cursor. freshDatabase clears JKDatabase's sInstance by reflection, so each test starts
 * without earlier rows. It also keeps the default time zone so restoreZone can put it back after
 * the first test changes it.
 */
package com.norteren.goddess.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.norteren.goddess.model.HistoryItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HistoryDaoTest {
	private static final long HOUR = 3600 * 1000L;
	private TimeZone mZone;

	@Before
	public void freshDatabase() {
		ReflectionHelpers.setStaticField(JKDatabase.class, "sInstance", null);
		mZone = TimeZone.getDefault();
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(mZone);
	}

	private static List<String> titles(List<HistoryItem> items) {
		List<String> ret = new ArrayList<String>();
		for (HistoryItem item : items) {
			ret.add(item.getTitle());
		}
		return ret;
	}

	/**
	 * Writes the date column straight through SQL, bypassing the DAO, so a row can be placed at
	 * any time relative to local midnight.
	 */
	private static void redate(long id, long date) {
		JKDatabase.getDataBase().execSQL("update history set date = ? where _id = ?", new Object[] { date, id });
	}

	@Test
	public void recordsListsAndDeletesVisits() throws Exception {
		// twelve hours from UTC, so local days and UTC days differ by half a day
		long now = System.currentTimeMillis();
		// now % 24h is the UTC time of day. Before noon the zone goes twelve hours ahead and after
		// noon twelve hours behind, so the local date stays the UTC date while local midnight
		// moves twelve hours. At 03:00 UTC it is 15:00 local on the same day, and local midnight
		// was 12:00 UTC the day before.
		TimeZone.setDefault(TimeZone.getTimeZone(now % (24 * HOUR) < 12 * HOUR ? "GMT+12:00" : "GMT-12:00"));
		HistoryDao dao = new HistoryDao();
		long a = dao.insertHistoryItem("http://a.example/", "A", false);
		// A javascript: address is not recorded; the insert returns 0 instead of a row id.
		assertEquals(0, dao.insertHistoryItem("javascript:void(0)", "js", false));
		long b = dao.insertHistoryItem("http://b.example/", "B", false);
		long c = dao.insertHistoryItem("http://c.example/", "C", false);
		// A repeat address gives back the existing row id and replaces its title, yet the row
		// stays behind the later C and B in the list.
		assertEquals(a, dao.insertHistoryItem("http://a.example/", "A again", false));
		assertEquals(List.of("C", "B", "A again"), titles(dao.getHistoryList(HistoryDao.HISTORY_SCOPE_ALL)));

		Calendar midnight = Calendar.getInstance();
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		midnight.set(Calendar.MILLISECOND, 0);
		// A lands 1 ms after local midnight (today), B an hour before it (yesterday) and C 72
		// hours before it (later).
		redate(a, midnight.getTimeInMillis() + 1);
		redate(b, midnight.getTimeInMillis() - HOUR);
		redate(c, midnight.getTimeInMillis() - 72 * HOUR);
		assertEquals(List.of("A again"), titles(dao.getHistoryList(HistoryDao.HISTORY_SCOPE_TODAY)));
		assertEquals(List.of("B"), titles(dao.getHistoryList(HistoryDao.HISTORY_SCOPE_YESTERDAY)));
		assertEquals(List.of("C"), titles(dao.getHistoryList(HistoryDao.HISTORY_SCOPE_LATER)));

		assertEquals(1, dao.deleteSingleHistoryItem("http://b.example/"));
		dao.insertHistoryItem("http://d.example/", "D", false);
		// Lets the clock move past D's insert time before the scoped delete; A's redated time is
		// earlier than this run, so D is the single row counted.
		Thread.sleep(5);
		// only the visits since the app started go
		assertEquals(1, dao.deleteHistoryItems(HistoryDao.HISTORY_SCOPE_THIS_TIME));
		assertEquals(List.of("C", "A again"), titles(dao.getHistoryList(HistoryDao.HISTORY_SCOPE_ALL)));
		dao.deleteAllItems();
		assertEquals(0, dao.getHistoryList(HistoryDao.HISTORY_SCOPE_ALL).size());
	}

	@Test
	public void listingClosesItsCursor() {
		final List<Cursor> read = new ArrayList<Cursor>();
		// Records every cursor that getHistoryList asks for, so the test can check afterwards that
		// the list call closed it.
		HistoryDao dao = new HistoryDao() {
			@Override
			public Cursor getHistoryCursor(int scope, boolean private_flag) {
				Cursor c = super.getHistoryCursor(scope, private_flag);
				read.add(c);
				return c;
			}
		};
		dao.insertHistoryItem("http://a.example/", "A", false);
		assertEquals(List.of("A"), titles(dao.getHistoryList(HistoryDao.HISTORY_SCOPE_ALL)));
		assertTrue(read.get(read.size() - 1).isClosed());
	}
}
