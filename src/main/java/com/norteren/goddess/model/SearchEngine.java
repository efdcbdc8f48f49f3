/*
 * A mutable holder for one engine's settings; getSearchURL builds the request URL from the
 * template and the keyword, encoded in the engine's charset.
 */
package com.norteren.goddess.model;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * A search engine: type 0 web, 1 news, 2 shopping, 3 images. The URL is a template where "%s"
 * stands for the keyword; icon is a drawable name; encode is the charset of the keyword.
 */
public class SearchEngine {
	private int id;
	private String name;
	private String url;
	private int type;
	private String icon;
	private String encode;

	public SearchEngine() {
	}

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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getEncode() {
		return encode;
	}

	public void setEncode(String encode) {
		this.encode = encode;
	}

	/**
	 * The keyword, encoded in the engine's charset, put into the URL template ("%s"), or
	 * appended when the template has no placeholder.
	 */
	public String getSearchURL(String keyword) {
		String word;
		try {
			// A null encode means UTF-8; URLEncoder turns a space into "+", so "a b" becomes
			// "a+b".
			word = URLEncoder.encode(keyword, encode == null ? "utf-8" : encode);
		} catch (UnsupportedEncodingException e) {
			// An unknown charset name falls back to the deprecated one-argument encode and its
			// platform default charset.
			word = URLEncoder.encode(keyword);
		}
		// replace swaps every "%s", and a null template throws here.
		if (url.contains("%s")) {
			return url.replace("%s", word);
		}
		// Example: a template ending in "q=" with the keyword "cat" gives that template followed
		// by "cat".
		return url + word;
	}
}
