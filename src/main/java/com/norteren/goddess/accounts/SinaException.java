/*
 * Appends the status code straight after the text, so "HTTP " and 404 give "HTTP 404".
 */
package com.norteren.goddess.accounts;

/**
 * A Sina Weibo call answered with a bad HTTP status.
 */
public class SinaException extends Exception {

	private static final long serialVersionUID = 1L;

	public SinaException(String msg, int statusCode) {
		super(msg + statusCode);
	}
}
