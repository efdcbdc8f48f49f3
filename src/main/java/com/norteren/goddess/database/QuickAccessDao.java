/*
 * Keeps the quick_access table of shortcut sites. When the database is first built, the table is
 * created and seeded from two paired string-array resources. After that, the instance methods
 * insert, list, look up, modify and delete rows through BaseDao's getDataBase. Rows are shown in
 * order of the "postion" column, and a new row is placed one past the current highest position.
 * The icon column holds the host name taken from a URL rather than the full address. The public
 * write methods return -1 on failure.
 */
package com.norteren.goddess.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norteren.goddess.R;
import com.norteren.goddess.model.QuickAccessItem;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class QuickAccessDao extends BaseDao {

	private static final String T_QUICK_ACCESS = "quick_access";
	private static final String C_QUICK_ACCESS_TITLE = "title";
	private static final String C_QUICK_ACCESS_URL = "url";
	private static final String C_QUICK_ACCESS_ICON_URL = "icon_url";
	private static final String C_QUICK_ACCESS_POSITION = "postion";

	/**
	 * The url and "postion" columns are not null, so every insert must supply both. The _id
	 * autoincrement key is filled in by SQLite.
	 */
	private static final String createQuickAccessTableString() {
		String sql;
		StringBuffer sb;
		sb = new StringBuffer();
		sb.append("Create Table ");
		sb.append(T_QUICK_ACCESS);
		sb.append(" ( ");

		sb.append("_id");
		sb.append(" integer primary key autoincrement,");// _id integer
															// primary key
															// autoincrement
		sb.append(C_QUICK_ACCESS_TITLE).append(" text").append(", ");// title
																		// text
		sb.append(C_QUICK_ACCESS_URL).append(" text not null").append(", "); // url
																				// text
																				// not
																				// null
		sb.append(C_QUICK_ACCESS_ICON_URL).append(" text").append(",");
		sb.append(C_QUICK_ACCESS_POSITION).append(" INTEGER not null");

		sb.append(" );");

		sql = sb.toString();
		return sql;
	}

	/**
	 * This needs a database that has no quick_access table yet, because the plain Create Table
	 * statement fails if the table exists. The two arrays are paired by index, so name i goes with
	 * URL i.
	 */
	static void initialQuickAccessTable(Context context, SQLiteDatabase db) {

		String createSql = createQuickAccessTableString();
		db.execSQL(createSql);

		// insert site name and site url;
		Resources res = context.getResources();
		String siteNames[] = res.getStringArray(R.array.site_list);
		String siteUrls[] = res.getStringArray(R.array.site_url);

		insertQuickAccessSites(db, siteNames, siteUrls);
	}

	static void upgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Seeded rows take positions 0, 1, 2 in array order. siteUrls must be at least as long as
	 * siteNames, or the loop throws an index exception.
	 */
	private static void insertQuickAccessSites(SQLiteDatabase db, String[] siteNames, String[] siteUrls) {
		for (int i = 0; i < siteNames.length; i++) {
			ContentValues cv = new ContentValues();
			cv.put(C_QUICK_ACCESS_TITLE, siteNames[i]);
			cv.put(C_QUICK_ACCESS_URL, siteUrls[i]);
			try {
				URL url = new URL(siteUrls[i]);
				siteUrls[i] = url.getHost();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			cv.put(C_QUICK_ACCESS_ICON_URL, siteUrls[i]);
			cv.put(C_QUICK_ACCESS_POSITION, i);
			db.insert(T_QUICK_ACCESS, null, cv);
		}
	}

	/**
	 * Without IF EXISTS, this throws when the table is absent.
	 */
	private static void dropTable(SQLiteDatabase db) {
		String sql;
		StringBuffer sb = new StringBuffer();
		sb.append("Drop Table ");
		sb.append(T_QUICK_ACCESS);
		sql = sb.toString();
		db.execSQL(sql);
	}

	/**
	 * Returns the new row's _id, or -1 when no row can be found for the insert result.
	 */
	public int insertQuickAccess(String title, String url, String icon_url) {
		int ret = -1;
		ContentValues cv = new ContentValues();
		cv.put(C_QUICK_ACCESS_TITLE, title);
		cv.put(C_QUICK_ACCESS_URL, url);

		// A null icon_url falls back to the page URL, so the host is taken from the page itself.
		if (icon_url == null) {
			icon_url = url;
		}

		try {
			URL url2 = new URL(icon_url);
			icon_url = url2.getHost();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		if (icon_url != null && icon_url.length() > 0) {
			cv.put(C_QUICK_ACCESS_ICON_URL, icon_url);
		}

		cv.put(C_QUICK_ACCESS_POSITION, getQuickAccessLastPosition());
		SQLiteDatabase db = getDataBase();
		long row = db.insert(T_QUICK_ACCESS, null, cv);

		// An integer primary key _id is SQLite's rowid, so this lookup reads back the same number
		// insert returned. A failed insert gives -1, which matches no row, so ret stays -1.
		Cursor cursor = db.query(T_QUICK_ACCESS, new String[] { "_id" }, "ROWID=?", new String[] { String.valueOf(row) }, null, null, null);
		if (cursor.moveToFirst()) {
			ret = cursor.getInt(0);
		}
		cursor.close();
		return ret;
	}

	public List<QuickAccessItem> getAllQuickAccessItem() {
		List<QuickAccessItem> ret = new ArrayList<QuickAccessItem>();

		// Null columns selects every column, sorted by position ascending for display order. Each
		// row is mapped the same way as QuickAccessItemBuilder.build.
		Cursor cursor = getDataBase().query(T_QUICK_ACCESS, null, null, null, null, null, C_QUICK_ACCESS_POSITION + " ASC");
		if (cursor.moveToFirst()) {
			do {
				QuickAccessItem item = new QuickAccessItem();
				item.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				item.setTitle(cursor.getString(cursor.getColumnIndex(C_QUICK_ACCESS_TITLE)));
				item.setUrl(cursor.getString(cursor.getColumnIndex(C_QUICK_ACCESS_URL)));
				item.setIconUrl(cursor.getString(cursor.getColumnIndex(C_QUICK_ACCESS_ICON_URL)));
				item.setPosition(cursor.getInt(cursor.getColumnIndex(C_QUICK_ACCESS_POSITION)));

				ret.add(item);
			} while (cursor.moveToNext());
		}

		cursor.close();
		return ret;
	}

	private int getQuickAccessLastPosition() {
		// MAX is an aggregate, so the query returns one row even on an empty table and moveToFirst
		// succeeds. With positions 0 to 4 stored, the next position is 5.
		Cursor cursor = getDataBase().rawQuery("Select MAX(" + C_QUICK_ACCESS_POSITION + ") From " + T_QUICK_ACCESS + ";", null);
		int ret = 0;

		if (cursor.moveToFirst()) {
			ret = cursor.getInt(0) + 1;
		}
		cursor.close();
		return ret;
	}

	public QuickAccessItem getQuickAccessItemById(int id) {
		QuickAccessItem ret = null;
		Cursor cursor = getDataBase().query(T_QUICK_ACCESS, null, "_id=?", new String[] { String.valueOf(id) }, null, null, null);
		if (cursor.moveToFirst()) {
			ret = new QuickAccessItemBuilder().build(cursor);
		}
		cursor.close();
		return ret;
	}

	/**
	 * All four data columns are overwritten, position included. Returns 0 when a row was updated
	 * and -1 when no row has that id.
	 */
	public int modifyQuickAccess(QuickAccessItem item) {
		ContentValues cv = new ContentValues();
		cv.put(C_QUICK_ACCESS_TITLE, item.getTitle());
		cv.put(C_QUICK_ACCESS_URL, item.getUrl());
		cv.put(C_QUICK_ACCESS_ICON_URL, item.getIconUrl());
		cv.put(C_QUICK_ACCESS_POSITION, item.getPosition());

		int rowCnt = getDataBase().update(T_QUICK_ACCESS, cv, "_id=?", new String[] { String.valueOf(item.getId()) });
		return rowCnt <= 0 ? -1 : 0;
	}

	/**
	 * Uses the same convention: 0 when at least one row was deleted, -1 when none had that id.
	 */
	public int delQuickAccess(int id) {
		String[] args = { String.valueOf(id) };
		long rowCnt = getDataBase().delete(T_QUICK_ACCESS, "_id=?", args);

		return rowCnt <= 0 ? -1 : 0;
	}

	/**
	 * Maps a cursor row to an item by column name, so the cursor must include all five columns.
	 * deconstruct leaves _id out, so its values can go to insert or update without touching the
	 * key.
	 */
	private static class QuickAccessItemBuilder extends DatabaseBuilder<QuickAccessItem> {

		@Override
		public QuickAccessItem build(Cursor c) {
			QuickAccessItem item = new QuickAccessItem();
			item.setId(c.getInt(c.getColumnIndex("_id")));
			item.setTitle(c.getString(c.getColumnIndex(C_QUICK_ACCESS_TITLE)));
			item.setUrl(c.getString(c.getColumnIndex(C_QUICK_ACCESS_URL)));
			item.setIconUrl(c.getString(c.getColumnIndex(C_QUICK_ACCESS_ICON_URL)));
			item.setPosition(c.getInt(c.getColumnIndex(C_QUICK_ACCESS_POSITION)));

			return item;
		}

		@Override
		public ContentValues deconstruct(QuickAccessItem t) {
			ContentValues cv = new ContentValues();
			cv.put(C_QUICK_ACCESS_TITLE, t.getTitle());
			cv.put(C_QUICK_ACCESS_URL, t.getUrl());
			cv.put(C_QUICK_ACCESS_ICON_URL, t.getIconUrl());
			cv.put(C_QUICK_ACCESS_POSITION, t.getPosition());

			return cv;
		}
	}
}
