/*
 * Keeps the browser's own back/forward history as a list of items with a current position, next to
 * a WebView's WebBackForwardList. record first cuts every item past the current position. It then
 * does one of three things: points at the last item when the URL matches it apart from its anchor,
 * appends a new item when shouldAddRecord allows, or replaces the last item. startLoadPage stores
 * the WebView list that shouldAddRecord compares against, and while none is stored every new URL
 * is appended. canGoBackOrForward, step and webStepsFromCurrent let a caller move the position and
 * turn a move into a WebView step count.
 */
package com.norteren.goddess.webpage;

import android.webkit.WebBackForwardList;

import com.norteren.goddess.JKLog;
import com.norteren.goddess.utils.UrlUtils;

import java.util.ArrayList;
import java.util.List;

public class BackForwardList {

    /**
     * Start value of mPos, meaning no item is current yet.
     */
    public static final int INVALID_POS = -1;

    public int getSize(){
        return mList.size();
    }

    public int getCurrentIndex(){
        return mPos;
    }
    
    public BackForwardItem getItemAt(int idx){
        return mList.get(idx);
    }

    public static class BackForwardItem{
        private String mUrl;
        private String mTitle;
        private String mOriginUrl;

        BackForwardItem(String url, String title, String originUrl){
            mUrl = url;
            mTitle = title;
            mOriginUrl = originUrl;
        }

        public String getUrl(){
            return mUrl;
        }

        public String getOriginUrl(){
            return mOriginUrl;
        }

        public String getTitle(){
            return mTitle;
        }
        void setUrl(String url){
            mUrl = url;
        }
        void setTitle(String title){
            mTitle = title;
        }
    }
    private List<BackForwardItem> mList = new ArrayList<BackForwardItem>();
    /**
     * Index of the current item; items above it are dropped by the next record call.
     */
    private int mPos = INVALID_POS;
    /**
     * WebView list given to startLoadPage, compared in shouldAddRecord to see whether the WebView
     * history grew since then.
     */
    private WebBackForwardList mCopyList = null;

    public boolean canGoBack(){
        return canGoBackOrForward(-1);
    }

    public boolean canGoForward(){
        return canGoBackOrForward(1);
    }

    /**
     * True only when an item is current and mPos + step stays inside the list; e.g. with 3 items
     * at position 2, step 1 gives 3 and returns false.
     */
    public boolean canGoBackOrForward(int step){
        boolean ret = false;
        if(mPos != INVALID_POS){
            int pos = mPos + step;
            if(pos >= 0 && pos < mList.size()){
                ret = true;
            }
        }
        return ret;
    }

    /**
     * No bounds check here; canGoBackOrForward is the check for the same step value.
     */
    void step(int step){
        mPos += step;
    }

    /**
     * Ignores case and anchors, so page.html#top matches PAGE.html; needs a non-empty list, which
     * record checks before calling.
     */
    private boolean isSameUrlWithTheLast(String url){
        int end = mList.size();
        String lastUrl = mList.get(end -1).getUrl();
        String u1 = UrlUtils.removeAnchor(lastUrl);
        String u2 = UrlUtils.removeAnchor(url);
        return u1.equalsIgnoreCase(u2);
    }

    void record(String url, String title, String originUrl, WebBackForwardList list){
        removeUnReachableItems();
        int cnt = mList.size();
        // Same page as the last item, e.g. an anchor jump: no new entry, the position just moves
        // to it.
        if(cnt > 0 && isSameUrlWithTheLast(url)){
            mPos = cnt - 1;
        }else if(shouldAddRecord(list)){
            mList.add(new BackForwardItem(url, title, originUrl));
            mPos = mList.size() - 1;
        }else{
            // Neither case holds, so the last item is swapped for the new one and the list keeps
            // its length.
            if(mList.size() > 0){ 
                mList.remove(mList.size()-1); 
            } 
            mList.add(new BackForwardItem(url, title, originUrl));
            mPos = mList.size() - 1;
        }
    }

    /**
     * With no current item nothing is removed; otherwise e.g. 5 items at position 2 become 3
     * items.
     */
    void removeUnReachableItems(){
        if(mPos != INVALID_POS){
            for(int i = mList.size() - 1; i > mPos; i --){
                mList.remove(i);
            }
        }
    }

    /**
     * Counts entries up to mPos + offset that are not web-page URLs, dropping one for each entry equal
     * to the previous such entry. It then subtracts the WebView's current index plus one. Example:
     * A, A, B gives 2, and with current index 0 the result is 1. It is 0 when the WebView has no
     * current item.
     */
    int webStepsFromCurrent(int offset, WebBackForwardList list){
        int step = 0;
        int target = mPos + offset;
        int current = list.getCurrentIndex();
        if(current == -1){
            step = 0;
        }else{
            int sum = 0;
            for(int i = 0; i <= target; i++){
                if(!UrlUtils.isWebPageURL(mList.get(i).mUrl)){
                    sum++;
                } 
            }
            String lastUrl = null;
            for(int i = 0; i <= target; i++){
                String u = mList.get(i).mUrl;
                if(!UrlUtils.isWebPageURL(u)){
                    if(lastUrl != null && lastUrl.equalsIgnoreCase(u)){
                        sum --;
                    }
                    lastUrl = u;
                }
            }
            step = sum - current - 1;
        }
        return step;
    }

    /**
     * Counts items up to the current position whose URL isWebPageURL accepts, the part of this
     * list that shouldAddRecord leaves out when comparing sizes.
     */
    private int getLocalSchemaCnt(){
        int count = 0;
        for(int i = 0; i <= mPos; i++){
            if(UrlUtils.isWebPageURL(mList.get(i).mUrl)){
                count++;
            }
        }
        return count;
    }

    /**
     * True when no item is current, or when every item up to the current one passes isWebPageURL.
     */
    boolean isAllWebPageToCurrent(){
        boolean ret = true;
        if(mPos != INVALID_POS){
            for(int i = 0; i <= mPos; i++){
                if(!UrlUtils.isWebPageURL(mList.get(i).getUrl())){
                    ret = false;
                    break;
                }
            }
        }
        return ret;
    }

    void startLoadPage(WebBackForwardList list){
        mCopyList = list;
    }

    /**
     * Adds when there is no WebView list, when no snapshot was stored, when the WebView list grew
     * since startLoadPage, or when this list minus its web-page items is shorter than the WebView
     * list; e.g. 4 items with 1 web page against WebView size 4 gives 3 < 4, so add.
     */
    private boolean shouldAddRecord(WebBackForwardList list){
        return list == null ||
            ((mList.size() - getLocalSchemaCnt() < list.getSize())||
             mCopyList == null || mCopyList.getSize() < list.getSize());
    }
    
    void logstatus(){
        JKLog.LOGD("backforwardlist------------------count:" + mList.size());
        JKLog.LOGD("backforwardlist------------------current" + mPos);
        for(int i = 0; i < mList.size(); i++){
            JKLog.LOGD("backforwardlist------------------" + mList.get(i).mUrl);
        }
    }
}
