/*
 * Stores site icons as PNG blobs keyed by host in the websiteicon table, together with the time
 * they were added in milliseconds. Readers look an icon up by row id, then by host, and decode it
 * into a Bitmap. Writers add an icon only when the host has none yet, and return either the
 * existing or the new row id. createWebsiteIconTable supplies the SQL for the table.
 */
package com.norteren.goddess.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class WebSiteIconDao extends BaseDao {

	public static final String T_WEBSITEICON = "websiteicon";
	/**
	 * Entries 1 to 3 are used both to build the schema and as column keys. Their order matches the
	 * table, so a query for all columns puts the icon at index 2.
	 */
	private static final String[] WEBSITEICON_PROJECTION = new String[] { "_id", "host", "icon", "date" };

	static String createWebsiteIconTable() {
		return "CREATE TABLE IF NOT EXISTS " + T_WEBSITEICON + " (_id INTEGER PRIMARY KEY, " + WEBSITEICON_PROJECTION[1] + " TEXT, " + WEBSITEICON_PROJECTION[2] + " BLOB, "
				+ WEBSITEICON_PROJECTION[3] + " LONG) ";
	}

	/**
	 * Looks up the row id first and, if no row matches, tries the host when it is not null.
	 * Returns null when neither lookup finds a row.
	 */
	public Bitmap getWebIcon(int id, String host) {
		Bitmap bitmap = null;
		SQLiteDatabase db = JKDatabase.getDataBase();
		Cursor cursor = db.query(T_WEBSITEICON, null, "_id=" + id, null, null, null, null);
		if (cursor.moveToNext()) {
			byte[] data = cursor.getBlob(2);
			cursor.close();
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			return bitmap;
		}

		if (host != null) {
			cursor.close();
			cursor = db.query(T_WEBSITEICON, null, WEBSITEICON_PROJECTION[1] + "=?", new String[] { host }, null, null, null);
			if (cursor.moveToNext()) {
				byte[] data = cursor.getBlob(2);
				cursor.close();
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				return bitmap;
			}
		}

		cursor.close();
		return bitmap;
	}

	public int insertWebSiteIcon(String host, Bitmap icon) {
		return insertWebIcon(host, icon, getDataBase());
	}

	// Database must be open and writable
	static int insertWebIcon(String host, Bitmap icon, SQLiteDatabase db) {
		// Returns 0 for a null icon and the existing _id when the host is already stored, keeping
		// the old icon rather than replacing it. Otherwise returns the new row id, or -1 cast to
		// int if the insert fails.
		int id = 0;
		if (icon == null) {
			return id;
		}
		long now = System.currentTimeMillis();
		// The limit "0, 1" reads at most one row, starting at offset 0.
		Cursor cursor = db.query(T_WEBSITEICON, null, WEBSITEICON_PROJECTION[1] + "=?", new String[] { String.valueOf(host) }, null, null, null, "0, 1");
		if (cursor == null || cursor.getCount() == 0) {
			// no existing webicon
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			// PNG is lossless, so the stored bytes decode back in getWebIcon to the same pixels.
			icon.compress(Bitmap.CompressFormat.PNG, 100, os);
			byte[] data = os.toByteArray();
			ContentValues cv = new ContentValues();
			cv.put(WEBSITEICON_PROJECTION[1], host);
			cv.put(WEBSITEICON_PROJECTION[2], data);
			cv.put(WEBSITEICON_PROJECTION[3], now);
			id = (int) db.insert(T_WEBSITEICON, null, cv);
		} else {
			cursor.moveToFirst();
			id = cursor.getInt(0);
		}
		cursor.close();

		return id;
	}

}
