/*
 * Defines the serializable bookmark model: an abstract node with id, name, parent path, position
 * and date, a file subtype carrying title, URL, derived host and icon id, and a folder subtype
 * carrying child nodes and a boolean flag. A node's full path is its parent plus its name, and
 * each subtype reports its own fixed type from getType. Both subtypes compare and hash by name,
 * parent and the stored type field, and clone copies the scalar fields into a new instance.
 */
package com.norteren.goddess.sync;

import com.norteren.goddess.utils.UrlUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 书签基础数据。书签目录、书签文件
 *
 */
public class BaseData implements Serializable {
	private static final long serialVersionUID = 758017440811104003L;

	public enum FileType{
		DIR("DIR"),FILE("FILE");
		String fileType;
		private FileType(String fileType){
			this.fileType = fileType;
		}
		public String getFileType(){
			return this.fileType;
		}
		/**
		 * Any string other than exactly "DIR", including null, maps to FILE.
		 */
		public FileType getFileType(String string) {
			if(DIR.fileType.equals(string)){return DIR;}
			return FILE;
		}
	}
	
	static public abstract class Bookmark implements Serializable{
		private static final long serialVersionUID = 217839997731577349L;
		
		/**主键*/
		int id;
		/**主键名称*/
		String name = "";
		/**书签类型，目录、文件*/
		FileType type;
		/**标识在目录中的位置*/
		int position = -1;
		
		/**书签所属目录*/
		String parent = "//";
		
		/**访问时间*/
		long date;
		
		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public FileType getType() {
			return type;
		}

		public void setType(FileType type) {
			this.type = type;
		}

		public String getParent() {
			return parent;
		}
		
		/**
		 * Concatenates without inserting a separator, so the parent must already end in a slash:
		 * parent "/a/" and name "b" give "/a/b/".
		 */
		public String getDir(){
			return parent+name+"/";
		}

		public void setParent(String parent) {
			this.parent = parent;
		}

		public int getPosition() {
			return position;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		public long getDate() {
			return date;
		}

		public void setDate(long date) {
			this.date = date;
		}
		
		/**
		 * Each subtype returns a fresh instance of its own class; this abstract override declares
		 * no checked exception and narrows the return type from Object to Bookmark.
		 */
		@Override
		public abstract Bookmark clone();
	}
	
	
	static public class BookmarkFile extends Bookmark implements Serializable{
		private static final long serialVersionUID = 9211567919142658385L;
		/**书签名称*/
		String title;
		/**书签地址*/
		String url;
		/**书签主机地址*/
		String host;
		/**快捷方式中的图标名称*/
		int iconId;
		
		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
			// Every URL change recomputes the host, so host stays derived from url unless setHost
			// is called afterwards.
			setHost(UrlUtils.getHostFromUrl(url));
		}

		public String getHost() {
			return host;
		}

		public void setHost(String host) {
			this.host = host;
		}

		public int getIconId() {
			return iconId;
		}

		public void setIconId(int iconId) {
			this.iconId = iconId;
		}
		
		/**书签类型：文件*/
		@Override
		public FileType getType() {return FileType.FILE;}
		
		/**
		 * Computes 31 plus the name hash plus the parent hash, then times 31 plus the type hash;
		 * for example name "a" (97) and parent "/" (47) give 175 before the last step. Null fields
		 * count as 0.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = prime + ((name == null) ? 0 : name.hashCode());
			result += (parent == null) ? 0 : parent.hashCode();
			result = prime * result + ((type == null) ? 0 : type.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			// Only another BookmarkFile can be equal; the later type check uses the stored type
			// field, not the overridden getType.
			if (!(obj instanceof BookmarkFile)){return false;}
			BookmarkFile other = (BookmarkFile) obj;
			// When name is null, only the other name is checked and parent is skipped; otherwise
			// parent is compared before name.
			if (name == null) {
				if (other.name != null)
					return false;
			} else if (!parent.equals(other.parent))
				return false;
			else if (!name.equals(other.name))
				return false;
			if (type != other.type)
				return false;
			return true;
		}
		
		@Override
		public String toString(){
			return "name:"+name+" type:"+type+" parent:"+parent;
		}

		@Override
		public Bookmark clone() {
			// Host is not copied directly; it is rebuilt by setUrl.
			BookmarkFile b = new BookmarkFile();
			b.setId(id);
			b.setName(name);
			b.setParent(parent);
			b.setPosition(position);
			b.setTitle(title);
			b.setType(type);
			b.setUrl(url);
			b.setIconId(iconId);
			b.setDate(date);
			return b;
		}		
		
	}
	
	static public class BookmarkFolder extends Bookmark implements Serializable{
		private static final long serialVersionUID = 3853584510738971928L;

		/**未分类文件夹标识*/
		private boolean isUnFolder;
		
		/**
		 * Folders start at the root parent "/", unlike the base default of "//" that file
		 * bookmarks keep.
		 */
		public BookmarkFolder(){
			super();
			parent = "/";
			name = "";
		}
		
		public boolean isUnFolder() {
			return isUnFolder;
		}

		public void setUnFolder(boolean isUnFolder) {
			this.isUnFolder = isUnFolder;
		}
		
		/**书签目录下孩子节点*/
		private List<Bookmark> children;
		
		public List<Bookmark> getChildren() {
			return children;
		}

		public void setChildren(List<Bookmark> children) {
			this.children = children;
		}		
		
		@Override
		public FileType getType() {
			return FileType.DIR;
		}
		
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = prime + ((name == null) ? 0 : name.hashCode());
			result += (parent == null) ? 0 : parent.hashCode();
			result = prime * result + ((type == null) ? 0 : type.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (!(obj instanceof BookmarkFolder)){return false;}
			BookmarkFolder other = (BookmarkFolder) obj;
			if (name == null) {
				if (other.name != null)
					return false;
			} else if (!parent.equals(other.parent))
				return false;
			else if (!name.equals(other.name))
				return false;
			if (type != other.type)
				return false;
			return true;
		}
		
		@Override
		public String toString(){
			return name;
		}

		/**
		 * Besides children, the boolean flag is not copied either, so the clone starts with it
		 * false.
		 */
		@Override
		public Bookmark clone() {
			BookmarkFolder b = new BookmarkFolder();
			b.setId(id);
			b.setName(name);
			b.setParent(parent);
			b.setPosition(position);
			b.setDate(date);
			b.setType(type);
			//分类未添加到clone, 一般clone一个folder时不需要里面的分类，如果用到分类的时候再为新的实例添加
			return b;
		}
		
	}
	
	
}
