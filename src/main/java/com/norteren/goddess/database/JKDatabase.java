/*
 * Keeps the browser's local SQLite store: one helper instance opens a single writable connection,
 * and nearly every method reads or writes through it. On first creation, onCreate builds every
 * table in sequence and seeds two of them. Search engines are filled from string-array resources,
 * and guide categories and sites come from a JSON asset. Download, history, icon, quick-access,
 * favourite-page and bookmark tables are built by sibling Dao classes in this package, which some
 * methods here call. Readers turn cursor rows into model objects, and most writers report 0 on
 * success and -1 (sometimes -2) on failure.
 */
package com.norteren.goddess.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norteren.goddess.JKBrowserApplication;
import com.norteren.goddess.JKLog;
import com.norteren.goddess.R;
import com.norteren.goddess.download.DownloadItem;
import com.norteren.goddess.model.AppboxCategoryItem;
import com.norteren.goddess.model.AppboxItem;
import com.norteren.goddess.model.DetailedURL;
import com.norteren.goddess.model.GuideCategory;
import com.norteren.goddess.model.GuideSite;
import com.norteren.goddess.model.SearchEngine;
import com.norteren.goddess.model.SearchHistoryItem;
import com.norteren.goddess.utils.JKFileUtils;
import com.norteren.goddess.utils.JKJsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Process-wide SQLiteOpenHelper reached through getInstance(). Table and column names are kept as
 * constants here so the SQL built in this class and the sibling Dao classes agree on them.
 */
public class JKDatabase extends SQLiteOpenHelper {

	/**
	 * Lazily created by getInstance() on the application context, so the helper never holds an
	 * Activity context.
	 */
	private static JKDatabase sInstance;

	private Context context;

	/**
	 * Writable connection opened once in the constructor and reused by most methods. Calling
	 * getWritableDatabase() elsewhere returns this same cached handle until close() runs.
	 */
	private SQLiteDatabase mSqldb = null;

	public static final String DB_NAME = "jikebrowser.db";
	public static final int DB_VERSION = 1;

	public static final String T_MOSTVISITED_SITE = "mostvisitedsite";
	public static final String C_MOSTVISITED_SITE = "site";

	private static final String T_MOSTVISITED = "mostvisited";

	private static final String T_SEARCH_ENGINES = "search_engines";
	private static final String C_SEARCH_ENGINES_NAME = "engine_name";
	private static final String C_SEARCH_ENGINES_URL = "engine_url";
	private static final String C_SEARCH_ENGINES_TYPE = "engine_type";
	private static final String C_SEARCH_ENGINES_PIC = "icon";
	private static final String C_SEARCH_ENGINES_ENCODE = "encode";

	private static final String T_APPBOX = "appbox_item";
	private static final String C_APPBOX_USERNEED = "user_need";
	private static final String C_APPBOX_TOPSUGGEST = "top_suggest";
	private static final String C_APPBOX_ITEMNAME = "item_name";
	private static final String C_APPBOX_ITEMIMGURL = "item_img_url";
	private static final String C_APPBOX_ITEMDESC = "item_description";
	private static final String C_APPBOX_CUR_TITLE = "cur_title";
	private static final String C_APPBOX_CUR_IMGURL = "cur_img_url";
	private static final String C_APPBOX_CUR_URL = "url";
	private static final String C_APPBOX_ROW = "item_row";
	private static final String C_APPBOX_COL = "item_col";
	private static final String C_APPBOX_CATEGORY = "category";

	public static final String T_APPBOX_CATEGORY = "appbox_category";
	public static final String C_APPBOX_CATEGORY_IMGURL = "img_url";
	public static final String C_APPBOX_CATEGORY_TITLE = "title";

	static final String T_DOWNLOAD_FILES = "download_files";
	static final String C_DOWNLOAD_FILES_URL = "url";
	static final String C_DOWNLOAD_FILES_FOLDER = "folder";
	static final String C_DOWNLOAD_FILES_FILE_PATH = "file_path";
	static final String C_DOWNLOAD_FILES_TOTAL = "total";
	static final String C_DOWNLOAD_FILES_FINISHED = "bytes_finished";
	static final String C_DOWNLOAD_FILES_PROGRESS = "progress";
	static final String C_DOWNLOAD_FILES_STATE = "state";
	static final String C_DOWNLOAD_FILES_AUTO_OPEN = "auto_open";

	public static final String FIELD_ID = "_id";

	public static final String T_HISTORY = "history";
	public static final String T_TRACE = "trace";
	public static final String C_TRACE_URL = "url";
	public static final String C_TRACE_TITLE = "title";
	public static final String C_TRACE_WEIGHT = "weight";
	public static final String C_TRACE_LASTMODIFIED = "lastmodified";
	/**
	 * The LEFT OUTER JOIN keeps history rows that have no matching websiteicon host; their icon
	 * columns come back null instead of dropping the row.
	 */
	static final String TABLE_HISTORY_JOIN_IMAGES =
			"history LEFT OUTER JOIN websiteicon ON history.host = websiteicon.host";
	
	static final String TABLE_BOOKMARKS_JOIN_IMAGES =
			"bookmark LEFT OUTER JOIN websiteicon ON bookmark.host = websiteicon.host";
	public static final int BOOKMARK_ROOT_ID = 1; 

	/**
	 * Opening the writable database inside the constructor makes SQLiteOpenHelper run onCreate or
	 * onUpgrade immediately, so the first getInstance() call pays for table creation and seeding.
	 */
	public JKDatabase(Context context) {
		super(context, DB_NAME, null, DB_VERSION);

		this.context = context;

		// onCreate, and initialAllEngines within it, read resources through the context field, so
		// that field must be set before this line.
		mSqldb = getWritableDatabase();
	}

	/**
	 * Gives package code the shared connection of the singleton, creating the singleton first if
	 * needed.
	 */
	static SQLiteDatabase getDataBase() {
		return getInstance().mSqldb;
	}

