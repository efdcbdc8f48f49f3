/*
 * Plain holder for one suggestion's display name, target URL and the server's isNavigate flag; hot
 * word entries carry a null URL and flag 0.
 */
package com.norteren.goddess.core;

public class SearchSuggestion {
	
	private String mName;
	private String mUrl;
	private int mIsNavigate;
	
	public SearchSuggestion(String name, String url, int isNavigate){
		this.mName = name;
		this.mUrl = url;
		this.mIsNavigate = isNavigate;
	}
	
	public String getName() {
		return mName;
	}
	
	public String getUrl() {
		return mUrl;
	}
	
	public int getIsNavigate() {
		return mIsNavigate;
	}
}
