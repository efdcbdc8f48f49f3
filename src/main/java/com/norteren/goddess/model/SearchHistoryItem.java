/*
 * A plain mutable holder pairing a stored id with the searched text; neither value is checked.
 */
package com.norteren.goddess.model;

/**
 * One word the user searched for.
 */
public class SearchHistoryItem {
	private int id;
	private String text;

	public SearchHistoryItem() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
