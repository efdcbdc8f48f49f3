/*
 * Serializes bookmark changes into JSON command strings for sync: add, delete, rename and two
 * kinds of move. Each public method writes the outer object by string concatenation and asks a
 * private helper for each bookmark object, which JSONStringer builds from name, parent, type,
 * position and, for files, title and URL. The change helpers differ in which single field they
 * replace with a new value. If any helper fails to build its JSON, the public method returns null
 * instead of a partial command.
 */
package com.norteren.goddess.sync;

import com.norteren.goddess.sync.BaseData.Bookmark;
import com.norteren.goddess.sync.BaseData.BookmarkFile;
import com.norteren.goddess.sync.BaseData.FileType;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * 单条同步命令
 *
 */
public class Command {

	/**
	 * data部分数据转为json格式，
	 * 封装为：
	 * { 命令：address，操作：ADD，， data：书签数据，data部分为转为json格式}
	 * "{\"comm\":\"ADD\","
	 * +"\"data\":"
	 * + object2JSONString(data)
	 * +"}"
	 * @param data
	 * @return
	 */
	public String getAddCommand(Bookmark data){
		// Example: a file named "f1" under "/" with title "t", URL "u" and the default position -1
		// gives
		// {"comm":"ADD","data":{"name":"f1","parent":"/","type":"FILE","title":"t","url":"u","position":-1}}.
		StringBuffer sb = new StringBuffer();
		sb.append("{\"comm\":\"ADD\",");
		sb.append("\"data\":");
		String obj = object2JSONString(data);
		if(obj==null){return null;}
		sb.append(obj);
		sb.append("}");
		return sb.toString();
	}
	
	/**
	 * data部分数据转为json格式，
	 * 封装为：
	 * { 命令：address，操作：DEL，， data：书签数据，data部分为转为json格式}
	 * "{\"comm\":\"DEL\","
	 * +"\"data\":"
	 * + object2JSONString(data)
	 * +"}"
	 * @param data
	 * @return
	 */
	public String getDeleteCommand(Bookmark data){
		StringBuffer sb = new StringBuffer();
		sb.append("{\"comm\":\"DEL\",");
		sb.append("\"data\":");
		String obj = object2JSONString(data);
		if(obj==null){return null;}
		sb.append(obj);
		sb.append("}");
		return sb.toString();
	}
	
	/**
	 * data部分数据转为json格式，
	 * 封装为：
	 * {命令：address，操作：RN，，from：修改前书签数据，to:修改后书签数据，data部分为转为json格式}
	 * "{\"comm\":\"RN\""
	 * +",\"from\":"
	 * + object2JSONString(oldBm)
	 * +",\"to\":"
	 * + object2JSONString(newBm)
	 * +"}"
	 * @param oldBm	修改前书签数据
	 * @param newBm	修改后书签数据
	 * @return
	 */
	public String getChangeCommand(Bookmark oldBm,Bookmark newBm){
		// The "from" object is built from oldBm and the "to" object from newBm as they stand, so
		// the caller supplies a separate updated bookmark rather than just a new name.
		StringBuffer sb = new StringBuffer();
		sb.append("{\"comm\":\"RN\"");
		sb.append(",\"from\":");
		String fromData = object2JSONString(oldBm);
		if(fromData==null){return null;}
		sb.append(fromData);
		sb.append(",\"to\":");
		String toData = object2JSONString(newBm);
		if(toData==null){return null;}
		sb.append(toData);
		sb.append("}");
		return sb.toString();
	}
	/**
	 * data部分数据转为json格式，
	 * 封装为：
	 * {命令：address，操作：MV，，from：修改前书签数据，to:修改后书签数据，position:书签位置信息}
	 * "{\"comm\":\"MV\""
	 * +",\"from\":"
	 * + object2JSONString(currentData)
	 * +",\"to\":"
	 * + Bookmark
	 *			String name;
				String parent;
	 * +",\"position\":"
	 * + position
	 * +"}"
	 * @param curBm		待修改书签
	 * @param newParent	修改后父级目录信息
	 * @param position	修改后位置
	 * @return
	 */
	public String getMoveCommand(Bookmark curBm,String newParent ,int position){
		StringBuffer sb = new StringBuffer();
		sb.append("{\"comm\":\"MV\"");
		sb.append(",\"from\":");
		// The old state comes from curBm and the new state is the same bookmark with newParent and
		// position substituted, so curBm itself is not modified.
		String fromData = object2JSONString(curBm);
		if(fromData == null){return null;}
		sb.append(fromData);
		sb.append(",\"to\":");
		String toData = changeObjectParent(curBm, newParent, position);
		if(toData == null){return null;}
		sb.append(toData);
		// Position appears twice: inside the "to" object and as a bare JSON number at the top
		// level.
		sb.append(",\"position\":");
		sb.append(position);
		sb.append("}");
		return sb.toString();
	}
	
