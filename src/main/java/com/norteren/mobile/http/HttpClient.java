/*
 * Builds every request on a new HttpURLConnection with fixed timeouts and an optional set of
 * per-thread headers. A POST gets either a URL-encoded form body or a multipart body, and the
 * answer is wrapped in a Response, whose constructor reads the status code. Headers queued with
 * setRequestHeader are taken and cleared by the next request on the same thread, whether it
 * succeeds or not. IOExceptions from opening, writing or reading the status become HttpException.
 * The overloads with an authenticated flag or a listener send exactly what their plain forms send.
 */
package com.norteren.mobile.http;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The one HTTP client the APIs share (over HttpURLConnection). A header set with
 * setRequestHeader goes with the next request of the same thread only.
 */
public class HttpClient {

	/**
	 * Milliseconds: 20 s to connect and 30 s per read.
	 */
	private static final int CONNECT_TIMEOUT = 20000;
	private static final int READ_TIMEOUT = 30000;

	/** Hears of a request's progress; every caller passes null today. */
	public interface HttpRequestListener {
	}

	private static HttpClient sInstance;

	/**
	 * Per-thread storage keeps headers queued on one thread out of requests made on another.
	 */
	private final ThreadLocal<Map<String, String>> mNextHeaders = new ThreadLocal<Map<String, String>>();

	private HttpClient() {
	}

	/**
	 * The context is not used; the single instance is created lazily under the class lock.
	 */
	public static synchronized HttpClient getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new HttpClient();
		}
		return sInstance;
	}

	public void setRequestHeader(String name, String value) {
		Map<String, String> headers = mNextHeaders.get();
		if (headers == null) {
			headers = new LinkedHashMap<String, String>();
			mNextHeaders.set(headers);
		}
		// A later value for the same name replaces the earlier one; the LinkedHashMap keeps
		// first-insertion order when the headers are applied.
		headers.put(name, value);
	}

	public Response get(String url) throws HttpException {
		return request("GET", url, null, null);
	}

	// The app holds no credentials, so an authenticated request goes out as a plain one.
	public Response get(String url, boolean authenticated) throws HttpException {
		return get(url);
	}

	public Response post(String url, PostParameter[] params) throws HttpException {
		return request("POST", url, params, null);
	}

	public Response post(String url, PostParameter[] params, boolean authenticated) throws HttpException {
		return post(url, params);
	}

	public Response post(String url, PostParameter[] params, MultipartFile[] files,
			HttpRequestListener listener) throws HttpException {
		return request("POST", url, params, files);
	}

	public Response delete(String url) throws HttpException {
		return request("DELETE", url, null, null);
	}

	/** "k=v&k2=v2", each part URL-encoded as UTF-8. */
	public static String encodeParameters(PostParameter[] params) {
		// A null array gives an empty string, and a null value is sent as an empty value. For
		// example, name "a b" with value "x&y" becomes a+b=x%26y.
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			try {
				for (PostParameter p : params) {
					if (sb.length() > 0) {
						sb.append('&');
					}
					sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
							.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
				}
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is always supported on the Java platform, so this only wraps the checked
				// exception.
				throw new IllegalStateException(e);
			}
		}
		return sb.toString();
	}

	private Response request(String method, String url, PostParameter[] params, MultipartFile[] files)
			throws HttpException {
		Map<String, String> headers = mNextHeaders.get();
		// The headers are taken and removed before anything can throw, so a failed request never
		// passes them on to the next one.
		mNextHeaders.remove();
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(CONNECT_TIMEOUT);
			con.setReadTimeout(READ_TIMEOUT);
			con.setRequestMethod(method);
			if (headers != null) {
				for (Map.Entry<String, String> h : headers.entrySet()) {
					con.setRequestProperty(h.getKey(), h.getValue());
				}
			}
			if ("POST".equals(method)) {
				con.setDoOutput(true);
				if (files == null || files.length == 0) {
					// Set after the caller's headers, so it replaces any Content-Type they queued.
					con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream os = con.getOutputStream();
					os.write(encodeParameters(params).getBytes("UTF-8"));
					os.close();
				} else {
					writeMultipart(con, params, files);
				}
			}
			// For GET and DELETE, reading the status code in Response is what sends the request.
			return new Response(con);
		} catch (IOException e) {
			throw new HttpException(method + " " + url + " failed", e);
		}
	}

	private void writeMultipart(HttpURLConnection con, PostParameter[] params, MultipartFile[] files)
			throws IOException {
		// The boundary is four dashes plus System.nanoTime in hex; it is not checked against the
		// content.
		String boundary = "----" + Long.toHexString(System.nanoTime());
		con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = con.getOutputStream();
		if (params != null) {
			for (PostParameter p : params) {
				// Parameter values are written as raw UTF-8 text, not URL-encoded as in the form
				// body.
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p.getName()
						+ "\"\r\n\r\n" + p.getValue() + "\r\n").getBytes("UTF-8"));
			}
		}
		for (MultipartFile f : files) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.getName()
					+ "\"; filename=\"" + f.getFile().getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			// Each file is read whole into memory before it is written.
			out.write(Files.readAllBytes(f.getFile().toPath()));
			out.write("\r\n".getBytes("UTF-8"));
		}
		// The closing delimiter is the boundary followed by two dashes.
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
	}
}
