/*
 * Holds a history entry's URL, title, bookmark flag and timestamp. Both constructors stamp the
 * entry with System.currentTimeMillis at creation, in milliseconds since the epoch. setTimeStamp
 * replaces that value, and the bookmark flag starts false.
 */
package com.norteren.goddess.model;

/**
 * 历史记录包装类
 */
public class HistoryItem {
    
    // item 内容
    private String mUrl;
    private String mTitle;
    private boolean isBookmark;
    // item 时间戳
    private long mTimeStamp;
    public HistoryItem() {
        mTimeStamp = System.currentTimeMillis();
    }
    
    /**
     * Neither argument is checked, so title and URL may be null, and toString prints them as
     * given.
     */
    public HistoryItem(String url, String title) {
        mUrl = url;
        mTitle = title;
        mTimeStamp = System.currentTimeMillis();
    }
    
    public String getUrl() {
        return mUrl;
    }
    
    public void setUrl(String url) {
        mUrl = url;
    }
    
    public long getTimeStamp() {
        return mTimeStamp;
    }
    
    public void setTimeStamp(long stamp) {
        mTimeStamp = stamp;
    }
    
    public String getTitle() {
        return mTitle;
    }
    
    public void setTitle(String title) {
        mTitle = title;
    }
    
    public boolean isBookmark() {
        return isBookmark;
    }
    
    public void setIsBookmark(boolean isBookmark) {
        this.isBookmark = isBookmark;
    }
    

    @Override
    public String toString() {
        return "{title: " + mTitle + " url:" + mUrl + "}";
    }

}
