/*
 * A plain mutable holder for one quick access entry; each field is set through its setter and none
 * is checked.
 */
package com.norteren.goddess.model;

/**
 * One quick access site: title, URL, icon URL (the site's host) and its position.
 */
public class QuickAccessItem {
	private int id;
	private String title;
	private String url;
	private String iconUrl;
	/**
	 * Stored as given; this class does not keep positions unique or in sequence.
	 */
	private int position;

	public QuickAccessItem() {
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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
