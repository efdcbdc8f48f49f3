/*
 * Static string helpers for URLs; each copes with null input without throwing.
 */
package com.norteren.goddess.utils;

import java.net.URL;
import java.util.regex.Pattern;

/**
 * Helpers for URLs: hosts, anchors, typed-text checks and the schema of the local pages.
 */
public class UrlUtils {
	/** Schema of the browser's own local pages, such as the guide page. */
	private static final String LOCAL_SCHEMA = "jk://";

	private static final Pattern SCHEME_URL = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*://\\S+$");
	/**
	 * A dotted host ending in two or more letters, an IPv4-style address or localhost, with an
	 * optional port and path; "news.site.org/a" matches, "two words" does not.
	 */
	private static final Pattern HOST_URL = Pattern.compile(
			"^(([\\w-]+\\.)+[a-zA-Z]{2,}|\\d{1,3}(\\.\\d{1,3}){3}|localhost)(:\\d+)?([/?#]\\S*)?$");

	public static String getLocalSchema() {
		return LOCAL_SCHEMA;
	}

	/**
	 * True for a local page's URL, and for no URL at all.
	 */
	public static boolean isWebPageURL(String url) {
		return url == null || url.startsWith(LOCAL_SCHEMA);
	}

	/**
	 * True when typed text is an address (with a schema, or a host with a dot) rather than
	 * words to search for.
	 */
	public static boolean isUrl(String text) {
		if (text == null) {
			return false;
		}
		// Trimmed first because both patterns reject any whitespace.
		String t = text.trim();
		return SCHEME_URL.matcher(t).matches() || HOST_URL.matcher(t).matches();
	}

	/**
	 * The host of the URL, or null when it has none.
	 */
	public static String getHostFromUrl(String url) {
		if (url == null) {
			return null;
		}
		try {
			// Any failure, such as text without a scheme, gives null.
			return new URL(url).getHost();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The URL without its "#..." part.
	 */
	public static String removeAnchor(String url) {
		if (url == null) {
			return null;
		}
		int i = url.indexOf('#');
		// Example: page.html#top gives page.html; with no "#" the string comes back as it is.
		return i < 0 ? url : url.substring(0, i);
	}
}
