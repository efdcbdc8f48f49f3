/*
 * Holds the CREATE statement and the static calls that read and write the download_files table,
 * all on the shared database from JKDatabase.getDataBase(). Items pass through DownloadItemBuilder
 * on insert and read, while modifyDownload writes its progress columns directly, keyed by the
 * item's id. insertDownload copies the new _id back into the item, so later modifyDownload and
 * delDownload calls can find the row.
 */
package com.norteren.goddess.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norteren.goddess.download.DownloadItem;

import java.util.ArrayList;
import java.util.List;

class DownloadItemDao {
	static String createDownloadFileTable() {
		return "Create Table download_files ( _id integer primary key autoincrement,"
				+ "file_path char(60),"
				+ "url char(500) not null,"
				+ "state integer not null,"
				+ "bytes_finished integer default 0,"
				+ "progress integer default 0,"
				+ "total integer default 0,"
				+ "folder text not null,"
				+ "auto_open integer default 0 );";
	}

	static long insertDownload(DownloadItem downloadItem) {
		SQLiteDatabase db = JKDatabase.getDataBase();
		DownloadItemBuilder builder = new DownloadItemBuilder();
		ContentValues cv = builder.deconstruct(downloadItem);
		long row;
		if (cv == null)
			row = -1;
		else {
			row = db.insert("download_files", null, cv);
			// insert returns the SQLite rowid, which equals _id because _id is an INTEGER PRIMARY
			// KEY, and the lookup copies it into the item. When insert fails with -1, no
			// autoincrement row matches and the item's id is left as it was.
			Cursor cursor = db.query("download_files",
					new String[] { "_id" }, "ROWID=?",
					new String[] { String.valueOf(row) }, null, null, null);
			if (cursor.moveToFirst()) {
				downloadItem.setId(cursor.getInt(0));
			}
			cursor.close();
		}
		return row;
	}

	static List<DownloadItem> getAllDownloads() {
		SQLiteDatabase db = JKDatabase.getDataBase();
		ArrayList<DownloadItem> ret = new ArrayList<DownloadItem>();
		Cursor cursor = db.query("download_files", null, null, null, null,
				null, null);
		if (cursor.moveToFirst()) {
			DownloadItemBuilder builder = new DownloadItemBuilder();
			do {
				DownloadItem downloadItem = builder.build(cursor);
				ret.add(downloadItem);
			} while (cursor.moveToNext());
			cursor.close();
		}
		ret.trimToSize();
		cursor.close();
		return ret;
	}

	/**
	 * Only bytes_finished, state, progress, total and file_path are updated, so url, folder and
	 * auto_open keep their inserted values. An id with no row updates nothing.
	 */
	static void modifyDownload(DownloadItem downloadItem) {
		SQLiteDatabase db = JKDatabase.getDataBase();
		ContentValues cv = new ContentValues();
		cv.put("bytes_finished", downloadItem.getBytesFinished());
		cv.put("state", downloadItem.getState());
		cv.put("progress", downloadItem.getProgress());
		cv.put("total", downloadItem.getTotal());
		cv.put("file_path", downloadItem.getFileName());

		String[] args = { String.valueOf(downloadItem.getId()) };
		db.update("download_files", cv, "_id=?", args);
	}

	static DownloadItem getDownloadInfo(int ID) {
		SQLiteDatabase db = JKDatabase.getDataBase();
		DownloadItem downloadItem = null;
		Cursor cursor = db.query("download_files", null, "_id=?",
				new String[] { String.valueOf(ID) }, null, null, null);

		// Returns null when no row has that id.
		if (cursor.moveToFirst()) {
			downloadItem = new DownloadItemBuilder().build(cursor);
		}
		cursor.close();
		return downloadItem;
	}

	static void delDownload(int id) {
		SQLiteDatabase db = JKDatabase.getDataBase();
		db.delete("download_files", "_id=?",
				new String[] { String.valueOf(id) });
	}

}
