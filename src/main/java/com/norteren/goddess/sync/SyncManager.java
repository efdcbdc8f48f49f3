/*
 * Front end for bookmark storage and sync: most calls forward directly to a BookmarkDao instance,
 * while upload commands are kept in two places, a static in-memory list held by BookmarkDao and a
 * private app file named "commands". Reading pending commands merges the file contents with the
 * in-memory list, saving writes that merged text back to the file and empties the list, and
 * clearing writes an empty file. Replacing local data from a sync clears the table and inserts
 * without generating new commands.
 */
package com.norteren.goddess.sync;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.norteren.goddess.JKBrowserApplication;
import com.norteren.goddess.database.BookmarkDao;
import com.norteren.goddess.sync.BaseData.Bookmark;
import com.norteren.goddess.sync.BaseData.BookmarkFile;
import com.norteren.goddess.sync.BaseData.BookmarkFolder;
import com.norteren.goddess.sync.BaseData.FileType;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

/**
 * 对外接口，对书签进行各种操作
 *
 */
public class SyncManager {
	private final String TAG = "SyncManager";
	public static final String FILE_COMMANDS = "commands";
	/** 链接书签数据库使用的Dao */
	private BookmarkDao mBookmarkDao;

	public SyncManager() {
		mBookmarkDao = new BookmarkDao();
	}
	
	/**
	 * 清空书签表
	 */
	public void deleteAll(){
		mBookmarkDao.clearTable();
	}

	/**
	 * 添加一条新的书签数据
	 * 
	 * @param bookmark
	 * @param bmp 
	 * @return
	 */
	public int addBookmark(Bookmark bookmark, Bitmap bmp) {
		return mBookmarkDao.insertBookmark(bookmark, bmp,true);
	}
	
	/**
	 * 添加多项书签数据
	 * @param list 书签列表
	 * @param createCommand 是否生成同步命令
	 * @return
	 */
	public boolean addBookmark(ArrayList<Bookmark> list,boolean createCommand){
		// A null list counts as success without touching the database.
		if(list == null){return true;}
		return mBookmarkDao.insertBookmarks(list,createCommand);
	}
	
	/**
	 * 删除一条书签数据
	 * 
	 * @param bookmark 书签
	 * @param bAll 是否删除目录
	 * @return
	 */
	public int deleteBookmark(Bookmark bookmark,boolean bAll){
		return mBookmarkDao.deleteBookmark(bookmark,bAll);
	}

	/**
	 * 修改一条书签数据
	 * 
	 * @param bookmark 待更新的书签
	 * @param newName  书签新的标题
	 * @param newUrl   书签新的URL
	 * @param newParent 书签新的目录
	 * @return
	 */
	public int updateBookmarkFile(Bookmark bookmark,String newName,String newUrl,String newParent) {
		return mBookmarkDao.updateBookmarkFile(bookmark,newName,newUrl,newParent);
	}

	/**
	 * 修改一条书签目录数据
	 * @param bookmark
	 * @param name
	 * @return
	 */
	public int updateBookmarkFolder(Bookmark bookmark, String name) {
		return mBookmarkDao.updateBookmarkFolder(bookmark,name);
	}

	/**
	 * 修改书签文件在指定目录下的位置，同级目录间移动
	 * @param bookmark 需要改变位置的书签
	 * @param nPosi 书签在目录下的新位置
	 * @return
	 */
	public int changeBookmarkPosition(Bookmark bookmark,int nPosi){
		return mBookmarkDao.changeBookmarkPosition(bookmark,nPosi);
	}
	
	/**
	 * 改变书签所处目录，不同目录间移动
	 * @param bookmark
	 * @param nParent
	 * @return
	 */
	public int changeBookmarkParent(Bookmark bookmark,String nParent){
		return mBookmarkDao.changeBookmarkParent(bookmark,nParent);
	}
	
	/**
	 * 获取指定目录下的书签列表，可能是文件、目录
	 * @param parent  书签所在的目录
	 * @return
	 */
	public ArrayList<Bookmark> getBookmarkList(String parent) {
		return mBookmarkDao.getBookmarkListByFolder(parent);
	}
	
	/**
	 * 书签目录列表
	 * @return
	 */
	public ArrayList<BookmarkFolder> getFolderList(){
		return mBookmarkDao.getBookmarkFolderList();
	}
		
	/**
	 * 获取指定书签目录下子节点总个数
	 * @param folder
	 * @return
	 */
	public int getCountByFolder(BookmarkFolder folder){
		return mBookmarkDao.getBookmarkCount(folder);
	}
	
