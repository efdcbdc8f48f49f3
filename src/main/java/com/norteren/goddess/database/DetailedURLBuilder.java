/*
 * Maps only the title and url columns to and from a DetailedURL; callers set any other field
 * themselves, as getAllGuideSites does with the type.
 */
package com.norteren.goddess.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.norteren.goddess.model.DetailedURL;

class DetailedURLBuilder extends DatabaseBuilder<DetailedURL> {

	@Override
	public DetailedURL build(Cursor cursor) {
		DetailedURL det = new DetailedURL();
		det.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		det.setUrl(cursor.getString(cursor.getColumnIndex("url")));
		return det;
	}

	@Override
	public ContentValues deconstruct(DetailedURL t) {
		ContentValues values = new ContentValues();
		values.put("title", t.getTitle().toString());
		values.put("url", t.getUrl().toString());
		return values;
	}
}
