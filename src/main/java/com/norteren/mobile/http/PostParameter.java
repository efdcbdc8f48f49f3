/*
 * Immutable name and text value for one form field; the long constructor stores the decimal text,
 * so 42 becomes "42".
 */
package com.norteren.mobile.http;

/**
 * One form field of a request: a name and its value as text.
 */
public class PostParameter {

	private final String name;
	private final String value;

	public PostParameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public PostParameter(String name, long value) {
		this(name, String.valueOf(value));
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
