/*
 * Maps a JKDatabase.BookmarkItem to and from a row with the columns _id, title, url, folderId,
 * date, position, visits and faviconid, one field per column in both directions.
 */
package com.norteren.goddess.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.norteren.goddess.database.JKDatabase.BookmarkItem;

public class BookmarkItemBuilder extends DatabaseBuilder<BookmarkItem> {

	@Override
	public BookmarkItem build(Cursor cursor) {
		BookmarkItem bookmark = new BookmarkItem();
		bookmark.id = cursor.getInt(cursor.getColumnIndex("_id"));
		bookmark.title = cursor.getString(cursor.getColumnIndex("title"));
		bookmark.url = cursor.getString(cursor.getColumnIndex("url"));
		bookmark.folderId = cursor.getInt(cursor.getColumnIndex("folderId"));
		bookmark.date = cursor.getLong(cursor.getColumnIndex("date"));
		bookmark.position = cursor.getInt(cursor.getColumnIndex("position"));
		bookmark.visits = cursor.getInt(cursor.getColumnIndex("visits"));
		bookmark.faviconid = cursor.getInt(cursor.getColumnIndex("faviconid"));
		return bookmark;
	}

	@Override
	public ContentValues deconstruct(BookmarkItem t) {
		ContentValues values = new ContentValues();
		// Unlike BookmarkBuilder, the id is written too, so an insert with these values keeps the
		// item's own _id instead of letting the table assign one.
		values.put("_id", t.id);
		values.put("title", t.title);
		values.put("url", t.url);
		values.put("folderId", t.folderId);
		values.put("date", t.date);
		values.put("position", t.position);
		values.put("visits", t.visits);
		values.put("faviconid", t.faviconid);
		return values;
	}
}
