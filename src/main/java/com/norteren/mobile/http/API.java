/*
 * Thin HTTP facade over the shared client inherited from APISupport. The two-argument post
 * forwards to the multipart variant with no files and no listener. get and delete fold their
 * parameters into the URL query before delegating.
 */
package com.norteren.mobile.http;

import android.content.Context;

public class API extends APISupport {

	public API(Context context) {
		super(context);
	}

	@Override
	public Response post(String url, PostParameter[] params) throws HttpException{
		return post(url, params, null, null);
	}
	
	/**
	 * Both post methods in this class end here, passing parameters, optional files and a progress
	 * listener straight to the client.
	 */
	public Response post(String url, PostParameter[] params, MultipartFile[] files, HttpClient.HttpRequestListener requestListener) throws HttpException{
		return http.post(url, params, files, requestListener);
	}
	
	@Override
	public Response get(String url, boolean authenticated) throws HttpException {
		return get(url, null, authenticated);
	}
	
	/**
	 * The authenticated flag is passed on to the client. Null or empty params leave the url
	 * unchanged.
	 */
	protected Response get(String url, PostParameter[] params, boolean authenticated)
	throws HttpException {
		// The separator depends on whether the URL already has a query: "/list" becomes
		// "/list?<encoded>", while "/list?p=1" becomes "/list?p=1&<encoded>".
		if (null != params && 0 < params.length) {
			if (-1 == url.indexOf("?")) {
				url += "?" + HttpClient.encodeParameters(params);
			} else {
				url += "&" + HttpClient.encodeParameters(params);
			}
		}

		return http.get(url, authenticated);
	}

	/**
	 * Uses the same query-appending rule as get, and the client's delete receives only the built
	 * URL.
	 */
	protected Response delete(String url, PostParameter[] params) throws HttpException {
		if (null != params && 0 < params.length) {
			if (-1 == url.indexOf("?")) {
				url += "?" + HttpClient.encodeParameters(params);
			} else {
				url += "&" + HttpClient.encodeParameters(params);
			}
		}

		return http.delete(url);
	}

}
