/*
 * Stores and queries browsing history in the history table through BaseDao's database.
 * insertHistoryItem keeps one row per url: it updates the row that getHistoryItemId finds, or
 * inserts a new one, and records whether BookmarkDao holds the url at that moment. Reads and
 * deletes select rows by a date range derived from a scope constant, and reads also filter on the
 * privacymode column. Day boundaries are computed from the current time and the default time zone
 * at each call, so "today" follows the device's local midnight.
 */
package com.norteren.goddess.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norteren.goddess.JKBrowserApplication;
import com.norteren.goddess.JKLog;
import com.norteren.goddess.model.HistoryItem;
import com.norteren.goddess.utils.UrlUtils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.TimeZone;

public class HistoryDao extends BaseDao {

	public static final String T_HISTORY = "history";
    
    public static final String C_HISTORY_TITLE = "title";

    public static final String C_HISTORY_URL = "url";

    public static final String C_HISTORY_HOST = "host";

    public static final String C_HISTORY_DATE = "date";

    public static final String C_HISTORY_ISBOOKMARK = "isbookmarked";
    
    public static final String C_HISTORY_FAVICONID = "faviconid";

    public static final String C_HISTORY_PRIVACYMODE = "privacymode";
    
    /**
     * Entries 1 to 7 name the columns in the order createHistoryTableString creates them after
     * _id. getHistoryList relies on this order when it reads title, url and date at indexes 1, 2
     * and 4 from a query with a null projection.
     */
    public static final String[] HISTORY_PROJECTION = { "_id", C_HISTORY_TITLE, C_HISTORY_URL, C_HISTORY_HOST,C_HISTORY_DATE, C_HISTORY_ISBOOKMARK,
        C_HISTORY_FAVICONID, C_HISTORY_PRIVACYMODE };
    

    public static final int HISTORY_SCOPE_ALL = 0;

    public static final int HISTORY_SCOPE_TODAY = 1;

    public static final int HISTORY_SCOPE_YESTERDAY = 2;

    public static final int HISTORY_SCOPE_LATER = 3;
   
    public static final int HISTORY_SCOPE_THIS_TIME = 5;

    /**
     * 86,400,000 ms; the product fits in an int before it is widened to long.
     */
    public static final long ONEDAY = 24 * 3600 * 1000;
    
	
	/**
	 * faviconid starts at -1 on insert because insertHistoryItem never writes it.
	 */
	public static String createHistoryTableString() {
		String history = "CREATE TABLE IF NOT EXISTS " + T_HISTORY + " ("
				+ "_id INTEGER PRIMARY KEY, " 
				+ HISTORY_PROJECTION[1] + " TEXT, "
				+ HISTORY_PROJECTION[2] + " TEXT, "
				+ HISTORY_PROJECTION[3] + " TEXT, "
				+ HISTORY_PROJECTION[4] + " LONG, "
				+ HISTORY_PROJECTION[5] + " BOOL DEFAULT FALSE, "
				+ HISTORY_PROJECTION[6] + " INTEGER DEFAULT -1 ," 
				+ HISTORY_PROJECTION[7] + " INTEGER) ";
				return history;
	}	
	
    /**
     * 获取指定URL在数据库中的id，如果不存在，则返回-1
     * 
     * @return 指定URL在数据库中的id；
     */
    public long getHistoryItemId(String url) {
      SQLiteDatabase db = getDataBase();  
      
      // The limit "0, 1" (offset 0, one row) returns at most the first match, so when a url has
      // several rows only one id is reported.
      Cursor cursor = db.query(T_HISTORY, null, C_HISTORY_URL + "=?", new String[] {url}, null, null, null, "0, 1");

      if (cursor != null && cursor.getCount() > 0) {
          cursor.moveToNext();
          long id = cursor.getLong(cursor.getColumnIndex("_id"));
          cursor.close();
          return id;
      } else {
          if (cursor != null)
              cursor.close();
          return -1;
      }
    }
    
