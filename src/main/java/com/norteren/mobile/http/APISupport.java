/*
 * Base class that gets one HttpClient through getInstance, using the application context, and
 * wraps its get and post calls; subclasses reach the client through the protected field.
 */
package com.norteren.mobile.http;

import android.content.Context;

public class APISupport {

	protected final HttpClient http;

	public APISupport(Context context){
		http = HttpClient.getInstance(context.getApplicationContext());
	}
	
	public Response get(String url) 
	throws HttpException {
		return http.get(url);
	}
	
	public Response get(String url, boolean authenticated) 
    throws HttpException {
        return http.get(url, authenticated);
	}
	
	public Response get(String url, String rangeValue) 
    throws HttpException {
		// The Range header is set on the shared client instance before the request is issued.
		http.setRequestHeader("Range", rangeValue);
		
        return http.get(url);
	}
	
	public Response post(String url, PostParameter[] params)
	throws HttpException {
		return http.post(url, params);
	}
	
	public Response post(String url, PostParameter[] params, boolean authenticated)
	throws HttpException{
		return http.post(url, params, authenticated);
	}
	
}
