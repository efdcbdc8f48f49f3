package com.norteren.goddess.utils;

import android.text.Html;
import android.text.Spanned;

public class TextUtils {
	/**
	 * 汉子 is \u4E00-\u9FA5.
	 * 
	 * @param sequence
	 * @return true 代表有汉子
	 */
	public static boolean containsChineseCharacter(CharSequence sequence) {
		if (null != sequence) {
			int len = sequence.length();
			for (int i = 0; i < len; i++) {
				if (isChineseCharacter(sequence.charAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean isChineseCharacter(char c) {
		int v = c;
		// The check is inclusive at both ends; 19968 is 0x4E00 and 40869 is 0x9FA5.
		if (v >= 19968 && v <= 40869) {
			return true;
		}
		return false;
	}

	private static final String HTMLSTRINGBEFOREBODY = "<html>\n<body>\n";
	private static final String HTMLSTRINGAFTERBODY = "\n</body>\n</html>";

	/**
	 * 还原出原生的字符串
	 * */
	@SuppressWarnings("deprecation")
	public static String unescape(String result) {
		// The text is wrapped in html and body so fromHtml parses it as a document. Entities are
		// decoded and tags are dropped from the result, and so is the space the wrapping leaves.
		String html = HTMLSTRINGBEFOREBODY + result + HTMLSTRINGAFTERBODY;
		Spanned resultSpanned = Html.fromHtml(html);
		return resultSpanned.toString().trim();
	}
}
