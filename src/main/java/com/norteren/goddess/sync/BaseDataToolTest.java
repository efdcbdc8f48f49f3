/*
 * Builds a small in-memory bookmark tree by hand: a root folder holding one folder with two files
 * and a nested folder, plus a second sibling folder.
 */
package com.norteren.goddess.sync;

import com.norteren.goddess.sync.BaseData.Bookmark;
import com.norteren.goddess.sync.BaseData.BookmarkFile;
import com.norteren.goddess.sync.BaseData.BookmarkFolder;
import com.norteren.goddess.sync.BaseData.FileType;

import java.util.ArrayList;
import java.util.List;

public class BaseDataToolTest {
	/**
	 * Children lists are attached to a folder by reference, so items added to rootChildren or
	 * dir1Children after setChildren still appear in the tree.
	 */
	public void testJson2Data(){
		//创建数据
		BookmarkFolder root = new BookmarkFolder();
		List<Bookmark> rootChildren = new ArrayList<Bookmark>();
		root.setName("scj");
		root.setParent("/");
		root.setType(FileType.DIR);
		root.setChildren(rootChildren);
		
		BookmarkFolder dir1 = new BookmarkFolder();
		dir1.setName("dir1");
		dir1.setParent("/scj");
		dir1.setType(FileType.DIR);
		rootChildren.add(dir1);
		
		List<Bookmark> dir1Children = new ArrayList<Bookmark>();
		dir1.setChildren(dir1Children);
		
		BookmarkFile f11 = new BookmarkFile();
		f11.setName("f1.1");
		f11.setParent("/scj/dir1");
		f11.setTitle("title1.1");
		// setUrl also fills the host through UrlUtils, so this file's host is derived from the
		// string "url1.1".
		f11.setUrl("url1.1");
		f11.setType(FileType.FILE);
		dir1Children.add(f11);
		
		BookmarkFile f12 = new BookmarkFile();
		f12.setName("f1.2");
		f12.setParent("/scj/dir1");
		f12.setTitle("title1.2");
		f12.setUrl("url1.2");
		f12.setType(FileType.FILE);
		dir1Children.add(f12);
		
		BookmarkFolder dir13 = new BookmarkFolder();
		dir13.setName("dir13");
		dir13.setParent("/scj");
		dir13.setType(FileType.DIR);
		dir1Children.add(dir13);
		
		BookmarkFolder dir2 = new BookmarkFolder();
		dir2.setName("dir2");
		dir2.setParent("/scj");
		dir2.setType(FileType.DIR);
		rootChildren.add(dir2);
		
	}
}
