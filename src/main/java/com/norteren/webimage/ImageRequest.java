/*
 * Runs on a background thread: it fetches the URL's stream through the HttpWrapper, decodes it
 * with BitmapFactory, closes it, then posts one callback to the handler. A null stream and an
 * undecodable body both end in onImageLoadFailed; a decoded bitmap goes to onImageLoaded. Both
 * callbacks carry the original URL.
 */
package com.norteren.webimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;

/**
 * One image to load in the background; its observer hears the outcome on the handler's (main)
 * thread.
 */
public class ImageRequest implements Runnable {

    public interface Observer {
        void onImageLoaded(String url, Bitmap bmp);

        void onImageLoadFailed(String url);
    }

    private final String mUrl;
    private final Observer mObserver;
    private final HttpWrapper mHttp;
    private final Handler mHandler;

    /**
     * Package-private; WebImageLoader supplies the wrapper and the main-thread handler.
     */
    ImageRequest(String url, Observer observer, HttpWrapper http, Handler handler) {
        mUrl = url;
        mObserver = observer;
        mHttp = http;
        mHandler = handler;
    }

    @Override
    public void run() {
        Bitmap bmp = null;
        InputStream is = mHttp.getInputStream(mUrl);
        if (is != null) {
            bmp = BitmapFactory.decodeStream(is);
            // A failure to close is ignored, because decoding has already finished.
            try {
                is.close();
            } catch (IOException e) {
            }
        }
        // The anonymous Runnable needs a final copy to capture the result.
        final Bitmap result = bmp;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (result != null) {
                    mObserver.onImageLoaded(mUrl, result);
                } else {
                    mObserver.onImageLoadFailed(mUrl);
                }
            }
        });
    }
}