	/**
	 * Runs once, when the database file does not exist yet. Each seeding step runs after the
	 * CREATE for the tables it writes: engines after search_engines, and guide data after both
	 * guide tables.
	 */
	@Override
	public void onCreate(final SQLiteDatabase db) {

		// create history table
		String sql = HistoryDao.createHistoryTableString();
		db.execSQL(sql);

		sql = createMostvisitedTable();
		db.execSQL(sql);

		sql = WebSiteIconDao.createWebsiteIconTable();
		db.execSQL(sql);

		sql = createSearchEnginesTable();
		db.execSQL(sql);
		// Seeds on the same db handle passed to onCreate, because mSqldb is not yet assigned while
		// the constructor's getWritableDatabase() call is still running.
		initialAllEngines(db);

		sql = DownloadItemDao.createDownloadFileTable();
		db.execSQL(sql);

		// Creates and seeds its table itself; the context is passed along for resource access.
		QuickAccessDao.initialQuickAccessTable(context, db);

		sql = createAppboxCategoryTable();
		db.execSQL(sql);
		sql = createAppboxItemTable();
		db.execSQL(sql);
		initialAppboxTable(db);
		
		sql = FavoGuideSiteDao.createFavouritePageTable();
        db.execSQL(sql);
        
        sql = createSearchHistoryTable();
        db.execSQL(sql);

		sql = createGuideCategoryTable();
		db.execSQL(sql);
		sql = createGuideSiteTable();
		db.execSQL(sql);
		// Copies a bundled asset, parses it and inserts categories with their sites. If parsing
		// yields nothing, both guide tables stay empty.
		initialGuideTable(db);
		
		sql = BookmarkDao.createBookmarkTable();
        db.execSQL(sql);
	}

	@Override
	public void onOpen(final SQLiteDatabase db) {
		super.onOpen(db);
		if (!db.isReadOnly()) {
			// Enable foreign key constraints
			db.execSQL("PRAGMA foreign_keys=ON");
		}
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db,
			final int oldVersion,
			final int newVersion) {
		// Runs when DB_VERSION is higher than the version stored on the device. The version pair
		// is handed to QuickAccessDao, the only step in this method.
		QuickAccessDao.upgrade(context, db, oldVersion, newVersion);
	}

	@Override
	public synchronized void close() {
		// Closes the cached handle first, then lets the helper release its own reference.
		mSqldb.close();
		super.close();
	}

	/**
	 * Columns come from MOSTVISITED_PROJECTION indexes 1 to 4. Index 0 (_id) is written out
	 * directly as the primary key, so reordering that array changes the schema.
	 */
	private String createMostvisitedTable() {
		return "CREATE TABLE IF NOT EXISTS "
				+ T_MOSTVISITED + " (_id INTEGER PRIMARY KEY, "
				+ MOSTVISITED_PROJECTION[1] + " TEXT, "
				+ MOSTVISITED_PROJECTION[2] + " TEXT, "
				+ MOSTVISITED_PROJECTION[3] + " LONG,"
				+ MOSTVISITED_PROJECTION[4] + " INTEGER" + ") ";
	}

	/**
	 * A static array, filled at class initialisation, so it is ready before any instance method
	 * such as createMostvisitedTable reads it, even though it is declared further down.
	 */
	private final static String[] MOSTVISITED_PROJECTION = {
			FIELD_ID,
			"url",
			"title",
			"date",
			"favicon" };

	/**
	 * The type column holds the category 0 to 3 that initialAllEngines assigns and getAllEngines
	 * uses as a list index. AUTOINCREMENT keeps ids rising even after clearAllEngines deletes
	 * every row.
	 */
	private String createSearchEnginesTable() {
		return "Create table "
				+ T_SEARCH_ENGINES
				+ " ( "
				+ FIELD_ID
				+ " integer primary key autoincrement,"
				+ C_SEARCH_ENGINES_NAME
				+ " char(20) not null,"
				+ C_SEARCH_ENGINES_URL
				+ " char(100) not null,"
				+ C_SEARCH_ENGINES_TYPE
				+ " integer not null,"
				+ C_SEARCH_ENGINES_PIC
				+ " char(20) ,"
				+ C_SEARCH_ENGINES_ENCODE
				+ " text not null"
				+ ");";

	}

	/**
	 * Public entry that uses the helper's writable handle. It returns 0 when the row was stored
	 * and -1 otherwise.
	 */
	public int insertEngine(final SearchEngine engine) {
		SQLiteDatabase db = getWritableDatabase();
		return insertEngine(db, engine);
	}

