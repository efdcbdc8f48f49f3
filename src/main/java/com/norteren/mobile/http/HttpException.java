/*
 * Checked exception for a request that failed to send or an answer that failed to read, carrying a
 * message and the cause.
 */
package com.norteren.mobile.http;

/**
 * A request that could not be made or whose answer could not be read. Not an IOException, so
 * callers can catch it beside FileNotFoundException.
 */
public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
