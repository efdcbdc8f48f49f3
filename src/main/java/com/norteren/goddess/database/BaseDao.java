/*
 * Gives subclasses the database through one protected accessor that delegates to JKDatabase.
 */
package com.norteren.goddess.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Base of the DAOs that work on the shared database connection.
 */
public class BaseDao {

	protected SQLiteDatabase getDataBase() {
		return JKDatabase.getDataBase();
	}
}
