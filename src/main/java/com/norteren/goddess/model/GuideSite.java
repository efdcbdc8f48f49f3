/*
 * Plain holder for a navigation site's id, title and URL; toString prints the title and URL on two
 * lines, and the no-argument constructor leaves every field unset.
 */
package com.norteren.goddess.model;

/**
 * 导航页网站类,包括网站ID,名称,网址
 */
public class GuideSite {
	public int id;
	
	public String title;
	
	public String url;
	
	public GuideSite(){}
	
	public GuideSite(String title, String url){
		this.title = title;
		this.url = url;
	}
	
	@Override
	public String toString() {
		String res = "";
		String parentInfo = "name:" + title + "\n";
		String childrenInfo = "url:" + url + "\n";
		res += parentInfo;
		res += childrenInfo;
		return res;
	}
	
	
}
