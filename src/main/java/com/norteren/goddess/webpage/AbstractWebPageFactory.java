/*
 * Builds the page objects shown for local URLs. Callers take the shared default factory from
 * getDefaultFactory. Its createPage builds one guide page on first request for any URL starting
 * with GUIDE_URL and returns that same object afterwards; for any other URL it logs an error and
 * returns null. createDefaultPage asks for GUIDE_URL, and destroy drops the cached guide page so
 * the next request builds a new one.
 */
package com.norteren.goddess.webpage;

import android.content.Context;

import com.norteren.goddess.JKLog;
import com.norteren.goddess.utils.UrlUtils;

abstract class AbstractWebPageFactory {
    public final static String SCHEMA = UrlUtils.getLocalSchema();
    public final static String HOME_URL = SCHEMA + "startpage/";
    public final static String GUIDE_URL = SCHEMA + "guide/";
    
    private static DefaultWebPageFactory mDefaultFactory = new DefaultWebPageFactory();
    static AbstractWebPageFactory getDefaultFactory(){
        return mDefaultFactory;
    }
    public abstract BaseWebPage createPage(Context ctx, String url);
    public abstract BaseWebPage createDefaultPage(Context ctx);
    void destroy(){}
    
    private static class DefaultWebPageFactory extends AbstractWebPageFactory{

        private WebPageGuide mGuidePage;
        @Override
        public BaseWebPage createPage(Context ctx, String url) {
            BaseWebPage page = null;
            // url must not be null, since startsWith is called on it directly.
            if(url.startsWith(GUIDE_URL)){
                if(mGuidePage == null){
                    mGuidePage = new WebPageGuide(ctx);
                }
                page = mGuidePage;
            }else{
                JKLog.LOGE("cannot load such url in DefaultWebPageFactory");
            }
            return page;
        }

        @Override
        public BaseWebPage createDefaultPage(Context ctx) {
            return createPage(ctx, GUIDE_URL);
        }
        
        @Override
        void destroy(){
            mGuidePage = null;
        }
        
    }
    
}
