/*
 * Maps a GuideSite to and from a favouritepage row. It takes the title and url column names from
 * the same JKDatabase.FAVOURITEPAGE_PROJECTION entries that the table's CREATE statement uses, so
 * the builder and the schema stay in step.
 */
package com.norteren.goddess.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.norteren.goddess.model.GuideSite;

class GuideSiteBuilder extends DatabaseBuilder<GuideSite> {

	@Override
	public GuideSite build(Cursor cursor) {
		GuideSite obj = new GuideSite();
		obj.id = cursor.getInt(cursor.getColumnIndex("_id"));
		obj.title = cursor.getString(cursor
				.getColumnIndex(JKDatabase.FAVOURITEPAGE_PROJECTION[1]));
		obj.url = cursor.getString(cursor
				.getColumnIndex(JKDatabase.FAVOURITEPAGE_PROJECTION[2]));
		return obj;
	}

	@Override
	public ContentValues deconstruct(GuideSite t) {
		ContentValues values = new ContentValues();
		// The object's id is written as _id, so an insert uses it as the row key.
		values.put("_id", t.id);
		values.put(JKDatabase.FAVOURITEPAGE_PROJECTION[1], t.title);
		values.put(JKDatabase.FAVOURITEPAGE_PROJECTION[2], t.url);
		return values;
	}
}