    /**
     * 获取HistoryItem的列表
     * 
     * @param scope 传入参数意义如下.
     *          {@link #HISTORY_SCOPE_ALL}返回所有历史记录;
     *          {@link #HISTORY_SCOPE_TODAY}返回今天的历史记录;
     *          {@link #HISTORY_SCOPE_YESTERDAY}返回昨天的历史记录;
     *          {@link #HISTORY_SCOPE_LATER}返回昨天之前的历史记录;
     * @return ArrayList<HistoryItem>
     */
    public ArrayList<HistoryItem> getHistoryList(int scope) {
        ArrayList<HistoryItem> historyItems = new ArrayList<HistoryItem>();
        Cursor cursor = getHistoryCursor(scope, false);
        BookmarkDao bookmarkDao = new BookmarkDao();
        // Each row's bookmark state is looked up again in BookmarkDao instead of being read from
        // the stored isbookmarked column, which costs one extra query per row.
        while (cursor != null && cursor.moveToNext()) {
            HistoryItem temp = new HistoryItem();
            temp.setTitle(cursor.getString(1));
            temp.setUrl(cursor.getString(2));
            temp.setTimeStamp(cursor.getLong(4));
            temp.setIsBookmark(bookmarkDao.isBookmarkExist(temp.getUrl()));
            historyItems.add(temp);
        }
        if (cursor != null)
            cursor.close();
        return historyItems;
    }
    
    /**
     * 获取Cursor，用以对历史记录实现列表显示
     * 
     * @param scope 历史记录的查找范围，
     *            {@link HistoryDao#HISTORY_SCOPE_TODAY}今天的；
     *            {@link HistoryDao#HISTORY_SCOPE_YESTERDAY}昨天的;
     *            {@link HistoryDao#HISTORY_SCOPE_LATER}更早之前的;
     *            {@link HistoryDao#HISTORY_SCOPE_ALL} 所有的;
     * @return 历史记录Cursor
     */
    public Cursor getHistoryCursor(int scope, boolean private_flag) {
        Cursor cursor;
        SQLiteDatabase db = getDataBase();
        if (scope == HISTORY_SCOPE_ALL) {
            // The bound privacymode <= 0 keeps only normal rows; with private_flag the bound is 1,
            // so both private and normal rows are returned.
            cursor = db.query(T_HISTORY , null, HISTORY_PROJECTION[7] + "<=" + (private_flag ? 1 : 0), null, null, null,
                  "_id desc");
            return cursor;
        }
        long toDate = System.currentTimeMillis();
        // The day starts at local midnight.
        long fromDate = toDate - ((toDate + TimeZone.getDefault().getOffset(toDate)) % ONEDAY);
        // fromDate is local midnight. With a +8 h offset at 10:00 local time, toDate mod ONEDAY is
        // 7,200,000 (02:00 UTC); adding 28,800,000 gives 36,000,000 ms since local midnight, and
        // subtracting that lands on 00:00 local. Yesterday is the 24 hours before that midnight,
        // and later ends at yesterday's midnight. Any other scope keeps today's range.
        switch (scope) {
        case HISTORY_SCOPE_TODAY:
            break;
        case HISTORY_SCOPE_YESTERDAY:
            toDate = fromDate;
            fromDate = fromDate - ONEDAY;
            break;
        case HISTORY_SCOPE_LATER:
            toDate = fromDate - ONEDAY;
            fromDate = 0;
            break;
        }
        cursor = db.query(T_HISTORY, null, HISTORY_PROJECTION[4] + ">=? and " + HISTORY_PROJECTION[4] + "<=? and " + HISTORY_PROJECTION[7] + "<=?",
                new String[] {"" + fromDate, "" + toDate, "" + (private_flag ? 1 : 0) }, null, null, "_id desc");
        return cursor;
    }


    /**
     * DISTINCT applies to the whole (url, title) pair, so one url stored with two titles gives two
     * rows. Only rows with privacymode 0 or below are included.
     */
    public Cursor getDistinctHistoryCursor() {
		String sql = "Select  distinct( "+ HISTORY_PROJECTION[2]+")"+", "+HISTORY_PROJECTION[1] + " From "+ T_HISTORY + " WHERE " + HISTORY_PROJECTION[7] + "<=0";
		SQLiteDatabase db = getDataBase();
		Cursor c = db.rawQuery(sql, null);
		return c;
	}

	/**
	 * Records the item as a normal, non-private visit.
	 */
	public long insertHistoryItem(HistoryItem historyItem) {
        return insertHistoryItem(historyItem.getUrl(), historyItem.getTitle(), false);
    }

