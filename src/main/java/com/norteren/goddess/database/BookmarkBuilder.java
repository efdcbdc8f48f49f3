/*
 * Converts bookmark rows to Bookmark objects and back, choosing between the folder and file forms
 * by the type column. build reads a folder's id, name, parent, position and date, and for a file
 * also its title, url, icon and host. Both deconstruct methods write the same fields except _id,
 * so their values leave the row id to the table or to the caller's where clause. The one-argument
 * deconstruct asks BookmarkDao for the folder's current count when the position is -1.
 */
package com.norteren.goddess.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.norteren.goddess.sync.BaseData;
import com.norteren.goddess.sync.BaseData.Bookmark;
import com.norteren.goddess.sync.BaseData.BookmarkFile;
import com.norteren.goddess.sync.BaseData.BookmarkFolder;
import com.norteren.goddess.sync.BaseData.FileType;

public class BookmarkBuilder extends DatabaseBuilder<Bookmark> {

	@Override
	public BaseData.Bookmark build(Cursor cursor) {
		Bookmark bookmark;
		String type = cursor.getString(cursor.getColumnIndex("type"));
		// Any type other than "DIR" is built as a BookmarkFile, so a row needs no literal "FILE"
		// to be read as a file.
		if (type.equals("DIR")) {
			BookmarkFolder folder = new BookmarkFolder();
			bookmark = folder;
			folder.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			folder.setName(cursor.getString(cursor.getColumnIndex("name")));
			folder.setType(FileType.DIR);
			folder.setParent(cursor.getString(cursor.getColumnIndex("parent")));
			folder.setPosition(cursor.getInt(cursor.getColumnIndex("position")));
			folder.setDate(cursor.getLong(cursor.getColumnIndex("date")));
		} else {
			BookmarkFile file = new BookmarkFile();
			bookmark = file;
			file.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			file.setName(cursor.getString(cursor.getColumnIndex("name")));
			file.setType(FileType.FILE);
			file.setParent(cursor.getString(cursor.getColumnIndex("parent")));
			file.setPosition(cursor.getInt(cursor.getColumnIndex("position")));
			file.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			file.setUrl(cursor.getString(cursor.getColumnIndex("url")));
			file.setDate(cursor.getLong(cursor.getColumnIndex("date")));
			file.setIconId(cursor.getInt(cursor.getColumnIndex("icon")));
			file.setHost(cursor.getString(cursor.getColumnIndex("host")));
		}
		return bookmark;
	}

	@Override
	public ContentValues deconstruct(Bookmark bm) {
		ContentValues values = new ContentValues();
		values.put("name", bm.getName());
		values.put("parent", bm.getParent());
		values.put("date", bm.getDate());
		// A position of -1 means append: with 4 bookmarks already in the parent folder, the new
		// one gets position 5. The count is a database query run while the values are built, so it
		// reflects the table at the moment of this call.
		int position = bm.getPosition();
		if (position == -1) {
			position = new BookmarkDao().getBookmarkCountByFolder(bm.getParent()) + 1;
		}
		values.put("position", position);
		if (bm.getType() == FileType.DIR) {
			values.put("type", "DIR");
		} else {
			values.put("type", "FILE");
			// The cast holds only while every non-DIR Bookmark is a BookmarkFile, which is what
			// build produces.
			values.put("title", ((BookmarkFile) bm).getTitle());
			values.put("url", ((BookmarkFile) bm).getUrl());
			values.put("host", ((BookmarkFile) bm).getHost());
			values.put("icon", ((BookmarkFile) bm).getIconId());
		}
		return values;
	}
	
	/**
	 * Same mapping, but the caller's position is stored as given, so no count query runs and a -1
	 * is written as is.
	 */
	public ContentValues deconstruct(Bookmark bm, int position) {
		ContentValues values = new ContentValues();
		values.put("name", bm.getName());
		values.put("parent", bm.getParent());
		values.put("date", bm.getDate());
		values.put("position", position);
		if (bm.getType() == FileType.DIR) {
			values.put("type", "DIR");
		} else {
			values.put("type", "FILE");
			values.put("title", ((BookmarkFile) bm).getTitle());
			values.put("url", ((BookmarkFile) bm).getUrl());
			values.put("host", ((BookmarkFile) bm).getHost());
			values.put("icon", ((BookmarkFile) bm).getIconId());
		}
		return values;
	}
}