	/**
	 * Name, url, type and encode are NOT NULL columns, so a null for any of them makes
	 * insertOrThrow fail. That exception is swallowed, and the method returns -1.
	 */
	private int insertEngine(final SQLiteDatabase db,
			final SearchEngine engine) {
		ContentValues cv = new ContentValues();
		cv.put(C_SEARCH_ENGINES_NAME, engine.getName());
		cv.put(C_SEARCH_ENGINES_URL, engine.getUrl());
		cv.put(C_SEARCH_ENGINES_TYPE, engine.getType());
		cv.put(C_SEARCH_ENGINES_PIC, engine.getIcon());
		cv.put(C_SEARCH_ENGINES_ENCODE, engine.getEncode());
		int ret = -1;
		try {
			// ret becomes 0 only if this call returns without throwing.
			db.insertOrThrow(T_SEARCH_ENGINES, null, cv);
			ret = 0;
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * Reads four groups of parallel arrays (names, urls, icons, encodings), one group per engine
	 * type. Within a group, the icon and encode arrays must be at least as long as the name array,
	 * because the loops index all four by the same i.
	 */
	private void initialAllEngines(final SQLiteDatabase db) {

		Resources res = context.getResources();
		String[] seName = res.getStringArray(R.array.engines_cate0_name);
		String[] seUrl = res.getStringArray(R.array.engines_cate0_url);
		String[] seIcon = res.getStringArray(R.array.engines_cata0_icon);
		String[] seEncode = res.getStringArray(R.array.engines_cata0_encode);

		for (int i = 0; i < seName.length; i++) {
			SearchEngine se = new SearchEngine();
			se.setName(seName[i]);
			se.setUrl(seUrl[i]);
			se.setIcon(seIcon[i]);
			// The type written for each group equals its group number, 0 to 3. getAllEngines
			// relies on this to place engines into its four lists.
			se.setType(0);
			se.setEncode(seEncode[i]);
			insertEngine(db, se);
		}

		seName = res.getStringArray(R.array.engines_cate1_name);
		seUrl = res.getStringArray(R.array.engines_cate1_url);
		seEncode = res.getStringArray(R.array.engines_cata1_encode);
		seIcon = res.getStringArray(R.array.engines_cata1_icon);
		for (int i = 0; i < seName.length; i++) {
			SearchEngine se = new SearchEngine();
			se.setName(seName[i]);
			se.setUrl(seUrl[i]);
			se.setType(1);
			se.setIcon(seIcon[i]);
			se.setEncode(seEncode[i]);
			insertEngine(db, se);
		}

		seName = res.getStringArray(R.array.engines_cate2_name);
		seUrl = res.getStringArray(R.array.engines_cate2_url);
		seEncode = res.getStringArray(R.array.engines_cata2_encode);
		seIcon = res.getStringArray(R.array.engines_cata2_icon);
		for (int i = 0; i < seName.length; i++) {
			SearchEngine se = new SearchEngine();
			se.setName(seName[i]);
			se.setUrl(seUrl[i]);
			se.setType(2);
			se.setIcon(seIcon[i]);
			se.setEncode(seEncode[i]);
			insertEngine(db, se);
		}

		seName = res.getStringArray(R.array.engines_cate3_name);
		seUrl = res.getStringArray(R.array.engines_cate3_url);
		seEncode = res.getStringArray(R.array.engines_cata3_encode);
		seIcon = res.getStringArray(R.array.engines_cata3_icon);
		for (int i = 0; i < seName.length; i++) {
			SearchEngine se = new SearchEngine();
			se.setName(seName[i]);
			se.setUrl(seUrl[i]);
			se.setType(3);
			se.setIcon(seIcon[i]);
			se.setEncode(seEncode[i]);
			insertEngine(db, se);
		}
	}

	/**
	 * Returns four lists, where list k holds the engines whose type is k. Rows are read in _id
	 * order, so each list keeps insertion order: seeded engines first, then any added later
	 * through insertEngine.
	 */
	public ArrayList<List<SearchEngine>> getAllEngines() {
		List<SearchEngine> ret = new LinkedList<SearchEngine>();
		Cursor cursor = getReadableDatabase().query(
				T_SEARCH_ENGINES,
				null,
				null,
				null,
				null,
				null,
				FIELD_ID);

		// An empty table skips the loop and yields four empty lists, not an empty outer list.
		if (cursor.moveToFirst()) {
			do {
				SearchEngine searchEngine = new SearchEngine();
				searchEngine.setId(cursor.getInt(cursor.getColumnIndex(FIELD_ID)));
				searchEngine.setName(cursor.getString(cursor
						.getColumnIndex(C_SEARCH_ENGINES_NAME)));
				searchEngine.setIcon(cursor.getString(cursor
						.getColumnIndex(C_SEARCH_ENGINES_PIC)));
				searchEngine.setType(cursor.getInt(cursor
						.getColumnIndex(C_SEARCH_ENGINES_TYPE)));
				searchEngine.setUrl(cursor.getString(cursor
						.getColumnIndex(C_SEARCH_ENGINES_URL)));
				searchEngine.setEncode(cursor.getString(cursor
						.getColumnIndex(C_SEARCH_ENGINES_ENCODE)));
				ret.add(searchEngine);
			} while (cursor.moveToNext());
		}

		// one list per engine type (0..3)
		ArrayList<List<SearchEngine>> enginesByType = new ArrayList<List<SearchEngine>>(4);
		// Four buckets are always created, so callers can index 0 to 3 even when a type has no
		// engines.
		for (int i = 0; i < 4; i++) {
			List<SearchEngine> list = new LinkedList<SearchEngine>();
			enginesByType.add(list);
		}

		for (SearchEngine se : ret) {
			// The type is used directly as a list index, so every stored type must be 0 to 3. For
			// example, a row with type 4 would make get(4) throw IndexOutOfBoundsException.
			enginesByType.get(se.getType()).add(se);
		}
		// The cursor stays open until the rows have been copied into the lists.
		if (cursor != null) {
			cursor.close();
		}
		return enginesByType;
	}

	/**
	 * Deletes every engine row without reseeding; getAllEngines then returns four empty lists
	 * until insertEngine is called again.
	 */
	public void clearAllEngines() {
		SQLiteDatabase db = getWritableDatabase();
		String sql = "delete from " + T_SEARCH_ENGINES;
		db.execSQL(sql);

	}

	public List<DownloadItem> getAllDownloads() {
		return DownloadItemDao.getAllDownloads();
	}

	public long insertDownload(DownloadItem item) {
		return DownloadItemDao.insertDownload(item);
	}

	public void modifyDownload(DownloadItem item) {
		DownloadItemDao.modifyDownload(item);
	}

	public DownloadItem getDownloadInfo(int id) {
		return DownloadItemDao.getDownloadInfo(id);
	}

	public void delDownload(int id) {
		DownloadItemDao.delDownload(id);
	}

	/**
	 * Deletes the table directly on the shared handle, instead of going through DownloadItemDao as
	 * the other download methods do.
	 */
	public void clearAllDownloads() {
		String sql = "delete from " + T_DOWNLOAD_FILES;
		mSqldb.execSQL(sql);
	}

	public void clearMostVisited() {
		mSqldb.execSQL("delete from " + T_MOSTVISITED);
	}

	private String createAppboxCategoryTable() {
		return "Create Table " + T_APPBOX_CATEGORY + " ( "
				+ FIELD_ID + " integer primary key,"
				+ C_APPBOX_CATEGORY_TITLE + " text not null, "
				+ C_APPBOX_CATEGORY_IMGURL + " text not null"
				+ ");";
	}

	/**
	 * The id comes from the caller, not from SQLite. A duplicate id violates the primary key, so
	 * insertOrThrow throws SQLException, which is printed and turned into -1.
	 */
	private int insertAppboxCategory(final SQLiteDatabase db, final int id,
			final String title, final String imgUrl) {
		ContentValues cv = new ContentValues();
		cv.put(FIELD_ID, id);
		cv.put(C_APPBOX_CATEGORY_TITLE, title);
		cv.put(C_APPBOX_CATEGORY_IMGURL, imgUrl);
		try {
			db.insertOrThrow(T_APPBOX_CATEGORY, null, cv);
		} catch (SQLException e) {
			e.printStackTrace();
			return -1;
		}
		return 0;
	}

	public int insertAppboxCategory(final int id, final String title,
			final String imgUrl) {
		return insertAppboxCategory(this.mSqldb, id, title, imgUrl);
	}

	/**
	 * With getItems true, each category gets its items through one more query per category. That
	 * happens after the category cursor is closed, so only one cursor is open at a time.
	 */
	public List<AppboxCategoryItem> getAllAppboxCategory(final boolean getItems) {
		List<AppboxCategoryItem> ret = new ArrayList<AppboxCategoryItem>();
		Cursor cursor = mSqldb.query(T_APPBOX_CATEGORY, null, null, null, null,
				null, null);
		if (cursor.moveToFirst()) {
			do {
				AppboxCategoryItem item = new AppboxCategoryItem();
				item.setId(cursor.getInt(cursor.getColumnIndex(FIELD_ID)));
				item.setImgUrl(cursor.getString(cursor
						.getColumnIndex(C_APPBOX_CATEGORY_IMGURL)));
				item.setTitle(cursor.getString(cursor
						.getColumnIndex(C_APPBOX_CATEGORY_TITLE)));
				ret.add(item);
			} while (cursor.moveToNext());
		}
		// Closed before the item loop, because getAppboxItems opens its own cursor on the same
		// connection.
		cursor.close();

		if (getItems == true) {
			for (AppboxCategoryItem cate : ret) {
				List<AppboxItem> items = getAppboxItems(cate.getId());
				cate.setItems(items);
			}
		}
		return ret;
	}

	/**
	 * Row and column default to -1, which getUserAppboxItem treats as "no position". user_need
	 * defaults to 0 and top_suggest to 1, so an item inserted without those values counts as
	 * top-suggested.
	 */
	private String createAppboxItemTable() {
		return "Create Table "
				+ T_APPBOX + " ( "
				+ FIELD_ID + " integer primary key,"
				+ C_APPBOX_ITEMNAME + " text not null,"
				+ C_APPBOX_ITEMIMGURL + " text not null,"
				+ C_APPBOX_ITEMDESC + " text,"
				+ C_APPBOX_CUR_TITLE + " text,"
				+ C_APPBOX_CUR_IMGURL + " text,"
				+ C_APPBOX_CUR_URL + " text,"
				+ C_APPBOX_ROW + " int default -1,"
				+ C_APPBOX_COL + " int default -1,"
				+ C_APPBOX_CATEGORY + " int not null,"
				+ C_APPBOX_USERNEED + " int default 0,"
				+ C_APPBOX_TOPSUGGEST + " int default 1"
				+ ");";
	}

	private void initialAppboxTable(final SQLiteDatabase db) {
	}

	/**
	 * Empties both appbox tables, then rebuilds them from the given list, category row first and
	 * then its items. The steps run outside a transaction, and an exception from insertAppboxItem
	 * propagates after the earlier rows are already written.
	 */
	public void resetAppbox(final List<AppboxCategoryItem> allCategoryItems) {

		mSqldb.delete(T_APPBOX, null, null);
		mSqldb.delete(T_APPBOX_CATEGORY, null, null);

		for (AppboxCategoryItem cate : allCategoryItems) {
			insertAppboxCategory(mSqldb, cate.getId(),
					cate.getTitle(), cate.getImgUrl());
			for (AppboxItem item : cate.getItems()) {
				insertAppboxItem(mSqldb, item);
			}
		}
	}

	public int insertAppboxItem(final AppboxItem item) {
		return insertAppboxItem(mSqldb, item);
	}

	/**
	 * Stores the item's own id as _id, so ids must be unique. A duplicate makes insertOrThrow
	 * throw rather than return -1; -1 is returned only for a row id of 0 or less.
	 */
	private int insertAppboxItem(final SQLiteDatabase db, final AppboxItem item) {
		ContentValues cv = new ContentValues();
		cv.put(FIELD_ID, item.getId());
		cv.put(C_APPBOX_ITEMNAME, item.getItemName());
		cv.put(C_APPBOX_ITEMIMGURL, item.getItemImgUrl());
		cv.put(C_APPBOX_ITEMDESC, item.getItemDesc());
		cv.put(C_APPBOX_CUR_TITLE, item.getCurTitle());
		cv.put(C_APPBOX_CUR_IMGURL, item.getCurImgUrl());
		cv.put(C_APPBOX_CUR_URL, item.getCurUrl());
		cv.put(C_APPBOX_ROW, item.getRow());
		cv.put(C_APPBOX_COL, item.getColumn());
		cv.put(C_APPBOX_CATEGORY, item.getCategoryID());
		// Booleans are stored as 1 or 0. getAppboxItemFromCursor reads back only 1 as true.
		int b = 0;
		if (item.isUserNeed()) {
			b = 1;
		}
		cv.put(C_APPBOX_USERNEED, b);
		b = 0;
		if (item.isTopSuggest()) {
			b = 1;
		}
		cv.put(C_APPBOX_TOPSUGGEST, b);

		// A row id of 0 or less is reported as -1, and any positive id as 0.
		long ret = db.insertOrThrow(T_APPBOX, null, cv);
		return ret <= 0 ? -1 : 0;
	}

	/**
	 * Returns -1 when no row has that id, and 0 when at least one row was deleted.
	 */
	public int delAppboxItem(final int id) {
		int rows = mSqldb.delete(T_APPBOX, FIELD_ID + "=?", new String[] {
			String.valueOf(id)});
		return rows <= 0 ? -1 : 0;
	}

	/**
	 * Looks up every column by name, so it works with any query that selects all appbox columns; a
	 * projection missing one of them would give getColumnIndex -1.
	 */
	private AppboxItem getAppboxItemFromCursor(final Cursor cursor) {
		AppboxItem item = new AppboxItem();
		item.setId(cursor.getInt(cursor
				.getColumnIndex(FIELD_ID)));
		item.setItemName(cursor.getString(cursor
				.getColumnIndex(C_APPBOX_ITEMNAME)));
		item.setItemImgUrl(cursor.getString(cursor
				.getColumnIndex(C_APPBOX_ITEMIMGURL)));
		item.setItemDesc(cursor.getString(cursor
				.getColumnIndex(C_APPBOX_ITEMDESC)));
		item.setCurTitle(cursor.getString(cursor
				.getColumnIndex(C_APPBOX_CUR_TITLE)));
		item.setCurImgUrl(cursor.getString(cursor
				.getColumnIndex(C_APPBOX_CUR_IMGURL)));
		item.setCurUrl(cursor.getString(cursor.getColumnIndex(C_APPBOX_CUR_URL)));
		item.setCategoryID(cursor.getInt(cursor
				.getColumnIndex(C_APPBOX_CATEGORY)));
		item.setRow(cursor.getInt(cursor.getColumnIndex(C_APPBOX_ROW)));
		item.setColumn(cursor.getInt(cursor.getColumnIndex(C_APPBOX_COL)));
		int need = cursor
				.getInt(cursor.getColumnIndex(C_APPBOX_USERNEED));
		// Any stored value other than 1, including 0 or 2, reads as false.
		item.setUserNeed(need == 1 ? true : false);
		int top = cursor
				.getInt(cursor.getColumnIndex(C_APPBOX_TOPSUGGEST));
		item.setTopSuggest(top == 1 ? true : false);
		return item;
	}

	/**
	 * Items of one category ordered by column only, so the order of items sharing a column is not
	 * set by the query. The category id is concatenated into the selection as a number, not bound
	 * as an argument.
	 */
	public List<AppboxItem> getAppboxItems(final int categoryId) {
		List<AppboxItem> ret = new ArrayList<AppboxItem>();
		Cursor cursor = mSqldb.query(T_APPBOX, null, C_APPBOX_CATEGORY + "="
				+ categoryId, null, null, null, C_APPBOX_COL);
		if (cursor.moveToFirst()) {
			do {
				AppboxItem item = getAppboxItemFromCursor(cursor);
				ret.add(item);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return ret;
	}

	public List<AppboxItem> getAllAppboxItem() {
		List<AppboxItem> ret = new ArrayList<AppboxItem>();
		Cursor cursor = mSqldb
				.query(T_APPBOX, null, null, null, null, null, C_APPBOX_COL);
		if (cursor.moveToFirst()) {
			do {
				AppboxItem item = getAppboxItemFromCursor(cursor);
				ret.add(item);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return ret;
	}

	/**
	 * Selects items whose top_suggest is exactly 1, ordered by column.
	 */
	public List<AppboxItem> getTopSuggestAppboxItem() {
		List<AppboxItem> ret = new ArrayList<AppboxItem>();
		Cursor cursor = mSqldb.query(T_APPBOX, null, C_APPBOX_TOPSUGGEST + "=1",
				null, null, null, C_APPBOX_COL);
		if (cursor.moveToFirst()) {
			do {
				AppboxItem item = getAppboxItemFromCursor(cursor);
				ret.add(item);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return ret;
	}

	/**
	 * Returns the items marked user_need=1. The rows are re-sorted in memory, because the query's
	 * column-only order leaves rows within a column in no fixed order.
	 */
	public List<AppboxItem> getUserAppboxItem() {
		List<AppboxItem> ret = new ArrayList<AppboxItem>();
		Cursor cursor = mSqldb.query(T_APPBOX, null, C_APPBOX_USERNEED + "=1", null,
				null, null, C_APPBOX_COL);
		if (cursor.moveToFirst()) {
			do {
				AppboxItem item = getAppboxItemFromCursor(cursor);
				ret.add(item);
			} while (cursor.moveToNext());
		}
		cursor.close();
		// Orders by column, then by row within a column, with unplaced items (column -1) last.
		// Example with (col,row) pairs (2,1), (-1,-1), (2,0), (0,3): the result is (0,3), (2,0),
		// (2,1), (-1,-1).
		Collections.sort(ret, new Comparator<AppboxItem>() {

			@Override
			public int compare(AppboxItem object1, AppboxItem object2) {
				int col1 = object1.getColumn();
				int col2 = object2.getColumn();
				int row1 = object1.getRow();
				int row2 = object2.getRow();

				// items without a position (-1) go last
				if (col1 == -1 && col2 != -1) {
					return 1;
				} else if (col1 != -1 && col2 == -1) {
					return -1;
				}

				// Two unplaced items both have column -1, so they fall through to the row
				// difference, which is 0 when both rows are also -1.
				int result = 0;
				if (col1 == col2) {
					result = row1 - row2;
				} else {
					result = col1 - col2;
				}
				return result;
			}
		});
		return ret;
	}

	/**
	 * Marks an existing item as user-chosen and stores its grid position; an unknown appboxId
	 * updates nothing, and no status is returned.
	 */
	public void addUserAppboxItem(final int appboxId, final int col,
			final int row) {
		ContentValues cv = new ContentValues();
		cv.put(C_APPBOX_USERNEED, 1);
		cv.put(C_APPBOX_ROW, row);
		cv.put(C_APPBOX_COL, col);
		mSqldb.update(T_APPBOX, cv, FIELD_ID + "=" + appboxId, null);
	}

	/**
	 * Clears the user flag and resets row and column to the -1 "unplaced" value, returning -1 when
	 * no row matched the id.
	 */
	public int delUserAppboxItem(final int appboxId) {
		ContentValues cv = new ContentValues();
		cv.put(C_APPBOX_USERNEED, 0);
		cv.put(C_APPBOX_ROW, -1);
		cv.put(C_APPBOX_COL, -1);
		int rows = mSqldb.update(T_APPBOX, cv, FIELD_ID
				+ "=" + appboxId, null);
		return rows <= 0 ? -1 : 0;
	}

	/**
	 * Updates only the cur_* display fields of each item, matched by id, in one transaction so the
	 * batch is written together. Ids with no row are skipped silently by update.
	 */
	public void modifyAppboxItems(final List<AppboxItem> items) {
		mSqldb.beginTransaction();

		for (AppboxItem item : items) {
			ContentValues cv = new ContentValues();
			cv.put(C_APPBOX_CUR_IMGURL, item.getCurImgUrl());
			cv.put(C_APPBOX_CUR_TITLE, item.getCurTitle());
			cv.put(C_APPBOX_CUR_URL, item.getCurUrl());
			mSqldb.update(T_APPBOX, cv, FIELD_ID + "="
					+ item.getId(), null);
		}

		// Marking the transaction successful before ending it commits all updates; ending without
		// it would roll them back.
		mSqldb.setTransactionSuccessful();
		mSqldb.endTransaction();
	}

	/**
	 * Writes only row and column per item inside one transaction. Being synchronized keeps two
	 * position batches from this helper from interleaving their begin and end calls.
	 */
	public synchronized void modifyAppboxItemPosition(
			final List<AppboxItem> items) {
		mSqldb.beginTransaction();

		for (AppboxItem item : items) {
			ContentValues cv = new ContentValues();
			cv.put(C_APPBOX_ROW, item.getRow());
			cv.put(C_APPBOX_COL, item.getColumn());
			mSqldb.update(T_APPBOX, cv, FIELD_ID + "="
					+ item.getId(), null);
		}

		mSqldb.setTransactionSuccessful();
		mSqldb.endTransaction();
	}

	private static final String T_SEARCH_HISTORY = "search_history";
	private static final String C_SEARCH_HISTORY_WORD = "word";
	private static final String C_SEARCH_HISTORY_TIME = "time";

	/**
	 * The word is UNIQUE, so each search term is stored once with the time it was first inserted.
	 */
	private String createSearchHistoryTable() {
		return "Create Table "
				+ T_SEARCH_HISTORY + " ( "
				+ FIELD_ID + " integer primary key autoincrement," + C_SEARCH_HISTORY_WORD
				+ " text not null unique," + C_SEARCH_HISTORY_TIME + " int not null "
				+ ");";
	}

	/**
	 * Returns 0 for a new word and -1 when the insert fails, for example on a word already
	 * present. In that case the stored time is left unchanged.
	 */
	public int insertSearchHistory(final String word) {
		ContentValues cv = new ContentValues();
		cv.put(C_SEARCH_HISTORY_WORD, word);
		// The millisecond time is passed as a string; the column's integer affinity makes SQLite
		// store it as a number.
		cv.put(C_SEARCH_HISTORY_TIME, String.valueOf(System
				.currentTimeMillis()));
		// SQLiteDatabase.insert reports a constraint failure as -1 instead of throwing, which is
		// why no try block is needed here.
		long rowId = mSqldb.insert(T_SEARCH_HISTORY, null, cv);
		return rowId > 0 ? 0 : -1;
	}

	/**
	 * No ORDER BY is given, so the order of the returned words is left to SQLite. Only id and text
	 * are filled; the time column is not read.
	 */
	public List<SearchHistoryItem> getAllSearchHistoryItem() {
		List<SearchHistoryItem> ret = new ArrayList<SearchHistoryItem>();
		Cursor cursor = mSqldb.query(T_SEARCH_HISTORY, null, null, null,
				null, null, null);
		if (cursor.moveToFirst()) {
			do {
				SearchHistoryItem item = new SearchHistoryItem();
				item.setId(cursor.getInt(cursor.getColumnIndex(FIELD_ID)));
				item.setText(cursor.getString(cursor
						.getColumnIndex(C_SEARCH_HISTORY_WORD)));
				ret.add(item);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return ret;
	}

	private static final String T_GUIDE_CATEGORY = "guide_category";
	private static final String C_GUIDE_CATEGORY_TITLE = "title";
	private static final String C_GUIDE_CATEGORY_URL = "url";
	static final String C_GUIDE_CATEGORY_PARENT_ID = "parent_id";
	static final String C_GUIDE_CATEGORY_STATUS = "status";

	static final String T_GUIDE_SITE = "guide_site";
	static final String C_GUIDE_SITE_TITLE = "title";
	static final String C_GUIDE_SITE_URL = "url";
	static final String C_GUIDE_SITE_CATEGORY_ID = "category_id";

	private String createGuideCategoryTable() {
		return "CREATE TABLE IF NOT EXISTS " + T_GUIDE_CATEGORY
				+ " ("
				+ FIELD_ID + " INTEGER PRIMARY KEY , "
				+ C_GUIDE_CATEGORY_TITLE + " TEXT NOT NULL, "
				+ C_GUIDE_CATEGORY_URL + " TEXT, "
				+ C_GUIDE_CATEGORY_PARENT_ID + " INTEGER, "
				+ C_GUIDE_CATEGORY_STATUS + " INTEGER DEFAULT 0 "
				+ ") ";
	}

	private String createGuideSiteTable() {
		return "CREATE TABLE IF NOT EXISTS " + T_GUIDE_SITE
				+ " (" + FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ C_GUIDE_SITE_TITLE + " TEXT NOT NULL, "
				+ C_GUIDE_SITE_URL + " TEXT NOT NULL, "
				+ C_GUIDE_SITE_CATEGORY_ID + " INTEGER, "
				+ " FOREIGN KEY ("
				+ C_GUIDE_SITE_CATEGORY_ID
				+ ") REFERENCES "
				+ T_GUIDE_CATEGORY
				+ "("
				+ FIELD_ID
				+ ") ON DELETE CASCADE "
				+ " ) ";
	}

	/**
	 * Copies the bundled JSON asset to a file, parses it through the JSON parser singleton, and
	 * inserts each category with its sites. A null parse result leaves both guide tables empty.
	 */
	private void initialGuideTable(final SQLiteDatabase db) {

		// The copy runs before parsing, because the parser reads the copied file, not the asset.
		JKFileUtils.copyAssetsToFile(context, "true_diaosi.json",
				"true_diaosi.json");
		List<GuideCategory> ret = JKJsonParser.getInstance()
				.parseDefaultGuideCategoryFile();
		if (ret == null) {
			return;
		}
		int i = 0;
		for (GuideCategory guideCategory : ret) {
			// categories beyond the shown count start hidden
			if (i++ >= GUIDE_CATEGORY_SHOWN_NUM) {
				// With the shown count of 5 and eight parsed categories, i reaches 5 on the sixth,
				// so categories six to eight are set hidden while the first five keep their parsed
				// status.
				guideCategory.mStatus = GuideCategory.STATUS_HIDE;
			}
			insertGuideCategoryAndSite(db, guideCategory);
		}
	}

	/**
	 * Uses the category's own id as _id, and writes that same id as parent_id. Every category
	 * inserted here therefore matches the root condition in getAllGuideRootCategories.
	 */
	private int insertGuideCategoryAndSite(SQLiteDatabase db,
			GuideCategory category) {
		ContentValues cv = new ContentValues();
		cv.put(FIELD_ID, category.mId);
		cv.put(C_GUIDE_CATEGORY_TITLE, category.mName);
		cv.put(C_GUIDE_CATEGORY_URL, category.mUrl);
		cv.put(C_GUIDE_CATEGORY_PARENT_ID, category.mId);
		cv.put(C_GUIDE_CATEGORY_STATUS, category.mStatus);

		// The plain insert returns -1 on failure instead of throwing. The sites are still inserted
		// afterwards, whatever the category row's result.
		long rowID = db.insert(T_GUIDE_CATEGORY, null, cv);

		if (category.mSites != null) {
			for (GuideSite guideSite : category.mSites) {
				insertGuideSite(db, guideSite, category.mId);
			}
		}
		return rowID > 0 ? 0 : -1;
	}

	/**
	 * Returns 0 for a stored site, -1 when the url does not start with "http" or the row id is not
	 * positive, and -2 when the insert throws. "http" also matches "https" urls.
	 */
	private int insertGuideSite(final SQLiteDatabase db,
			final GuideSite site,
			final int categoryID) {
		int ret = -1;
		if (site.url.startsWith("http")) {
			ContentValues cv = new ContentValues();
			cv.put(C_GUIDE_SITE_TITLE, site.title);
			cv.put(C_GUIDE_SITE_URL, site.url);
			cv.put(C_GUIDE_SITE_CATEGORY_ID, categoryID);

			// Preset so that -2 stands for an insert that threw; the assignment inside try
			// replaces it when insertOrThrow returns normally.
			ret = -2;
			try {
				ret = db.insertOrThrow(T_GUIDE_SITE, null, cv) > 0 ? 0 : -1;
			} catch (Exception e) {
				ret = -2;
			}
		}
		return ret;
	}

	public List<GuideCategory> getAllGuideRootCategories() {
		List<GuideCategory> ret = new ArrayList<GuideCategory>();
		// A root category is a row whose parent_id equals its own _id; ordering by _id gives the
		// insertion order of the seeded ids.
		Cursor cursor = mSqldb.query(
				T_GUIDE_CATEGORY,
				null,
				C_GUIDE_CATEGORY_PARENT_ID + " = " + "_id",
				null,
				null,
				null,
				"_id" + " asc");
		if (cursor.moveToFirst()) {
			do {
				GuideCategory category = new GuideCategory();
				// Column 0 is _id, because the query asks for all columns and _id is the first one
				// in the CREATE statement.
				category.mId = cursor.getInt(0);
				category.mName = cursor.getString(cursor
						.getColumnIndex(C_GUIDE_CATEGORY_TITLE));
				category.mUrl = cursor.getString(cursor
						.getColumnIndex(C_GUIDE_CATEGORY_URL));
				category.mStatus = cursor.getInt(cursor
						.getColumnIndex(C_GUIDE_CATEGORY_STATUS));
				ret.add(category);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return ret;
	}

	/**
	 * Returns the sites of one category whose url starts with "http", in the order SQLite returns
	 * them; the id is concatenated into the selection as a number.
	 */
	public List<GuideSite> getGuideSite(final int categoryID) {
		List<GuideSite> ret = new ArrayList<GuideSite>();
		Cursor cursor = mSqldb.query(T_GUIDE_SITE, null, C_GUIDE_SITE_CATEGORY_ID
				+ " = " + String.valueOf(categoryID), null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				GuideSite gs = new GuideSite();
				// As with categories, column 0 is _id because it is declared first in guide_site.
				gs.id = cursor.getInt(0);
				gs.title = cursor.getString(cursor
						.getColumnIndex(C_GUIDE_SITE_TITLE));
				gs.url = cursor.getString(cursor.getColumnIndex(C_GUIDE_SITE_URL));
				// Filters on read as well as on insert, so a row written without an http url
				// through another path is still left out.
				if (gs.url.startsWith("http")) {
					ret.add(gs);
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		return ret;
	}

	public List<GuideSite> getFavouritePages() {
		return FavoGuideSiteDao.getFavouritePages();
	}

	public void insertFavouriteSite(GuideCategory category) {
		if (category.mSites != null) {
			FavoGuideSiteDao.insertFavouriteSites(category.mSites);
		}
	}

	public List<DetailedURL> getAllGuideSites() {
		return FavoGuideSiteDao.getAllGuideSites();
	}

	/**
	 * Returns an open cursor over id, title and url of every guide site; the caller owns it and
	 * must close it.
	 */
	public Cursor getAllGuideSitesCursor() {
		Cursor cursor = mSqldb.query(T_GUIDE_SITE, new String[] {
				FIELD_ID, C_GUIDE_SITE_TITLE, C_GUIDE_SITE_URL }, null, null,
				null, null, null);
		return cursor;
	}

	/**
	 * Returns 0 when at least one category row changed, and -1 when the id matched nothing.
	 */
	public int modifyGuideCategoryStatus(int id, int status) {
		ContentValues cv = new ContentValues();
		cv.put(C_GUIDE_CATEGORY_STATUS, status);
		int rows = mSqldb.update(T_GUIDE_CATEGORY, cv, FIELD_ID + "=" + id, null);
		return rows > 0 ? 0 : -1;
	}

	public boolean favouritePageExists(String url) {
		return FavoGuideSiteDao.favouritePageExists(url);
	}

    // 书签
    // 表：书签表
    public final static String T_BOOKMARK = "bookmark";
    // 列：书签标题
    public static final String C_BOOKMARK_TITLE = "title";
    // 列：书签url
    public static final String C_BOOKMARK_URL = "url";
    // 列：web host
    public static final String C_BOOKMARK_HOST = "host";
    // 列：创建时间
    public static final String C_BOOKMARK_DATE = "date";
    // 列：文件夹id
    public static final String C_BOOKMARK_FOLDERID = "folderId";
    // 列：位置
    public static final String C_BOOKMARK_POSTION = "position";
    // 列：访问次数
    public static final String C_BOOKMARK_VISITS = "visits";
    // 列：icon引用id
    public static final String C_BOOKMARK_FAVICONID = "faviconid";

    // 表：书签文件夹表
    public final static String T_BOOKMARKFOLDER = "bookmarkfolder";
    // 列：文件夹名称
    public static final String C_BOOKMARKFOLDER_TITLE = "title";
    // 列：创建时间
    public static final String C_BOOKMARKFOLDER_DATE = "date";
	
	/**
	 * Same column order as the bookmark table fields above, _id first, for queries that read
	 * columns by position.
	 */
	public final static String[] BOOKMARK_PROJECTION = {
        FIELD_ID,
        C_BOOKMARK_TITLE,
        C_BOOKMARK_URL,
        C_BOOKMARK_HOST,
        C_BOOKMARK_DATE,
        C_BOOKMARK_FOLDERID,
        C_BOOKMARK_POSTION,
        C_BOOKMARK_VISITS,
        C_BOOKMARK_FAVICONID};

    public final static String[] BOOKMARKFOLDER_PROJECTION = {
        FIELD_ID,
        C_BOOKMARKFOLDER_TITLE,
        C_BOOKMARKFOLDER_DATE
    };
    
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    public final static long ONEDAY = 24 * 60 * 60 * 1000;
	
    public final static int HISTORY_SCOPE_ALL = 0;
    public final static int HISTORY_SCOPE_TODAY = 1;
    public final static int HISTORY_SCOPE_WEEK = 2;
    public final static int HISTORY_SCOPE_MONTH = 3;
    public final static int HISTORY_SCOPE_LATER = 4;
    public final static int HISTORY_SCOPE_THIS_TIME = 5;
			
	
	/** 最多展示的导航分类数 */
	public static int GUIDE_CATEGORY_SHOWN_NUM = 5;
	/** 无网站icon */
	public final static int WEBSITE_NO_ICON = -1;
	
	/**
	 * 收藏夹页面
	 * 收藏页面表
	 *  name : favouritepage
	 */
	public final static String T_FAVOURITEPAGE = "favouritepage";
	
	/**
     * 收藏夹页面projection
     */
    public final static String[] FAVOURITEPAGE_PROJECTION = {
        FIELD_ID,
        C_BOOKMARK_TITLE,
        C_BOOKMARK_URL
    };
    
    /**
     * Plain holder for one bookmark row. visits and faviconid start at 0; recoverBookmark does not
     * write them.
     */
    public static class BookmarkItem {
        public int id;
        public String title;
        public long date;
        public String url;
        public int folderId;
        public int position;
        public int visits = 0;
        public int faviconid = 0;
    }
    /**
     * items starts null and must be filled before the folder is passed to recoverBookmark, which
     * iterates it without a null check.
     */
    public static class FolderItem {
        public int id;
        public String folderName;
        public List<Object> items;
        public FolderItem(int id, String name){
            items = null;
            this.id = id; this.folderName = name;
        }
    }
    
	/**
	 * Builds the helper on first use from the application context, which also opens the database
	 * and may run onCreate.
	 */
	public static JKDatabase getInstance() {
		if (sInstance == null) {
			sInstance = new JKDatabase(JKBrowserApplication.getApplication());
		}
		return sInstance;
	}
	
	/**
	 * Replaces all bookmark data: both tables are emptied, then each folder and its bookmarks are
	 * reinserted with their original ids. Without a surrounding transaction, such as runInTrans, a
	 * failure part way leaves only the rows written so far.
	 */
	public void recoverBookmark(List<FolderItem> bookmarkFolders) throws SQLException
    {
        mSqldb.delete(T_BOOKMARKFOLDER, null, null);
        mSqldb.delete(T_BOOKMARK, null, null);

        for(FolderItem folder : bookmarkFolders){
            ContentValues cv = new ContentValues();
            cv.put(FIELD_ID, folder.id);
            cv.put(C_BOOKMARKFOLDER_TITLE, folder.folderName);
            cv.put(C_BOOKMARKFOLDER_DATE, System.currentTimeMillis());
            // A folder's bookmarks are written only if the folder row was stored. insert returns
            // -1 instead of throwing, so a failed folder silently drops its bookmarks.
            if(mSqldb.insert(T_BOOKMARKFOLDER, null, cv) != -1){
                // Entries that are not BookmarkItem, such as nested FolderItem objects, are
                // skipped.
                for(Object obj: folder.items){
                    if(obj instanceof BookmarkItem){
                        BookmarkItem bookmark = (BookmarkItem)obj;
                        ContentValues cv1 = new ContentValues();
                        cv1.put(FIELD_ID, bookmark.id);
                        cv1.put(C_BOOKMARK_TITLE, bookmark.title);
                        cv1.put(C_BOOKMARK_URL, bookmark.url);
                        cv1.put(C_BOOKMARK_FOLDERID, bookmark.folderId);
                        cv1.put(C_BOOKMARK_DATE, bookmark.date);
                        cv1.put(C_BOOKMARK_POSTION, bookmark.position);
                        // A failed bookmark insert throws SQLException out of recoverBookmark, as
                        // its signature declares.
                        mSqldb.insertOrThrow(T_BOOKMARK, null, cv1);
                    }
                }
            }
        }
    }

    /**
     * Runs the task inside one transaction on the shared connection. The transaction commits only
     * if the task returns normally; otherwise the error is logged and the changes roll back.
     */
    void runInTrans(Runnable task){
        try{
            mSqldb.beginTransaction();
            // Work inside the task must use mSqldb, or a handle to the same connection, to belong
            // to this transaction.
            task.run();
            mSqldb.setTransactionSuccessful();
        }catch(Exception e){
            // The exception is not rethrown, so callers cannot tell a rolled-back task from a
            // committed one.
            JKLog.LOGE(e);
        }finally{
            try{
                // endTransaction runs on both paths: it commits after setTransactionSuccessful and
                // rolls back otherwise. Any error it raises is ignored.
                mSqldb.endTransaction();
            }catch(Exception e){
            }
        }
    }
}
