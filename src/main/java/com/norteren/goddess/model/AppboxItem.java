/*
 * Holds one app-box entry: its base name, image and description, a second "cur" set of image,
 * title and link, plus a category, an id, two flags, a caller-owned tag and a grid row and column.
 * Identity rests on id alone, because equals and hashCode both use it. Two entries with the same
 * id therefore collide in hash sets and maps whatever their other fields hold. The cached image
 * file name is derived from the image URL, and isCurItemEmpty reports whether the cur set is
 * complete.
 */
package com.norteren.goddess.model;

/**
 * 应用宝箱Item包装类
 */
public class AppboxItem {
	public static final int NOT_DETERMINED_POS = -1;
	String itemName;
	String itemImgUrl;
	String itemDesc;
	
	String curImgUrl;
	String curTitle;
	String curUrl;
	
	int categoryID;
	boolean topSuggest;
	int id;
	boolean userNeed;
	private Object tag;
	/**
	 * Column and row start at NOT_DETERMINED_POS (-1) until a caller places the item, so -1 must
	 * be read as unplaced rather than as a grid index.
	 */
	int col=NOT_DETERMINED_POS;
	int row=NOT_DETERMINED_POS;
	
	public boolean isTopSuggest() {
		return topSuggest;
	}

	public void setTopSuggest(boolean topSuggest) {
		this.topSuggest = topSuggest;
	}

	public int getColumn() {
		return col;
	}

	public void setColumn(int column) {
		this.col = column;
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCurTitle() {
		return curTitle;
	}

	public void setCurTitle(String title) {
		this.curTitle = title;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getCurImgUrl() {
		return curImgUrl;
	}

	public void setCurImgUrl(String iconUrl) {
		this.curImgUrl = iconUrl;
	}
	
	/**
	 * 根据缓存的图片规则获得缓存的文件名
	 */
	public String getItemItemFile() {
		// The name is the decimal text of the URL's String.hashCode, which can be negative (for
		// example "-123"), and itemImgUrl must be set before this is called; equal URLs always
		// give the same name.
		return String.valueOf(itemImgUrl.hashCode());
	}

	public String getCurUrl() {
		return curUrl;
	}

	public void setCurUrl(String url) {
		this.curUrl = url;
	}

	public int getCategoryID() {
		return categoryID;
	}

	public void setCategoryID(int categoryID) {
		this.categoryID = categoryID;
	}
	
	public boolean isUserNeed() {
		return userNeed;
	}

	public void setUserNeed(boolean userNeed) {
		this.userNeed = userNeed;
	}

	@Override
	public boolean equals(Object o) {
		// Compares only id, matching hashCode below, so items with different names or URLs but the
		// same id are equal.
		return this.id==((AppboxItem)o).getId();
	}

	@Override
	public int hashCode() {
		return id;
	}
	
	public Object getTag() {
		return tag;
	}

	public void setTag(Object object) {
		this.tag = object;
	} 

	public String getItemImgUrl() {
		return itemImgUrl;
	}

	public void setItemImgUrl(String itemImgUrl) {
		this.itemImgUrl = itemImgUrl;
	}

	public String getItemDesc() {
		return itemDesc;
	}

	public void setItemDesc(String itemDesc) {
		this.itemDesc = itemDesc;
	}

	public boolean isCurItemEmpty(){
		// True when any one of the three cur fields is null; an empty string still counts as
		// present.
		return curImgUrl==null||curTitle==null||curUrl==null;
	}
	
	@Override
	public String toString() {
		StringBuilder sb=new StringBuilder();
		sb.append("id:"+id+"\n");
		sb.append("itemName:"+itemName+"\n");
		sb.append("itemImgUrl:"+itemImgUrl+"\n");
		sb.append("itemDesc:"+itemDesc+"\n");
		sb.append("userNeed:"+(userNeed?"ture":"false")+"\n");
		sb.append("curTitle:"+curTitle+"\n");
		sb.append("curImgUrl:"+curImgUrl+"\n");
		sb.append("curUrl:"+curUrl+"\n");
		return sb.toString();
	}
}
