/*
 * Lazy singleton that ties ImageRequest to HttpClient. Its wrapper performs a GET and hands over
 * the body stream only for status 200. Any other status, or an HttpException, gives null, which
 * ImageRequest reports as a failed load. Requests run on AsyncTask's shared thread pool, and
 * results come back through a handler on the main looper.
 */
package com.norteren.webimage;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.norteren.mobile.http.HttpClient;
import com.norteren.mobile.http.HttpException;
import com.norteren.mobile.http.Response;

import java.io.InputStream;

/**
 * Loads web images in the background through the app's HttpClient and tells each request's
 * observer on the main thread.
 */
public class WebImageLoader {

    private static WebImageLoader sInstance;

    private final HttpWrapper mHttp;
    /**
     * Bound to the main looper whichever thread first calls instance.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private WebImageLoader(Context context) {
        // The application context is used, so the singleton does not hold on to the caller's
        // context.
        final HttpClient http = HttpClient.getInstance(context.getApplicationContext());
        mHttp = new HttpWrapper() {
            @Override
            public InputStream getInputStream(String url) {
                try {
                    Response res = http.get(url);
                    // asStream here is the live connection stream, since nothing has buffered the
                    // body.
                    return res.isOK() ? res.asStream() : null;
                } catch (HttpException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        };
    }

    public static synchronized WebImageLoader instance(Context context) {
        if (sInstance == null) {
            sInstance = new WebImageLoader(context);
        }
        return sInstance;
    }

    public void requestImage(String url, ImageRequest.Observer obs) {
        // This class keeps no cache, so every call fetches the URL again on the pool.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new ImageRequest(url, obs, mHttp, mHandler));
    }
}
