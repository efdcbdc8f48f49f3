/*
 * Contract for two-way mapping between one cursor row and one model object.
 */
package com.norteren.goddess.database;

import android.content.ContentValues;
import android.database.Cursor;

public abstract class DatabaseBuilder <T> {
	public abstract T build(Cursor cursor);
	
	public abstract ContentValues deconstruct(T t);
}