	/**
	 * 书签文件列表
	 * @return
	 */
	public ArrayList<BookmarkFile> getFileList(){
		return mBookmarkDao.getBookmarkFileList();
	}
	
	
	/**
	 * 获取根目录下的书签列表，包含目录、文件
	 * @return
	 */
	public ArrayList<Bookmark> getBookmarkList() {
		// Root listing uses "/", the parent value folders get by default.
		return getBookmarkList("/"); 
	}
	
	/**
	 * 获取数据库中所有书签列表
	 * @return
	 */
	public ArrayList<Bookmark> getAllBookmarkListByDB(){
		return mBookmarkDao.getAllBookmark();
	}

	/**
	 * 获取整个数据库书签目录下的所有数据。递归实现
	 * @return
	 */
	public ArrayList<Bookmark> getAllBookmarkListByTraversal(){
		return getBookmarkTraversal("/");
	}
	
	/**
	 * 递归获取书签数据
	 * @param folder
	 * @return
	 */
	public ArrayList<Bookmark>getBookmarkTraversal(String folder){
		//获取parent目录下的书签列表
		ArrayList<Bookmark> list = new ArrayList<Bookmark>();
		// Depth-first pre-order: each folder is followed by all its descendants before the next
		// sibling, e.g. [dirA, fileA1, fileB] when root holds dirA and fileB and dirA holds
		// fileA1.
		ArrayList<Bookmark> listRoot = getBookmarkList(folder);
		// A null listing for the starting folder makes the whole result null.
		if(listRoot == null){return null;}
		for(int i=0;i<listRoot.size();i++){
			list.add(listRoot.get(i));
			if(listRoot.get(i).getType() == FileType.DIR){
				// The child path is the folder's getDir(): a root child "work" gives "/work/".
				list.addAll(getBookmarkTraversal(listRoot.get(i).getDir()));
			}
		}
		return list;
	}

	/**
	 * 导入系统内置书签
	 */
	public void inputSystemBookmark(){
		mBookmarkDao.inputSystemBookmark();
	}
	/**
	 * 获取所有待上传命令
	 */
	public String getUploadCommand(){
		// The list is read but not cleared here, so repeated calls return the same pending
		// commands until saveCommands or clearCommands runs.
		ArrayList<String> listCommand = BookmarkDao.getCommandList();
		StringBuffer sb = new StringBuffer();
		
		//文件中读取以前保存的命令
		try{
			FileInputStream is = JKBrowserApplication.getApplication().openFileInput(FILE_COMMANDS);
			BufferedReader br = new BufferedReader(new InputStreamReader(is));  
            String line = "";  
            // Lines are joined with no separator, so the stored text is treated as one
            // comma-separated run.
            while (null != (line = br.readLine())) {  
            	sb.append(line);
            }  
            br.close();
            is.close();
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		} 
		// Example: saved text "A" and list [B, C] give "A,B,C"; the loop leaves one trailing comma
		// that deleteCharAt removes.
		if(listCommand != null && listCommand.size()>0){
			if(sb.length()>0){
				sb.append(",");
			}
			for(int i=0;i<listCommand.size();i++){
				sb.append(listCommand.get(i));
				sb.append(",");
			}
			sb.deleteCharAt(sb.length()-1);
		}
		return sb.toString();
	}
	
	/**
	 * 待上传命令保存到本地
	 */
	public void saveCommands(){
		// Rewrites the file with saved plus pending commands; writeFile then empties the in-memory
		// list so the same commands are not merged twice.
		String commands = getUploadCommand();
		writeFile(commands);
	}
	
	/**
	 * 同步时更新本地数据
	 * @param list
	 * @return
	 */
	public boolean updateBookmark(ArrayList<Bookmark> list){
		// Passing false keeps the replaced data from producing new upload commands.
		mBookmarkDao.clearTable();
		return mBookmarkDao.insertBookmarks(list,false);
	}

	/**
	 * 清空本地保存的同步命令
	 */
	public void clearCommands(){
		writeFile("");
		Log.i(TAG,"Commands clear");
	}
	
	/**
	 * 更新书签命令。记录书签命令到本地文件中
	 * @param command
	 */
	private void writeFile(String command){
		try{
			// MODE_PRIVATE overwrites any previous contents, which is how clearCommands empties
			// the file.
			FileOutputStream fos = JKBrowserApplication.getApplication().openFileOutput(FILE_COMMANDS,Context.MODE_PRIVATE);
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos));
			bw.write(command);
			bw.close();
			fos.close();
			// Runs only after the write succeeded; if an IOException occurs earlier the list is
			// kept.
			BookmarkDao.getCommandList().clear();
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		} 
	}
	
}
