/*
 * Maps a download_files row to a DownloadItem and a DownloadItem back to insert values. build
 * reads every column and turns an auto_open of 1 into true. deconstruct writes only file_path,
 * bytes_finished, state, url, folder and auto_open, so on insert progress and total take the table
 * default of 0 and _id is assigned by the table.
 */
package com.norteren.goddess.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.norteren.goddess.download.DownConstants;
import com.norteren.goddess.download.DownloadItem;

public class DownloadItemBuilder extends DatabaseBuilder<DownloadItem> {

	@Override
	public DownloadItem build(Cursor cursor) {
		DownloadItem downloadItem = new DownloadItem();
		downloadItem.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		downloadItem
				.setFileName(cursor.getString(cursor.getColumnIndex("file_path")));
		downloadItem.setState(cursor.getInt(cursor.getColumnIndex("state")));
		downloadItem.setUrl(cursor.getString(cursor.getColumnIndex("url")));
		downloadItem.setBytesFinished(cursor.getInt(cursor
				.getColumnIndex("bytes_finished")));
		downloadItem.setProgress(cursor.getInt(cursor
				.getColumnIndex("progress")));
		downloadItem.setTotal(cursor.getInt(cursor.getColumnIndex("total")));
		downloadItem.setFolder(cursor.getString(cursor.getColumnIndex("folder")));
		downloadItem.setAuto_open(cursor.getInt(cursor.getColumnIndex("auto_open")) == 1);
		return downloadItem;
	}

	@Override
	public ContentValues deconstruct(DownloadItem t) {
		ContentValues cv;
		// A null item yields null values, which insertDownload treats as a signal to skip the
		// insert and return -1.
		if (t == null)
			cv = null;
		else {
			cv = new ContentValues();
			cv.put("file_path", t.getFileName());
			cv.put("bytes_finished", t.getBytesFinished());
			// a state of 0 is stored as 3
			if (t.getState() == DownConstants.STATE_TASK_DOWNLADING)
				cv.put("state", DownConstants.STATE_TASK_ABORT);
			else
				cv.put("state", t.getState());
			cv.put("url", t.getUrl());
			cv.put("folder", t.getSubFolder());
			// The boolean is stored as 1 or 0, which matches the == 1 test in build.
			cv.put("auto_open", t.getAutoOpen() ? 1 : 0);
		}
		return cv;
	}
}
