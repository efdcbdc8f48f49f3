/*
 * Wraps a connection after the request has gone out. The constructor reads the status code and
 * picks the body stream: the error stream for 400 and above, the input stream otherwise. asString
 * drains that stream once into a byte array and decodes it with the charset from Content-Type,
 * UTF-8 by default; from then on asStream and asString both serve the stored bytes. asJSONObject
 * parses asString's text, and header queries go straight to the connection.
 */
package com.norteren.mobile.http;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer to one request. The body is read once: as a stream, or buffered as text, after which
 * it can be read again in any form.
 */
public class Response {

	/**
	 * Takes the charset with or without quotes: "text/html; charset=\"ISO-8859-1\"" yields
	 * ISO-8859-1.
	 */
	private static final Pattern CHARSET = Pattern.compile("charset=\"?([^\";\\s]+)");
	/**
	 * Accepts both filename= and filename: and strips the quotes: "attachment; filename=\"a
	 * b.jpg\"" yields a b.jpg.
	 */
	private static final Pattern FILENAME = Pattern.compile("filename[:=]\"?([^\";]+)\"?");

	private final HttpURLConnection con;
	private final int statusCode;
	private final InputStream is;
	private byte[] body;

	Response(HttpURLConnection con) throws IOException {
		this.con = con;
		// getResponseCode sends the request if it has not gone out yet. The error stream can be
		// null, and asString then yields an empty body.
		statusCode = con.getResponseCode();
		is = statusCode >= 400 ? con.getErrorStream() : con.getInputStream();
	}

	public int getStatusCode() {
		return statusCode;
	}

	public boolean isOK() {
		return statusCode == HttpURLConnection.HTTP_OK;
	}

	public boolean isPartialContentOk() {
		return statusCode == HttpURLConnection.HTTP_PARTIAL;
	}

	public long getContentLength() {
		return con.getContentLengthLong();
	}

	public String getFileNameByContentDisposition() {
		String disp = con.getHeaderField("Content-Disposition");
		if (disp != null) {
			Matcher m = FILENAME.matcher(disp);
			if (m.find()) {
				return m.group(1).trim();
			}
		}
		return null;
	}

	public InputStream asStream() {
		// Until asString has run, this is the live stream, which can be read only once.
		return body != null ? new ByteArrayInputStream(body) : is;
	}

	public String asString() throws HttpException {
		if (body == null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				if (is != null) {
					byte[] buf = new byte[4096];
					for (int n; (n = is.read(buf)) != -1;) {
						out.write(buf, 0, n);
					}
					is.close();
				}
			} catch (IOException e) {
				throw new HttpException("reading " + con.getURL() + " failed", e);
			}
			body = out.toByteArray();
		}
		String charset = "UTF-8";
		String type = con.getContentType();
		if (type != null) {
			Matcher m = CHARSET.matcher(type);
			if (m.find()) {
				charset = m.group(1);
			}
		}
		try {
			return new String(body, charset);
		} catch (UnsupportedEncodingException e) {
			// An unknown charset name falls back to the platform default.
			return new String(body);
		}
	}

	public JSONObject asJSONObject() throws HttpException {
		try {
			return new JSONObject(asString());
		} catch (JSONException e) {
			throw new HttpException("no JSON object from " + con.getURL(), e);
		}
	}
}
