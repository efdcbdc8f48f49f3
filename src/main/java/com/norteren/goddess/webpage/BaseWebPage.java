/*
 * Base for pages shown in the browser, holding a Status of progress, title and URL and telling
 * registered listeners when one of them changes. Subclasses call publishProgress, publishTitle and
 * publishUrl. Each one compares the new value with the stored one and, only on a change, updates
 * Status and calls every listener in registration order. The constructor reads the default
 * preferences from the settings controller, so that controller must be ready before any page is
 * built.
 */
package com.norteren.goddess.webpage;

import android.content.Context;
import android.view.View;

import com.norteren.mobile.browser.controller.JKControllers;
import com.norteren.mobile.browser.preferences.DefaultPreferences;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseWebPage implements WebPage{

    /**
     * Last published values; the fields are written only within this package, and other readers
     * use the getters.
     */
    public static class Status{
        public static final int INIT_PROGRESS = 0;
        public static final int FINAL_PROGRESS = 100;

        int mProgress;
        String mTitle;
        String mUrl;
        public int getProgress() {
            return mProgress;
        }
        public String getTitle() {
            return mTitle;
        }
        public String getUrl() {
            return mUrl;
        }
    }

    protected Context mContext = null;
    /**
     * Listeners stay in order; one added twice is called twice, and unregister removes one copy.
     */
    private List<WebPageStatusChangeListener> mStatusChangeListeners = new ArrayList<WebPageStatusChangeListener>();
    protected Status mStatus = new Status();
    // 配置文件
    protected DefaultPreferences mSettings;

    public void registStatusChangeListener(WebPageStatusChangeListener listener){
        mStatusChangeListeners.add(listener);
    }

    public void unregistStatusChangeListener(WebPageStatusChangeListener listener){
        mStatusChangeListeners.remove(listener);
    }

    public interface WebPageStatusChangeListener{
        void onTitleChanged(BaseWebPage self, String title);
        void onProgressChanged(BaseWebPage self, int progress);
        void onUrlChanged(BaseWebPage self, String url);
    }

    public BaseWebPage(Context context){
        mContext = context;
        mSettings = JKControllers.getSettingController().getDefaultPreference();
    }

    public abstract View getView();
    
    /**
     * Returns false so the back key is left for the caller; subclasses override this to handle it.
     */
    protected boolean handleBackKey(){
        return false;
    }

    /**
     * Does nothing here; WebPageGuide overrides it and calls this first.
     */
    protected void loadUrl(String url){
    }

    protected void publishProgress(int progress){
        // Equal values notify nobody; e.g. publishing 100 twice calls the listeners once.
        if(mStatus.mProgress != progress){
            mStatus.mProgress = progress;
            for(WebPageStatusChangeListener l : mStatusChangeListeners){
                l.onProgressChanged(BaseWebPage.this, mStatus.mProgress);
            }
        }
    }

    protected void publishTitle(String title){
        // title must not be null, and a title that differs only in case is not published.
        if(!title.equalsIgnoreCase(mStatus.mTitle)){
            mStatus.mTitle = title;
            for(WebPageStatusChangeListener l : mStatusChangeListeners){
                l.onTitleChanged(BaseWebPage.this, mStatus.mTitle);
            }
        }
    }

    protected void publishUrl(String url){
        // Same rule as publishTitle: url must not be null, and case-only changes are dropped.
        if(!url.equalsIgnoreCase(mStatus.mUrl)){
            mStatus.mUrl = url;
            for(WebPageStatusChangeListener l : mStatusChangeListeners){
                l.onUrlChanged(BaseWebPage.this, mStatus.mUrl);
            }
        }
    }

}
