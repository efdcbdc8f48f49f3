/*
 * A started Android service holding a process-wide, weakly referenced list of capture listeners,
 * plus static helpers that map a URL to a cached bitmap file. Listeners join through the static
 * add method, and the whole list is emptied when the service receives a start intent with the
 * update action. The icon helpers need no running service: a URL's hash names a file in a cache
 * folder under the application folder, and that file is decoded only when it exists.
 */
package com.norteren.goddess.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.norteren.goddess.download.IOOperation;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 后台更新服务
 */
public class UpdateService extends Service {
    /**
     * Static so registrations outlive any one service instance; weak references let a listener be
     * collected when nothing else holds it.
     */
    static List<WeakReference<CaptureListener>> captureListeners = new ArrayList<WeakReference<CaptureListener>>();

    public static final String ACTION_UPDATE = "com.norteren.goddess.service.UPDATE";

    String action;
    Handler mHandler;

    static final String CACHE = "cache";
    public interface CaptureListener{
        public void onCaptured(int id);
    }

    public static void addCaptureListener(CaptureListener captureListener){
        captureListeners.add(new WeakReference<CaptureListener>(captureListener));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            }

        };
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        mHandler = null;
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if (intent != null) {
            this.action = intent.getAction();
            if (ACTION_UPDATE.equals(this.action)) {
                captureListeners.clear();
            }
        }
    }

    /**
     * if the cache doesn't exist, return null.
     * 
     * @param url
     * @return
     */
    public static Bitmap getCacheIcon(String url) {
        File f = getCaptureCache(url);
        if (f.exists())
            return readCache(f.getAbsolutePath());
        return null;
    }

    /**
     * Example: the URL "a" hashes to 97, giving the file name "61"; the cache folder is created on
     * first use as a side effect.
     */
    static File getCaptureCache(String url) {
        String name = Integer.toHexString(url.hashCode());
        File f = new File(IOOperation.getApplicationFolder(), CACHE);
        if (!f.exists())
            f.mkdirs();
        f = new File(f, name);
        return f;
    }

    static Bitmap readCache(String path) {
        return BitmapFactory.decodeFile(path);
    }

}
