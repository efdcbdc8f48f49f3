/*
 * Guide page: the constructor inflates the guide layout once and hands its guideview child to
 * JKGuideManager. Its title is the first entry of site_list_fixed, and loadUrl publishes that same
 * title to listeners. The URL starts as GUIDE_URL and setURL only stores a new value. The static
 * getUrl returns the first site_url_fixed entry, separate from mURL.
 */
package com.norteren.goddess.webpage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.norteren.goddess.JKBrowserApplication;
import com.norteren.goddess.R;
import com.norteren.goddess.manager.JKGuideManager;

class WebPageGuide extends BaseWebPage{
    private View mMainView;
    private String mURL = AbstractWebPageFactory.GUIDE_URL;
    
    public String getTitle(){
        return JKBrowserApplication.getApplication().getResources().getStringArray(R.array.site_list_fixed)[0]; 
    }
    
    public static String getUrl(){
        return JKBrowserApplication.getApplication().getResources().getStringArray(R.array.site_url_fixed)[0]; 
    }

    WebPageGuide(Context context) {
        super(context);
        mMainView = LayoutInflater.from(context).inflate(R.layout.jk_guide_layout, null);
        JKGuideManager.getInstance(context).setViews(mMainView.findViewById(R.id.guideview));
    }

    @Override
    public View getView() {
        return mMainView;
    }

    @Override
    public void setURL(String url) {
        mURL = url;
    }

    @Override
    public String getURL() {
        return mURL;
    }

    /**
     * The URL argument is not stored or shown; loading only publishes the fixed title.
     */
    protected void loadUrl(String url) {
        super.loadUrl(url);
        publishTitle(mContext.getResources().getStringArray(R.array.site_list_fixed)[0]);
    }
}
