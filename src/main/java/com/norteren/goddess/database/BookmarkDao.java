/*
 * Stores bookmarks and bookmark folders together in one SQLite table, where each row's parent
 * column holds the dir string of the folder that contains it. Public methods check the target
 * parent for a duplicate URL or folder name, write rows through the BookmarkBuilder, and then ask
 * the shared Command object for a sync string to append to the static list returned by
 * getCommandList. Deleting, renaming or moving a folder walks its subtree recursively, finding
 * children by matching their parent column against the folder's getDir value. Reordering shifts
 * sibling positions one at a time. The static upgrade path copies rows from two older tables into
 * this one and drops those tables only after the copy succeeds.
 */
package com.norteren.goddess.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.provider.Browser;

import com.norteren.goddess.JKBrowserApplication;
import com.norteren.goddess.JKLog;
import com.norteren.goddess.sync.BaseData.Bookmark;
import com.norteren.goddess.sync.BaseData.BookmarkFile;
import com.norteren.goddess.sync.BaseData.BookmarkFolder;
import com.norteren.goddess.sync.BaseData.FileType;
import com.norteren.goddess.sync.Command;

import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class BookmarkDao {

    // 书签表字段映射 start
    public final static String T_BOOK_MARK = "book_mark";

    public final static String C_BOOK_MARK_ID = "_id"; // 0

    public final static String C_BOOK_MARK_NAME = "name"; // 1

    public final static String C_BOOK_MARK_TYPE = "type"; // 2

    public final static String C_BOOK_MARK_PARENT = "parent"; // 3

    public final static String C_BOOK_MARK_POSTION = "position"; // 4

    public final static String C_BOOK_MARK_TITLE = "title"; // 5

    public final static String C_BOOK_MARK_URL = "url"; // 6

    public final static String C_BOOK_MARK_HOST = "host"; // 7

    public final static String C_BOOK_MARK_DATE = "date"; // 8

    public final static String C_BOOK_MARK_VISITS = "visits"; // 9

    public final static String C_BOOK_MARK_ICON = "icon"; // 10

    public final static String C_BOOK_MARK_TYPE_0 = "type_0"; // 11
    
    public final static String C_BOOK_MARK_TYPE_1 = "type_1"; // 12

    /**
     * createBookmarkTable builds its columns by index into this array, so the order here fixes
     * both the table's column order and the indices noted beside each constant; reordering it
     * changes the schema.
     */
    public final static String[] BOOK_MARK_PROJECTION = new String[] {
            C_BOOK_MARK_ID, C_BOOK_MARK_NAME, C_BOOK_MARK_TYPE,
            C_BOOK_MARK_PARENT, C_BOOK_MARK_POSTION, C_BOOK_MARK_TITLE,
            C_BOOK_MARK_URL, C_BOOK_MARK_HOST, C_BOOK_MARK_DATE,
            C_BOOK_MARK_VISITS, C_BOOK_MARK_ICON, C_BOOK_MARK_TYPE_0,
            C_BOOK_MARK_TYPE_1
    };

    // 书签表字段映射 end

    public final static String ROOT_NAME = "/";

    /**
     * Two root markers are in use: getBookmarkFolderList and the upgrade's folder check look for
     * parent ROOT_NAME, while getBookmarkFileList and inputSystemBookmark use ROOT_DIR for
     * top-level files.
     */
    public final static String ROOT_DIR = "//";

    /**
     * The two duplicate codes are negative and differ from the generic failure value -1, so
     * callers can tell "already there" apart from a database error.
     */
    public final static int BOOKMARK_FILE_EXIST = -10;

    public final static int BOOKMARK_FOLDER_EXIST = -11;

    public final static int SUCCESS = 1;

    private SQLiteDatabase mSqldb;
    
    /**
     * Static and shared by every instance. Each successful operation that produces a command
     * appends to it, and nothing in this class removes entries.
     */
    private static ArrayList<String> listCommand = new ArrayList<String>();

    /**
     * A single Command instance shared by all instances; its get*Command methods may return null,
     * and every caller here skips adding in that case.
     */
    private static Command mCommand = new Command();

    /**
     * Converts in both directions: build turns the current cursor row into a Bookmark, and
     * deconstruct turns a Bookmark into ContentValues for insert and update.
     */
    private BookmarkBuilder builder = new BookmarkBuilder();

    public BookmarkDao() {
        if (mSqldb == null) {
            // The connection comes from JKDatabase; every instance method here reads and writes
            // through it.
            mSqldb = JKDatabase.getDataBase();
        }
    }

    /**
     * Columns are created in projection order. Position is stored as INTEGER, so it sorts as a
     * number; lookups below with a string argument still match it.
     */
    static String createBookmarkTable() {
        // IF NOT EXISTS lets this run against an existing table without error; type is the only
        // column declared not null.
        return ("CREATE TABLE IF NOT EXISTS " + T_BOOK_MARK + " (" +

                BOOK_MARK_PROJECTION[0] + " INTEGER PRIMARY KEY, " +

                BOOK_MARK_PROJECTION[1] + " TEXT, " +

                BOOK_MARK_PROJECTION[2] + " TEXT not null," +

                BOOK_MARK_PROJECTION[3] + " TEXT," +

                BOOK_MARK_PROJECTION[4] + " INTEGER," +

                BOOK_MARK_PROJECTION[5] + " TEXT," +

                BOOK_MARK_PROJECTION[6] + " TEXT," +

                BOOK_MARK_PROJECTION[7] + " TEXT," +

                BOOK_MARK_PROJECTION[8] + " LONG," +

                BOOK_MARK_PROJECTION[9] + " INTEGER," +

                BOOK_MARK_PROJECTION[10] + " INTEGER," +

                BOOK_MARK_PROJECTION[11] + " TEXT," +

                BOOK_MARK_PROJECTION[12] + " TEXT" +
                ") ");

    }

    /**
     * 添加书签文件
     * 
     * @param bookmarkFile
     * @param isSendCmd 是否生成同步命令
     * @return 1:添加成功 ，-10:书签已存在 ，-11:书夹已存在 ，-1:失败
     */
    public int insertBookmark(Bookmark bookmarkFile, Bitmap bmp, boolean isSendCmd) {
        return insertBookmarkItem(bookmarkFile, bmp, isSendCmd);
    }

    /** 批量插入书签 **/
    public boolean insertBookmarks(ArrayList<Bookmark> list, boolean isSendCmd) {
        // Only a -1 from insertBookmarkItem stops the loop and makes the result false; duplicate
        // codes do not. For example, if the second of three items has a URL already in its folder,
        // it returns -10, the loop goes on and the method returns true. Rows inserted before a
        // failure stay in the table.
        boolean result = true;
        for (int i = 0; i < list.size(); i++) {
            if (insertBookmarkItem(list.get(i), null, isSendCmd) == -1) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * 删除书签
     * 
     * @param bookmark
     * @param deleteFolder true 删除书夹要同时删除其包含的子书签 false 只用于编辑时删除子书签
     * @return 1:删除成功，-1：失败
     */
    public int deleteBookmark(Bookmark bookmark, boolean deleteFolder) {
        // Any type other than FileType.FILE is handled as a folder.
        int result = -1;
        if (bookmark.getType() == FileType.FILE) {
            result = deleteBookmarkFile(bookmark);
        } else {
            result = deleteBookmarkFolder(bookmark, deleteFolder);
        }
        return result;
    }

    /**
     * 删除指定url的所有书签
     * @param url
     * @return true:全部删除成功
     */
    public boolean deleteBookmark(String url) {
        boolean result = true;
        // Matches file rows with this URL in every folder, not just one parent. A null URL yields
        // a null cursor, so nothing is deleted and true is returned.
        Cursor c = queryFile(url);
        while (c != null && c.moveToNext()) {
            Bookmark b = builder.build(c);
            // Each match is deleted by its id, and deleteBookmarkFile adds a delete command per
            // row; one delete that removes no row makes the overall result false while the rest
            // still run.
            if (deleteBookmarkFile(b) <= 0)
                result = false;
        }
        return result;
    }

    /**
     * 编辑书签
     * 
     * @param oldBookmarkFile
     * @param newName 新书签名称
     * @param newUrl 新书签链接
     * @param parent 新父书夹
     * @return 更新的行数
     */
    public int updateBookmarkFile(Bookmark oldBookmarkFile, String newName,
            String newUrl, String parent) {

        // build new bookmark
        BookmarkFile newBookmarkFile = (BookmarkFile) oldBookmarkFile.clone();
        // Only the clone is changed; the untouched original is needed later so getChangeCommand
        // can compare old and new values. A null argument keeps that field as it was.
        if (newName != null) {
            newBookmarkFile.setName(newName);
        }
        if (newUrl != null) {
            newBookmarkFile.setUrl(newUrl);
        }
        if (parent != null) {
            newBookmarkFile.setParent(parent);
        }
        int result = updateBookmarkFile(newBookmarkFile);

        // A change command is recorded only when at least one row was actually updated.
        if (result > 0) {
            String comm = mCommand.getChangeCommand(oldBookmarkFile,
                    newBookmarkFile);
            if (comm != null) {
                listCommand.add(comm);
            }
        }
        return result;
    }

    /**
     * 编辑书夹
     * 
     * @param oldBookmarkFolder
     * @param name 新书夹名称
     * @return 1:更新成功，-11:书夹已存在，-1：失败
     */
    public int updateBookmarkFolder(Bookmark oldBookmarkFolder, String name) {
        int result = -1;

        // build new bookmark
        BookmarkFolder newBookmarkFolder = (BookmarkFolder) oldBookmarkFolder
                .clone();
        // Only the name is set on the clone; the folder's id is kept, so the row is updated in
        // place and its children are re-parented from the old folder's dir to the new one's.
        newBookmarkFolder.setName(name);

        // The duplicate check looks in the folder's current parent, because a rename does not move
        // the folder.
        if (checkBookmarkFolder(oldBookmarkFolder.getParent(), name)) {
            result = BOOKMARK_FOLDER_EXIST;
        } else {
            result = updateBookmarkFolder(oldBookmarkFolder, newBookmarkFolder);
            if (result > 0) {
                String comm = mCommand.getChangeCommand(oldBookmarkFolder,
                        newBookmarkFolder);
                if (comm != null) {
                    listCommand.add(comm);
                }
                // The row count from the update is reduced to 1, so callers see only the codes
                // listed in the Javadoc.
                result = 1;
            } else {
                result = -1;
            }
        }
        return result;
    }

    /**
     * 移动书签或书夹
     * 
     * @param bookmark 要移动的书签或书夹
     * @param newParent 目标父书夹
     * @return 1:移动成功，-10:当前路径下已有相同文件，-11:当前路径下已有相同文件夹，-1:移动失败
     */
    public int changeBookmarkParent(Bookmark bookmark, String newParent) {

        // The move path calls setParent(newParent) on this same object, so the old parent is saved
        // here and put back before building the move command, which receives the new parent as a
        // separate argument.
        String oldParent = bookmark.getParent();

        int result = moveBookmarkItem(bookmark, newParent);
        if (result == SUCCESS) {
            // This count is taken after the move, so it already includes the moved item: the
            // position it was stored at. For example, 3 children before the move give 4.
            int position = getBookmarkCountByFolder(newParent);
            bookmark.setParent(oldParent);
            String comm = mCommand.getMoveCommand(bookmark, newParent,
                    position);
            if (comm != null) {
                listCommand.add(comm);
            }
        }
        return result;
    }

    /**
     * 改变书签顺序
     * 
     * @param bookmark
     * @param position
     * @return 更新的行数
     */
    public int changeBookmarkPosition(Bookmark bookmark, int position) {

        // The move command is recorded only when the item's own row was updated; the shifted
        // siblings get no commands of their own.
        int result = changeBookmarkItemPosition(bookmark, position);
        if (result > 0) {
            String comm = mCommand.getMoveCommand(bookmark, position);
            if (comm != null) {
                listCommand.add(comm);
            }
        }
        return result;
    }

    /**
     * 检查书签是否已存在
     * 
     * @param url
     * @return true:已存在 , false:不存在
     */
    public boolean isBookmarkExist(String url) {
        return checkBookmarkFile(url);
    }

    /****************************** query bookmark ***********************************/

    public Cursor getBookmarkCursor() {

        // Returns every file row across all folders; the caller owns the cursor and must close it.
        // The type column holds the text form of FileType values, which is why the enum is
        // concatenated inside quotes.
        String where = C_BOOK_MARK_TYPE + " = \"" + FileType.FILE + "\"";
        Cursor c = mSqldb.query(T_BOOK_MARK, null, where, null, null, null,
                null);
        return c;
    }

    /**
     * 获得所有书签数量
     * 
     * @return 书签数量
     */
    public int getBookmarkCount() {

        // -1 is returned only when no cursor comes back; an empty table gives 0.
        int count = -1;
        Cursor cursor = getBookmarkCursor();
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * 获得书签数量
     * 
     * @param bf 书签夹
     * @return 书签数量
     */
    public int getBookmarkCount(BookmarkFolder bf) {

        int position = 0;

        // Counts every child row of the folder, files and folders alike, matched on the folder's
        // getDir value.
        String where = BookmarkDao.C_BOOK_MARK_PARENT + " = ?";
        String sortOrder = null;
        Cursor cursor = mSqldb.query(BookmarkDao.T_BOOK_MARK,
                null, where,
                new String[] {
                    bf.getDir()
                },
                null, null, sortOrder);

        if (cursor != null) {
            position = cursor.getCount();
            cursor.close();
        }
        return position;
    }

    /****************************** database method ***********************************/

    /**
     * 私有插入方法
     * 
     * @param newBookmark
     * @return 1:插入成功，-10:已存在，-11：书夹已存在，-1：失败
     */
    private int insertBookmarkItem(Bookmark newBookmark, Bitmap bmp, boolean isSendCmd) {
        try {
            int result = -1;
            // Folders count as duplicates by name within the same parent; files are checked next
            // by URL.
            if (newBookmark.getType() == FileType.DIR) {
                if (checkBookmarkFolder(newBookmark.getParent(), newBookmark.getName()))
                    return BOOKMARK_FOLDER_EXIST;
            }
            // A file is rejected if its URL already exists in the same folder.
            if (newBookmark.getType() == FileType.FILE) {
                if (checkBookmarkFile(newBookmark.getParent(), ((BookmarkFile)newBookmark).getUrl()))
                    return BOOKMARK_FILE_EXIST;
            }
            
            //插入书签图标
            if (newBookmark instanceof BookmarkFile && bmp != null) {
                int iconId = WebSiteIconDao.insertWebIcon(((BookmarkFile)newBookmark).getHost(), bmp, mSqldb);
                ((BookmarkFile)newBookmark).setIconId(iconId);
            }
            
            ContentValues cv = builder.deconstruct(newBookmark);
            // insertOrThrow returns the new row id or throws; the throw is caught below and turned
            // into -1.
            result = (int)mSqldb.insertOrThrow(T_BOOK_MARK, null, cv);
            
            if (result > 0 && isSendCmd) {
                // The position the builder placed in the values is copied back onto the object so
                // the add command carries the stored position.
                newBookmark.setPosition(cv.getAsInteger(C_BOOK_MARK_POSTION));
                String comm = mCommand.getAddCommand(newBookmark);
                if (comm != null) {
                    listCommand.add(comm);
                }
            }
            if (result > 0) {
                return SUCCESS;
            }
            
        } catch (Exception e) {
            JKLog.LOGE(e);
        }
        return -1;
    }

    /**
     * 私有删除书签
     * 
     * @param bookmark 删除书签或书夹
     * @return 删除的行数
     */
    private int deleteBookmarkFile(Bookmark bookmark) {

        int result = -1;
        // Deletes by id only, whatever the row's type; the return value is the number of rows
        // removed, 0 if the id no longer exists.
        String where = C_BOOK_MARK_ID + " = \"" + bookmark.getId() + "\"";
        result = mSqldb.delete(T_BOOK_MARK, where, null);

        if (result > 0) {
            String comm = mCommand.getDeleteCommand(bookmark);
            if (comm != null)
                listCommand.add(comm);
        }

        return result;
    }

    /**
     * 私有删除书夹和书签
     * 
     * @param bookmarkFolder
     * @param deleteFolder true 删除书夹要同时删除其包含的子书签 false 只用于编辑时删除子书签
     * @return 1:删除成功，-1：失败
     */
    private int deleteBookmarkFolder(Bookmark bookmarkFolder, boolean deleteFolder) {

        int result = -1;
        String path = bookmarkFolder.getDir();
        if (deleteFolder) {
            // With deleteFolder set, the folder row and its whole subtree are deleted, but only a
            // single delete command, for the folder itself, is recorded. The result is 1 only when
            // the folder's own row was removed.
            if (deleteBookmarkTraversal(bookmarkFolder) > 0) {
                result = 1;
                String comm = mCommand.getDeleteCommand(bookmarkFolder);
                if (comm != null) {
                    listCommand.add(comm);
                }
            }
        } else {
            // The folder row itself is kept and only its children are removed, each with its own
            // delete command. An empty folder returns -1.
            ArrayList<Bookmark> list = getBookmarkListByFolder(path);
            for (int i = 0; i < list.size(); i++) {
                if (deleteBookmarkTraversal(list.get(i)) > 0) {
                    result = 1;
                    String comm = mCommand.getDeleteCommand(list.get(i));
                    if (comm != null) {
                        listCommand.add(comm);
                    }
                }
            }
        }
        return result;
    }

    /**
     * 递归删除书夹 1 先删除书夹data 2 获取书夹下面的数据list 3 list存在数据，递归删除数据 3.1 先删除数据data
     * 3.2 判断当前数据是否是书夹 , 如果是就重复 2,3,3.1,3.2 ,否则返回
     * 4 list为空或不存在数据，返回
     */
    private int deleteBookmarkTraversal(Bookmark data) {

        // The row is removed before its children are looked up; that is harmless because children
        // are found by their parent column, not through this row.
        int result = mSqldb.delete(T_BOOK_MARK, C_BOOK_MARK_ID + " = \""
                + data.getId() + "\"", null);
        // Only this row's delete count is returned; the recursive calls' counts are ignored, and
        // no commands are recorded anywhere in the traversal.
        if (data instanceof BookmarkFolder) {
            ArrayList<Bookmark> list = getBookmarkListByFolder(data.getDir());
            for (int i = 0; i < list.size(); i++) {
                deleteBookmarkTraversal(list.get(i));
            }
        }
        return result;
    }

    /**
     * 私有更新position
     * 
     * @param parent 父路径
     * @param position
     * @param decrease true 递增 、 false 递减
     * @return 更新的行数，-1：未找到书签
     */
    private int updateBookmarkPosition(String parent, int position,
            boolean decrease) {

        int result = -1;
        // Finds the single sibling stored at this position in the parent; -1 means no row has that
        // position.
        Bookmark newBookmark = queryBookmark(parent, position);
        if (newBookmark == null)
            return result;
        /*
         * 下标发生的改变： 向小移动，大于下标的递增1; 向大移动，大于下标的递减1
         */
        if (decrease) {
            // When decrease is true the position goes up by one, otherwise down by one, as
            // changeBookmarkItemPosition expects for moves toward the front and toward the back.
            newBookmark.setPosition(newBookmark.getPosition() + 1);
        } else {
            newBookmark.setPosition(newBookmark.getPosition() - 1);
        }
        result = updateBookmarkItem(newBookmark);
        return result;
    }

    private int updateBookmarkItem(Bookmark newBookmark) {

        // Every column from deconstruct is written, not just the changed fields.
        ContentValues cv = builder.deconstruct(newBookmark);
        String select = "";
        String[] selectArgs = null;
        // An id of 0 means the object carries no row id, so the row is matched by file type,
        // parent and URL with bound arguments; in that case the object must be a BookmarkFile or
        // the cast fails.
        if (newBookmark.getId() == 0) {
            String parent = newBookmark.getParent();
            String url = ((BookmarkFile)newBookmark).getUrl();
            select = createSelectionByParentAndUrl(parent, url);
            selectArgs = new String[] {
                    String.valueOf(parent), String.valueOf(url)
            };
        }else{
            select = createSelectionById(newBookmark.getId());
        }
        
        int result = mSqldb
                .update(T_BOOK_MARK, cv, select, selectArgs);
        return result;
    }

    /**
     * 更新书签文件
     * 
     * @param newBookmarkFile
     * @return 更新的行数
     */
    private int updateBookmarkFile(Bookmark newBookmarkFile) {
        return updateBookmarkItem(newBookmarkFile);
    }

    /**
     * 更新书签夹 1.更新书夹名称及路径 2.获取旧的书夹下的数据，并将其parent改为新的书夹路径
     */
    private int updateBookmarkFolder(Bookmark oldBookmarkFolder,
            Bookmark newBookmarkFolder) {
        // 1.更新书夹名称及路径
        int result = -1;
        ContentValues cv = builder.deconstruct(newBookmarkFolder);
        // Step 1 updates the folder row by id, so the match does not depend on the new name.
        String select = createSelectionById(newBookmarkFolder.getId());
        result = mSqldb.update(T_BOOK_MARK, cv, select, null);

        if (result > 0) {
            // 2.移动书夹下的数据，将原数据的路径修改为新的书夹地址
            ArrayList<Bookmark> list = getBookmarkListByFolder(oldBookmarkFolder
                    .getDir());
            // A folder with no children returns the folder row's update count right away.
            if (list == null || list.size() == 0) {
                return result;
            }
            for (int i = 0; i < list.size(); i++) {
                Bookmark data = list.get(i);
                // Each direct child is re-parented recursively; the traversal results are not
                // checked, so the return value reflects only the folder row.
                changeParentTraversal(data,
                        newBookmarkFolder.getDir());
            }
        }
        return result;
    }

    /**
     * 移动书签
     * 
     * @param bookmark
     * @param newPath
     * @return 1:移动成功 ，-10:书签已存在 ，-11:书夹已存在 ，-1:失败
     */
    private int moveBookmarkItem(Bookmark bookmark, String newPath) {

        int result = -1;
        
        /**移动书签时，先检查移动目标位置是否存在相同名称的书签或书签夹**/
        if (bookmark.getType() == FileType.FILE) {
            //检查书签是否已存在
            if (checkBookmarkFile(newPath, ((BookmarkFile)bookmark).getUrl()))
                return BOOKMARK_FILE_EXIST;
        } else {
            //检查书签夹是否已存在
            if (checkBookmarkFolder(newPath, bookmark.getName()))
                return BOOKMARK_FOLDER_EXIST;
        }
        
        //设置书签的新parent
        if (changeParentTraversal(bookmark, newPath)) {
            result = 1;
        } else {
            result = -1;
        }
        return result;
    }

    /* 更新书签 */
    private boolean updateBookmarkParent(Bookmark bookmark, String newParent) {
        boolean result = false;
        // The object's parent changes before the write, so it stays changed even when the update
        // matches no row.
        bookmark.setParent(newParent);
        if (updateBookmarkFile(bookmark) > 0) {
            result = true;
        }
        return result;
    }

    /**
     * 递归修改书签 1 先修改书签parent 2 获取书签下面的数据list 3 list存在数据，递归修改数据 3.1 先修改数据
     * 3.2 判断当前数据是否是书夹 , 如果是就重复 2,3,3.1,3.2 ,否则返回 4 list为空或不存在数据，返回
     */
    private boolean changeParentTraversal(Bookmark data, String newParent) {

        boolean result = true;
        // The dir is read once before the parent changes, as the key for finding this folder's
        // current children, and read again after the change as the children's new parent.
        String parent = data.getDir();
        result = updateBookmarkParent(data, newParent);

        // Only folders recurse; a file stops after its own update.
        if (data.getType() == FileType.DIR) {
            ArrayList<Bookmark> list = getBookmarkListByFolder(parent);
            if (list == null || list.size() == 0) {
                return true;
            }
            for (int i = 0; i < list.size(); i++) {
                // The first child that fails stops the loop and makes the whole traversal false;
                // children already updated keep their new parent.
                if (!changeParentTraversal(list.get(i), data.getDir())) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 私有更新书签position
     * 
     * @param bookmark 书签或书签夹
     * @param newPosition 下标
     * @return 更新的行数
     */
    private int changeBookmarkItemPosition(Bookmark bookmark, int newPosition) {
        int result = -1;
        int oldPosition = bookmark.getPosition();

        // Siblings between the old and new slots shift by one. For example, moving from 5 to 2
        // runs i = 4, 3, 2, turning 4 into 5, 3 into 4 and 2 into 3. The descending order makes
        // sure each query reads a position that has not yet received a shifted row.
        if (oldPosition > newPosition) {
            for (int i = oldPosition - 1; i >= newPosition; i--) {
                updateBookmarkPosition(bookmark.getParent(), i, true);
            }
        } else if (oldPosition < newPosition) {
            // Moving from 2 to 5 runs i = 3, 4, 5, turning 3 into 2, 4 into 3 and 5 into 4. The
            // ascending order keeps each query clear of slots already filled by a shift.
            for (int i = oldPosition + 1; i <= newPosition; i++) {
                updateBookmarkPosition(bookmark.getParent(), i, false);
            }
        }
        // The new position is set only for the write and then restored, so the caller's object
        // still holds the old position when changeBookmarkPosition builds its move command. Only
        // the item's own update count is returned.
        bookmark.setPosition(newPosition);
        result = updateBookmarkItem(bookmark);
        bookmark.setPosition(oldPosition);
        return result;
    }

    /* ********************************************************************************************* */
    public ArrayList<BookmarkFolder> getBookmarkFolderList() {

        ArrayList<BookmarkFolder> list = new ArrayList<BookmarkFolder>();
        // Only top-level folders (parent ROOT_NAME) are listed; the cursor is assumed to be
        // non-null.
        String selection = C_BOOK_MARK_PARENT + " = \"" + BookmarkDao.ROOT_NAME
                + "\" and " + C_BOOK_MARK_TYPE + " = \""
                + FileType.DIR + "\"";
        String sortOrder = C_BOOK_MARK_POSTION + " asc";
        Cursor cursor = mSqldb.query(BookmarkDao.T_BOOK_MARK, null, selection, null,
                null, null, sortOrder);

        if (cursor.moveToFirst()) {
            do {
                Bookmark b = builder.build(cursor);
                list.add((BookmarkFolder) b);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // The SQL position order is replaced by a name order from the Chinese collator, so this
        // list does not follow stored positions.
        Collections.sort(list, new SortFolderByName()); 

        return list;
    }

    public ArrayList<BookmarkFile> getBookmarkFileList() {

        ArrayList<BookmarkFile> list = new ArrayList<BookmarkFile>();
        // Only top-level files (parent ROOT_DIR) are listed, in stored position order; no name
        // sort is applied.
        String selection = C_BOOK_MARK_PARENT + " = \"" + BookmarkDao.ROOT_DIR
                + "\" and " + C_BOOK_MARK_TYPE + " = \""
                + FileType.FILE + "\"";
        String sortOrder = C_BOOK_MARK_POSTION + " asc";
        Cursor cursor = mSqldb.query(BookmarkDao.T_BOOK_MARK, null, selection,
                null, null, null, sortOrder);
        if (cursor.moveToFirst()) {
            do {
                Bookmark b = builder.build(cursor);
                list.add((BookmarkFile) b);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    public ArrayList<Bookmark> getBookmarkListByFolder(String path) {

        ArrayList<Bookmark> list = new ArrayList<Bookmark>();
        // Returns direct children of every type in position order. path is a bound argument, so it
        // must not be null, because Android's query rejects null bind values.
        String where = BookmarkDao.C_BOOK_MARK_PARENT + " = ?";
        String sortOrder = BookmarkDao.C_BOOK_MARK_POSTION + " asc";
        Cursor cursor = mSqldb.query(BookmarkDao.T_BOOK_MARK,
                BookmarkDao.BOOK_MARK_PROJECTION, where, new String[] {
                    path
                },
                null, null, sortOrder);
        if (cursor.moveToFirst()) {
            do {
                Bookmark b = builder.build(cursor);
                list.add(b);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    public int getBookmarkCountByFolder(String path) {

        // Counts all direct children; the sort order has no effect on the count.
        String where = BookmarkDao.C_BOOK_MARK_PARENT + " = ?";
        String sortOrder = BookmarkDao.C_BOOK_MARK_POSTION + " asc";
        Cursor cursor = mSqldb.query(BookmarkDao.T_BOOK_MARK,
                BookmarkDao.BOOK_MARK_PROJECTION, where, new String[] {
                    path
                },
                null, null, sortOrder);
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
        }
        cursor.close();
        return count;
    }

    public ArrayList<Bookmark> getAllBookmark() {

        ArrayList<Bookmark> list = new ArrayList<Bookmark>();
        // Every row is returned, folders and files together, in no particular order.
        Cursor cursor = mSqldb.query(BookmarkDao.T_BOOK_MARK, null, null,
                null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Bookmark b = builder.build(cursor);
                list.add(b);
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
        return list;
    }

    /* ************ 检查书签、书夹是否已存在 ****************** */

    private BookmarkFolder queryBookmarkFolder(String parent, String name) {
        // Yields the first folder with this name under parent, or null when none matches or name
        // is null.
        Cursor c = queryFolder(parent, name);
        Bookmark b = null;
        if (c != null) {
            if (c.getCount() > 0) {
                if (c.moveToFirst()) {
                    b = builder.build(c);
                }
            }
            c.close();
        }
        return (BookmarkFolder) b;
    }

    private BookmarkFile queryBookmarkFile(String parent, String url) {
        Cursor c = queryFile(parent, url);
        Bookmark b = null;
        if (c != null) {
            if (c.getCount() > 0) {
                if (c.moveToFirst()) {
                    b = builder.build(c);
                }
            }
            c.close();
        }
        return (BookmarkFile) b;
    }

    private Bookmark queryBookmark(String path, int position) {
        String where = BookmarkDao.C_BOOK_MARK_PARENT + " = ? and "
                + BookmarkDao.C_BOOK_MARK_POSTION + " = ?";
        // Position is bound as a string. If several siblings share a position, whichever row comes
        // first is returned, since no order is given.
        Cursor c = mSqldb.query(BookmarkDao.T_BOOK_MARK, null, where, new String[] {
                    String.valueOf(path), String.valueOf(position)
                },
                null, null, null);
        Bookmark b = null;
        if (c != null) {
            if (c.getCount() > 0) {
                if (c.moveToFirst()) {
                    b = builder.build(c);
                }
            }
            c.close();
        }
        return b;
    }

    /* 检查书夹是否已存在 */
    private boolean checkBookmarkFolder(String parent, String name) {
        // A null name gives a null cursor, so a nameless folder is never reported as a duplicate.
        Cursor c = queryFolder(parent, name);
        if (c != null) {
            if (c.getCount() > 0) {
                c.close();
                return true;
            }
            c.close();
        }
        return false;
    }

    /* 检查书签是否已存在 */
    private boolean checkBookmarkFile(String parent, String url) {
        // A null URL likewise means no duplicate is reported.
        Cursor c = queryFile(parent, url);
        if (c != null) {
            if (c.getCount() > 0) {
                c.close();
                return true;
            }
            c.close();
        }
        return false;
    }

    /** 只检查书签url是否已存在,不考虑parent **/
    private boolean checkBookmarkFile(String url) {
        // Checks the URL across all folders, unlike the two-argument version, which is limited to
        // one parent.
        Cursor c = queryFile(url);
        if (c != null) {
            if (c.getCount() > 0) {
                c.close();
                return true;
            }
            c.close();
        }
        return false;
    }
    
    /* 获得数据库查询cursor */
    private Cursor queryFolder(String parent, String name) {
        Cursor c = null;
        // No query runs for a null name, and null is returned; otherwise the caller must close the
        // cursor.
        if (name != null) {
            String where = BookmarkDao.C_BOOK_MARK_TYPE + " = \""
                    + FileType.DIR + "\"" + " and "
                    + BookmarkDao.C_BOOK_MARK_PARENT + " = ?" + " and "
                    + BookmarkDao.C_BOOK_MARK_NAME + " = ?";
            c = mSqldb.query(BookmarkDao.T_BOOK_MARK,
                    BookmarkDao.BOOK_MARK_PROJECTION, where, new String[] {
                            parent, name
                    },
                    null, null, null);
        }
        return c;
    }

    /* 获得数据库查询cursor */
    private Cursor queryFile(String parent, String url) {
        Cursor c = null;
        if (url != null) {
            String where = BookmarkDao.C_BOOK_MARK_TYPE + " = \""
                    + FileType.FILE + "\"" + " and "
                    + BookmarkDao.C_BOOK_MARK_PARENT + " = ?" + " and "
                    + BookmarkDao.C_BOOK_MARK_URL + " = ?";
            c = mSqldb.query(BookmarkDao.T_BOOK_MARK, BOOK_MARK_PROJECTION,
                    where, new String[] {
                        parent, url
                    }, null, null, null);
        }
        return c;
    }
    
    /**
     * Matches file rows with this URL in any folder.
     */
    private Cursor queryFile(String url) {
        Cursor c = null;
        if (url != null) {
            String where = BookmarkDao.C_BOOK_MARK_TYPE + " = \""
                    + FileType.FILE + "\"" + " and "
                    + BookmarkDao.C_BOOK_MARK_URL + " = ?";
            c = mSqldb.query(BookmarkDao.T_BOOK_MARK, BOOK_MARK_PROJECTION,
                    where, new String[] {
                        url
                    }, null, null, null);
        }
        return c;
    }

    /**
     * Compares names by collation keys from a Chinese-locale Collator, so folder names follow that
     * locale's collation rules rather than raw character order.
     */
    class SortFolderByName implements Comparator<Bookmark> {

        private Collator collator = Collator.getInstance(Locale.CHINESE);

        @Override
        public int compare(Bookmark lhs, Bookmark rhs) {
            CollationKey key1 = collator.getCollationKey(lhs.getName());
            CollationKey key2 = collator.getCollationKey(rhs.getName());
            return key1.compareTo(key2);
        }
    }
    
    public boolean inputSystemBookmark() {
    	ArrayList<Bookmark> list = new ArrayList<Bookmark>();//保存系统书签
		// 按访问次数排序
    	String orderBy = Browser.BookmarkColumns.VISITS + " DESC";  
    	// Reads rows marked as bookmarks from the platform browser provider, most visited first.
    	String whereClause = Browser.BookmarkColumns.BOOKMARK + " = 1"; 
    	
    	ContentResolver contentResolver = JKBrowserApplication.getApplication().getContentResolver();  
    	Cursor cursor = contentResolver.query(Browser.BOOKMARKS_URI, Browser.HISTORY_PROJECTION, whereClause, null, orderBy);  
    	// The page title is used as both name and title. Every imported file goes under ROOT_DIR,
    	// where the root file list looks.
    	while(cursor != null && cursor.moveToNext()) {  
    		BookmarkFile bookmarkFile = new BookmarkFile();
    		bookmarkFile.setName(cursor.getString(cursor.getColumnIndex(Browser.BookmarkColumns.TITLE)));
    		bookmarkFile.setTitle(cursor.getString(cursor.getColumnIndex(Browser.BookmarkColumns.TITLE)));
    		bookmarkFile.setUrl(cursor.getString(cursor.getColumnIndex(Browser.BookmarkColumns.URL)));
    		bookmarkFile.setParent(ROOT_DIR);
    		
    		list.add(bookmarkFile);
    	}  
    	// Inserted with commands enabled. URLs already present in ROOT_DIR come back as -10 and
    	// are skipped without making the import return false.
    	return insertBookmarks(list, true);
    }
    
    public static ArrayList<String> getCommandList() {
    	// The shared list itself is returned, so changes a caller makes to it are seen by every
    	// instance.
    	return listCommand;
    }
    
    public void clearTable(){
    	// Removes all rows directly and records no sync commands.
    	mSqldb.execSQL("delete from " + BookmarkDao.T_BOOK_MARK);
    }
    
    private String createSelectionByBookmark(Bookmark bookmark) {
    	String select = "";
    	if (bookmark.getType() == FileType.FILE) {
    		select = C_BOOK_MARK_TYPE + " = \""
                    + FileType.FILE + "\"" + " and "
                    + C_BOOK_MARK_PARENT + " = \"" + bookmark.getParent() + "\" and "    		
                    + C_BOOK_MARK_URL + " = \"" + ((BookmarkFile)bookmark).getUrl() + "\" and "
                    + C_BOOK_MARK_NAME + "=\"" + bookmark.getName() + "\"";
    	} else {
    		select = C_BOOK_MARK_TYPE + " = \""
                    + FileType.DIR + "\"" + " and "
                    + C_BOOK_MARK_PARENT + " = \"" + bookmark.getParent() + "\" and "
                    + C_BOOK_MARK_NAME + " = \"" + bookmark.getName() + "\"";
    	}
    	return select;
    }
    
    private String createSelectionById(int id) {
    	// The id is quoted as text; since _id has INTEGER affinity, SQLite converts the literal
    	// before comparing, so the match still works.
    	String select = C_BOOK_MARK_ID + " = \"" + id + "\"";
    	return select;
    }
    
    private String createSelectionByParentAndUrl(String parent, String url) {
    	// Only type is inlined; callers must pass parent and URL as selection arguments in that
    	// order.
    	String select = C_BOOK_MARK_TYPE + " = \"" + FileType.FILE + "\" and " + C_BOOK_MARK_PARENT + " = ? and " + C_BOOK_MARK_URL + " = ?";
    	return select;
    }
    
    /***************************** 升级书签 *******************************/
    
    static void upgrade(SQLiteDatabase db) {
    	// The old tables are dropped only when every row was copied; when the copy fails they are
    	// left as they are.
    	boolean b = inputOldBookmark(db);
    	if (b) {
	    	String sql = "drop table bookmark";
	    	db.execSQL(sql);
	        sql = "drop table bookmarkfolder";
	    	db.execSQL(sql);
    	}
    }
    
    private static boolean inputOldBookmark(SQLiteDatabase db) {
    	Cursor cursorFolder, cursorFile;
    	// 1. 获取文件夹列表
    	cursorFolder = db.query("bookmarkfolder", null, null, null, null, null, null);
    	if (cursorFolder != null) {
    		while (cursorFolder.moveToNext()) {
    			// The old folder table is read by column index: 0 is its id, used to find its
    			// files, and 1 its name.
    			int id = cursorFolder.getInt(0);
    			String name = cursorFolder.getString(1);
    			BookmarkFolder bookmarkFolder = new BookmarkFolder();
    			bookmarkFolder.setName(name);
    	 		// 2. 检查文件夹是否已存在
    			Cursor cursorFolderExist = db.query("book_mark", BOOK_MARK_PROJECTION, 
    					C_BOOK_MARK_TYPE + " = \"" + FileType.DIR + "\"" + " and "
    							+ C_BOOK_MARK_PARENT + " = ?" + " and "
    							+ C_BOOK_MARK_NAME + " = ?", new String[] {ROOT_NAME, name}, null, null, null);
    			// 3. 文件夹不存在，插入文件夹数据
    			if (cursorFolderExist == null || cursorFolderExist.getCount() <= 0) {
    				// A folder is inserted only when no folder with this name exists under
    				// ROOT_NAME, and a failed insert ends the whole copy with false, keeping rows
    				// inserted so far.
    				int result = insertOldBookmarkItem(db, bookmarkFolder);// 插入文件夹
    				if (result < 0) {
    					return false;
    				}
    			}
    			if (cursorFolderExist != null) {
    				cursorFolderExist.close();
    			}
    			// 4. 获取文件夹下的文件列表
    			cursorFile = db.query("bookmark", null, "folderId = \""+id+"\"", null, null, null, "position asc");
    			if (cursorFile != null) {
    				while (cursorFile.moveToNext()) {
	    				// 5. 检查文件是否存在
	    				Cursor cursorFileExist = db.query("book_mark", BOOK_MARK_PROJECTION,
	    						C_BOOK_MARK_TYPE + " = \"" + FileType.FILE + "\"" + " and "
											+ C_BOOK_MARK_URL + " = ?", new String[] {String.valueOf(cursorFile.getString(2))}, null, null, null);
	    				// 6. 文件不存在，插入数据， 6.1 需要交换name和url的值
	    				if (cursorFileExist == null || cursorFileExist.getCount() <= 0) {
	    					BookmarkFile bookmarkFile = new BookmarkFile();
	    					String oldTitle = cursorFile.getString(1);
	    					String oldUrl = cursorFile.getString(2);
	    					if (oldTitle.startsWith("http://")) {
	    						bookmarkFile.setName(oldUrl);
	    						bookmarkFile.setTitle(oldUrl);
	    						bookmarkFile.setUrl(oldTitle);
	    					} else {
	    						bookmarkFile.setName(oldTitle);
	    						bookmarkFile.setTitle(oldTitle);
	    						bookmarkFile.setUrl(oldUrl);
	    					}
	    					// Each file is placed under the folder object's getDir value, which is
	    					// the same place its children are later looked up.
	    					bookmarkFile.setParent(bookmarkFolder.getDir());
	    					//插入文件
	    					int result = insertOldBookmarkItem(db, bookmarkFile);
	    					if (result < 0) {
	    						return false;
	    					}
	    				}
	    				if (cursorFileExist != null) {
	    					cursorFileExist.close();
	    				}
    				}
    				cursorFile.close();
    			}
    		}
    		cursorFolder.close();
    	}
    	return true;
    }
    
    private static int insertOldBookmarkItem(SQLiteDatabase db, Bookmark newBookmark) {
        int result = -1;
        try {
        	Cursor cursor = db.query(T_BOOK_MARK, BOOK_MARK_PROJECTION, C_BOOK_MARK_PARENT
                     + " = ?", new String[] {
            		 newBookmark.getParent()
            }, null, null, C_BOOK_MARK_POSTION +" asc");
            // The new position is one past the current child count of the parent. For example, 2
            // existing children give position 3.
            int p = 0;
            if (cursor != null) {
           	 	p = cursor.getCount();
            }
            cursor.close();
            BookmarkBuilder builder = new BookmarkBuilder();
            ContentValues cv = builder.deconstruct(newBookmark,p+1);
            result = (int) db.insertOrThrow(T_BOOK_MARK, null, cv);
            
            if (result > 0) {
            	// The pre-increment gives the same value p + 1 that was written to the row, so the
            	// add command matches it. Commands are always recorded here, since there is no
            	// flag to turn them off.
            	newBookmark.setPosition(++p);
                String comm = mCommand.getAddCommand(newBookmark);
                if (comm != null) {
                    listCommand.add(comm);
                }
            }
        } catch (Exception e) {
            JKLog.LOGE(e);
            result = -1;
        }
        // Returns the new row id rather than SUCCESS; callers only check for a negative value,
        // which comes from the catch.
        return result;
   }
}
