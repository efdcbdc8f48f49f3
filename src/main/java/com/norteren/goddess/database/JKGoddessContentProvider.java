/*
 * Serves the "history" table to other components through content URIs under the JKBrowser
 * authority. Each data method first creates the shared database helper if it is missing, then
 * matches the URI to a code and passes the call to a private helper. That helper runs the SQL on
 * "history" and, for writes, notifies observers of the passed URI. URIs with no matching case take
 * the default branch: delete and update return 0, query returns null and insert returns the URI
 * unchanged.
 */
package com.norteren.goddess.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;

public class JKGoddessContentProvider extends ContentProvider {

	public JKGoddessContentProvider() {
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		// onCreate does nothing, so the database helper is created here on first use, once even
		// when calls arrive together. Every data method repeats this check.
		synchronized (this) {
			if (mJKDatabase == null) {
				mJKDatabase = new JKDatabase(getContext());
			}
		}

		// Any URI other than the history one leaves ret at 0, so the caller is told no rows were
		// removed.
		int ret = 0;
		int code = URI_MATCHER.match(uri);

		switch (code) {
		case CODE_MATCH_DATABASE_HISTORY:
			ret = deleteHistory(uri, selection, selectionArgs);
			break;

		default:
			break;
		}

		return ret;
	}

	@Override
	public String getType(Uri uri) {
		// getType never touches the database, so it skips the lazy setup. Only the history code
		// yields a type, "vnd.android.cursor.history", and every other URI gets null.
		String type = null;

		int code = URI_MATCHER.match(uri);
		switch (code) {
		case CODE_MATCH_DATABASE_HISTORY:
			type = TYPE_ROOT + "history";
			break;

		default:
			break;
		}

		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		synchronized (this) {
			if (mJKDatabase == null) {
				mJKDatabase = new JKDatabase(getContext());
			}
		}

		Uri ret = uri;
		int code = URI_MATCHER.match(uri);

		switch (code) {
		case CODE_MATCH_DATABASE_HISTORY:
			ret = Uri.withAppendedPath(uri, "" + insertHistory(uri, values));
			break;

		default:
			break;
		}

		return ret;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		synchronized (this) {
			if (mJKDatabase == null) {
				mJKDatabase = new JKDatabase(getContext());
			}
		}

		Cursor ret = null;

		int code = URI_MATCHER.match(uri);

		switch (code) {
		case CODE_MATCH_DATABASE_HISTORY:

			ret = queryHistory(uri, projection, selection, selectionArgs, sortOrder);
			break;

		default:
			break;
		}

		return ret;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		synchronized (this) {
			if (mJKDatabase == null) {
				mJKDatabase = new JKDatabase(getContext());
			}
		}

		int rowCount = 0;
		int code = URI_MATCHER.match(uri);

		switch (code) {
		case CODE_MATCH_DATABASE_HISTORY:

			rowCount = updateHistory(uri, values, selection, selectionArgs);

			break;

		default:
			break;
		}

		return rowCount;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return super.openFile(uri, mode);
	}

	/**
	 * Only selection and selectionArgs filter rows, and no grouping or having is applied. The
	 * returned cursor is left open for the caller to close.
	 */
	private Cursor queryHistory(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

		final SQLiteQueryBuilder queryBuilder;
		final SQLiteDatabase database;

		queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables("history");
		database = mJKDatabase.getReadableDatabase();

		return queryBuilder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
	}

	private long insertHistory(Uri uri, ContentValues values) {
		final SQLiteDatabase database;
		long insertId = 0;

		database = mJKDatabase.getWritableDatabase();

		insertId = database.insert("history", null, values);
		// Observers of the passed URI are notified after the write. The database stays open,
		// since the helper shares it with every other call.
		getContext().getContentResolver().notifyChange(uri, null);

		return insertId;
	}

	/**
	 * A null selection removes every row in history. The return value is the number of rows
	 * deleted.
	 */
	private int deleteHistory(Uri uri, String selection, String[] selectionArgs) {
		final SQLiteDatabase database;
		int row = 0;

		database = mJKDatabase.getWritableDatabase();
		row = database.delete("history", selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);

		return row;
	}

	private int updateHistory(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		final SQLiteDatabase database;

		int rowCount = 0;

		database = mJKDatabase.getWritableDatabase();

		// Observers are notified even when no row matched and rowCount is 0.
		rowCount = database.update("history", values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);

		return rowCount;
	}

	// Authority
	private static final String AUTHORITY = "JKBrowser";
	/**
	 * These are the public URIs that clients pass to the resolver. Only the history code has a
	 * case in the methods above, so bookmark and websiteicon URIs take the default branch.
	 */
	public static final Uri URI_HISTORY = Uri.parse("content://" + AUTHORITY + "/" + "history");
	public static final Uri URI_BOOKMARK = Uri.parse("content://" + AUTHORITY + "/" + "bookmark");
	public static final Uri URI_WEBSITEICON = Uri.parse("content://" + AUTHORITY + "/" + WebSiteIconDao.T_WEBSITEICON);

	private static final int CODE_MATCH_DATABASE_HISTORY = 1;

	private static final int CODE_MATCH_DATABASE_BOOKMARK = 2;
	private static final int CODE_MATCH_DATABASE_WEBSITEICON = 2;

	public static final UriMatcher URI_MATCHER;

	static {
		// With NO_MATCH, an unregistered path matches as -1, which falls to the default branch in
		// every switch.
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI(AUTHORITY, "history", CODE_MATCH_DATABASE_HISTORY);

		URI_MATCHER.addURI(AUTHORITY, "bookmark", CODE_MATCH_DATABASE_BOOKMARK);
	}

	private final String TYPE_ROOT = "vnd.android.cursor.";
	/**
	 * Set under the lock by the first data call and shared by every call after it.
	 */
	private JKDatabase mJKDatabase;

}