	/**     
	 *  * data部分数据转为json格式，
	 * 封装为：
	 * {命令：address，操作：MV，，from：修改前书签数据，to:修改后书签数据，position:书签位置信息}
	 * "{\"comm\":\"MV\""
	 * +",\"from\":"
	 * + object2JSONString(currentData)
	 * +",\"to\":"
	 * + Bookmark
	 *			String name;
				String parent;
	 * +",\"position\":"
	 * + position
	 * +"}"
	 * @param curBm		待修改书签
	 * @param position	修改后位置
	 * @return
	 */
	public String getMoveCommand(Bookmark curBm,int position){
		StringBuffer sb = new StringBuffer();
		sb.append("{\"comm\":\"MV\"");
		sb.append(",\"from\":");
		String fromData = object2JSONString(curBm);
		if(fromData == null){return null;}
		sb.append(fromData);
		sb.append(",\"to\":");
		String toData = changeObjectPosition(curBm,position);
		if(toData == null){return null;}
		sb.append(toData);
		sb.append(",\"position\":");
		// Here the top-level position is wrapped in quotes, so it is sent as a JSON string such as
		// "3", not the number form used by the other move command.
		sb.append("\""+position+"\"");
		sb.append("}");
		return sb.toString();
	}
	
	/**
	 * 将对象转换为json对象
	 * @param bookmark
	 * @return
	 */
	private String object2JSONString(Bookmark bookmark){
		JSONStringer jc = new JSONStringer();
		try {
			jc.object();
			jc.key("name").value(bookmark.getName());
			jc.key("parent").value(bookmark.getParent());
			// The cast is reached only when getType() reports FILE, which BookmarkFile always does
			// and BookmarkFolder never does, so folders carry only name, parent, type and
			// position.
			if(bookmark.getType()==FileType.FILE){
				jc.key("type").value("FILE");
				jc.key("title").value(((BookmarkFile)bookmark).getTitle());
				jc.key("url").value(((BookmarkFile)bookmark).getUrl());
			}else{
				jc.key("type").value("DIR");
			}
			jc.key("position").value(bookmark.getPosition());
			jc.endObject();
			return jc.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 将对象转换为json对象,名称改变
	 * @param bookmark 待修改书签
	 * @param newName 新的名称
	 * @return
	 */
	private String changeObjectName(Bookmark bookmark,String newName){
		JSONStringer jc = new JSONStringer();
		try {
			jc.object();
			// Only the name is replaced here; parent, the type-specific fields and position are
			// taken from the bookmark.
			jc.key("name").value(newName);				//名称修改为newName
			jc.key("parent").value(bookmark.getParent());
			if(bookmark.getType()==FileType.FILE){
				jc.key("type").value("FILE");
				jc.key("title").value(((BookmarkFile)bookmark).getTitle());
				jc.key("url").value(((BookmarkFile)bookmark).getUrl());
			}else{
				jc.key("type").value("DIR");
			}
			jc.key("position").value(bookmark.getPosition());
			jc.endObject();
			return jc.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
		
	}
	/**
	 * 将对象转换为json对象,父级目录改变
	 * @param bookmark 待修改书签
	 * @param newParent 新的父级目录
	 * @param position 新的位置
	 * @return
	 */
	private String changeObjectParent(Bookmark bookmark,String newParent,int position){
		JSONStringer jc = new JSONStringer();
		try {
			jc.object();
			jc.key("name").value(bookmark.getName());
			jc.key("parent").value(newParent);							//父级目录改为newParent
			if(bookmark.getType()==FileType.FILE){
				jc.key("type").value("FILE");
				jc.key("title").value(((BookmarkFile)bookmark).getTitle());
				jc.key("url").value(((BookmarkFile)bookmark).getUrl());
			}else{
				jc.key("type").value("DIR");
			}
			// The position argument replaces the stored one, giving the new location inside
			// newParent.
			jc.key("position").value(position);
			jc.endObject();
			return jc.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
		
	}
	/**
	 * 将对象转换为json对象,位置改变
	 * @param bookmark 待修改书签
	 * @param position 新的位置
	 * @return
	 */
	private String changeObjectPosition(Bookmark bookmark,int position){
		// Same layout as object2JSONString with only position replaced, so name and parent
		// identify the same bookmark in both halves of the move.
		JSONStringer jc = new JSONStringer();
		try {
			jc.object();
			jc.key("name").value(bookmark.getName());
			jc.key("parent").value(bookmark.getParent());				
			if(bookmark.getType()==FileType.FILE){
				jc.key("type").value("FILE");
				jc.key("title").value(((BookmarkFile)bookmark).getTitle());
				jc.key("url").value(((BookmarkFile)bookmark).getUrl());
			}else{
				jc.key("type").value("DIR");
			}
			jc.key("position").value(position);							//位置更改为position
			jc.endObject();
			return jc.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
		
	}
}