    public long insertHistoryItem(String url, String title, boolean private_flag) {
    	// javascript: urls are not recorded, and the call returns 0, which is not an id the table
    	// assigns.
    	if(url.matches("^(javascript:).*"))
            return 0;
        String host = UrlUtils.getHostFromUrl(url);
        SQLiteDatabase db = getDataBase();
        BookmarkDao bookmarkDao = new BookmarkDao();
        boolean isbookmarked = bookmarkDao.isBookmarkExist(url);
        long time = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(HISTORY_PROJECTION[1], title);
        values.put(HISTORY_PROJECTION[2], url);
        values.put(HISTORY_PROJECTION[3], host);
        values.put(HISTORY_PROJECTION[4], time);
        values.put(HISTORY_PROJECTION[5], isbookmarked);
        values.put(HISTORY_PROJECTION[7], private_flag?1:0);
		// A url that is already stored has its row rewritten with the new title, time and flags
		// and keeps its id. Otherwise insert returns the new row id, or -1 on failure. The update
		// matches every row with that url, not only the id that was found.
		long id = getHistoryItemId(url);
		if (id > 0)
			db.update(T_HISTORY, values, C_HISTORY_URL + "=?", new String[] {url});
		else
			id = db.insert(T_HISTORY, null, values);

        return id;
    }

    public void deleteAllItems() {
    	SQLiteDatabase db = getDataBase();
    	db.execSQL("DELETE FROM "+T_HISTORY);
	}
    
    // Deletes the entries whose date lies strictly inside the range of the given scope
    public int deleteHistoryItems(int scope) {   
        long fromDate, toDate;
        toDate = System.currentTimeMillis();
        fromDate = toDate - ((toDate + TimeZone.getDefault().getOffset(toDate)) % ONEDAY);
        // The ranges mirror getHistoryCursor, except that ALL spans from 0 to now and THIS_TIME
        // spans from the application's start time to now. Any other scope deletes today's entries.
        switch (scope) {
        case HISTORY_SCOPE_ALL:
            fromDate = 0;
            break;
        case HISTORY_SCOPE_TODAY:
            break;
        case HISTORY_SCOPE_YESTERDAY:
            toDate = fromDate;
            fromDate = fromDate - ONEDAY;
            break;
        case HISTORY_SCOPE_LATER:
            toDate = fromDate - ONEDAY;
            fromDate = 0;
            break;
        case HISTORY_SCOPE_THIS_TIME:
        	JKLog.LOGE("ApplicationBeginTime:"+new Date(JKBrowserApplication.getApplication().getApplicationBeginTime()).toLocaleString());
        	fromDate = JKBrowserApplication.getApplication().getApplicationBeginTime();
        }
        SQLiteDatabase db = getDataBase();
        return db.delete(T_HISTORY, HISTORY_PROJECTION[4] + ">" + fromDate + " and " + HISTORY_PROJECTION[4] + "<" + toDate, null);
    }

    public void deleteSingleHistoryItem(int id) {
        SQLiteDatabase db = getDataBase();
        db.delete(T_HISTORY, "_id=" + id, null);
    }

    /**
     * Unlike the scope overload, both bounds are exclusive and privacymode must equal the flag, so
     * private mode returns only private rows.
     */
    public Cursor getHistoryCursor(Date fromDate, Date toDate, boolean privacymode) {
        SQLiteDatabase db = getDataBase();
        long toDateLong = toDate.getTime();
        long fromDateLong = fromDate.getTime();
        Cursor cursor = db.query(T_HISTORY, null, "date>? and date<? and privacymode=?", new String[] {"" + fromDateLong, "" + toDateLong, "" + (privacymode ? 1 : 0) }, null, null,
                "_id desc");
        return cursor;
    }


	/**
	 * Returns the number of rows removed, which counts every row with that url.
	 */
	public int deleteSingleHistoryItem(String url) {
		SQLiteDatabase db = getDataBase();
		return db.delete(T_HISTORY, C_HISTORY_URL + "=?", new String[] { url });
	}

	/**
	 * Clears the isbookmarked flag on every history row for that url; this method never sets the
	 * flag.
	 */
	public void modifyHistoryIsBookmarked(String url) {
		SQLiteDatabase db = getDataBase();
		ContentValues values = new ContentValues();
		values.put(C_HISTORY_ISBOOKMARK, 0);
		db.update(T_HISTORY, values, C_HISTORY_URL + "=?", new String[] { url });
	}
}
