/*
 * A plain mutable holder for a category's id, title, image URL and item list.
 */
package com.norteren.goddess.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One app box category with its items.
 */
public class AppboxCategoryItem {
	private int id;
	private String title;
	private String imgUrl;
	/**
	 * Starts as an empty list, so getItems is non-null unless setItems passes null; the getter
	 * returns this same list, not a copy.
	 */
	private List<AppboxItem> items = new ArrayList<AppboxItem>();

	public AppboxCategoryItem() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public List<AppboxItem> getItems() {
		return items;
	}

	public void setItems(List<AppboxItem> items) {
		this.items = items;
	}
}
