/*
 * Manages the favouritepage table of saved sites, whose title and url column names come from
 * entries 1 and 2 of JKDatabase.FAVOURITEPAGE_PROJECTION. It also reads the guide_site table as
 * DetailedURL entries. Rows are written and read through GuideSiteBuilder. The list insert wraps
 * the single-site insert in one JKDatabase transaction, and favouritePageExists tests one url.
 */
package com.norteren.goddess.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norteren.goddess.JKLog;
import com.norteren.goddess.model.DetailedURL;
import com.norteren.goddess.model.GuideSite;

import java.util.ArrayList;
import java.util.List;

class FavoGuideSiteDao {

	static String createFavouritePageTable() {
		return "CREATE TABLE IF NOT EXISTS favouritepage ("
				+ "_id INTEGER PRIMARY KEY, "
				+ JKDatabase.FAVOURITEPAGE_PROJECTION[1] + " TEXT, "
				+ JKDatabase.FAVOURITEPAGE_PROJECTION[2] + " TEXT not null unique ) ";
	}

	/**
	 * Each site goes through the single-site overload inside runInTrans, so the whole batch is one
	 * transaction instead of one per row.
	 */
	static void insertFavouriteSites(final List<GuideSite> sites) {
		Runnable r = new Runnable() {

			@Override
			public void run() {
				for (GuideSite gs : sites) {
					insertFavouriteSites(gs);
				}

			}
		};
		JKDatabase.getInstance().runInTrans(r);
	}

	/**
	 * Any exception from the insert, such as a url already present under the unique constraint, is
	 * logged and swallowed, so one failing site does not stop the batch loop.
	 */
	static void insertFavouriteSites(final GuideSite site) {
		GuideSiteBuilder builder = new GuideSiteBuilder();
		ContentValues cv = builder.deconstruct(site);
		try {
			SQLiteDatabase db = JKDatabase.getDataBase();
			long rowID = 0;
			rowID = db.insertOrThrow("favouritepage", null, cv);
			cv.remove(JKDatabase.FAVOURITEPAGE_PROJECTION[2]);
			if (rowID < 0) {
				db.update(
						"favouritepage",
						cv,
						JKDatabase.FAVOURITEPAGE_PROJECTION[2] + "=?",
						new String[] { site.url });
			}
		} catch (Exception e) {
			JKLog.LOGE(e);
		}

	}

	static List<GuideSite> getFavouritePages() {
		List<GuideSite> ret = new ArrayList<GuideSite>();
		SQLiteDatabase db = JKDatabase.getDataBase();
		Cursor cursor = db.query("favouritepage", null, null,
				null, null, null, null);
		GuideSiteBuilder builder = new GuideSiteBuilder();
		if (cursor.moveToFirst())
			do {
				GuideSite gs = builder.build(cursor);
				ret.add(gs);

			} while (cursor.moveToNext());

		cursor.close();
		return ret;
	}

	static List<DetailedURL> getAllGuideSites() {
		SQLiteDatabase db = JKDatabase.getDataBase();
		List<DetailedURL> ret = new ArrayList<DetailedURL>();
		Cursor cursor = db.query("guide_site", null, null, null,
				null, null, null);
		DetailedURLBuilder builder = new DetailedURLBuilder();
		if (cursor.moveToFirst()) {

			do {
				DetailedURL det = builder.build(cursor);
				det.setType(4);
				ret.add(det);

			} while (cursor.moveToNext());
		}
		cursor.close();

		return ret;
	}

	static boolean favouritePageExists(String url) {
		SQLiteDatabase db = JKDatabase.getDataBase();
		Cursor cursor = null;
		try {
			cursor = db
					.query("favouritepage",
							null,
							JKDatabase.FAVOURITEPAGE_PROJECTION[2] + "=?",
							new String[] { url }, null, null, null);
			// True when at least one row has exactly that url.
			return cursor.moveToFirst();
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

}
