/*
 * A mutable row whose title and URL are CharSequence, so they can carry spans such as highlights.
 */
package com.norteren.goddess.model;

/**
 * One row of the search suggestion list. Type: 1 bookmark, 2 history, 3 search word,
 * 4 site (guide site, server suggestion or hot word), 5 URL completion.
 */
public class DetailedURL {
	private CharSequence title;
	private CharSequence url;
	private int type;

	public DetailedURL() {
	}

	public CharSequence getTitle() {
		return title;
	}

	public void setTitle(CharSequence title) {
		this.title = title;
	}

	public CharSequence getUrl() {
		return url;
	}

	public void setUrl(CharSequence url) {
		this.url = url;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Drops the highlight spans of an earlier search.
	 */
	public void clearFormat() {
		// toString keeps only the characters, so the same row can be marked again for a new query;
		// null fields stay null.
		if (title != null) {
			title = title.toString();
		}
		if (url != null) {
			url = url.toString();
		}
	}
}
