/*
 * Models one navigation category with an id, a name, a show/hide status and a URL, plus an
 * optional list of sites and an optional list of child categories, so categories can form a tree.
 * Both lists stay null until the first add call creates them. For that reason the has-methods test
 * for null rather than for emptiness.
 */
package com.norteren.goddess.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 导航页类别,包括类别ID,名称,状态(显示,隐藏),网址
 */
public class GuideCategory {
    public static final int STATUS_SHOW = 0;
    public static final int STATUS_HIDE = 1;

    public int mId;
    // 类别名称
    public String mName;
    // 状态
    public int mStatus;
    // 网址
    public String mUrl;
    // 网站数据
    public List<GuideSite> mSites;

    public List<GuideCategory> mSubCategorys;

    public GuideCategory() {
        mStatus = STATUS_SHOW;
        mSites = null;
        mSubCategorys = null;
    }

    public GuideCategory(String title, String url) {
        mStatus = STATUS_SHOW;
        mSites = null;
        mSubCategorys = null;
        mName = title;
        mUrl = url;
        // A null URL is stored as an empty string, whereas the no-argument constructor leaves both
        // name and URL null.
        if (mUrl == null) {
            mUrl = "";
        }
    }

    public void addSites(GuideSite site) {
        if (mSites == null) {
            mSites = new ArrayList<GuideSite>();
        }
        mSites.add(site);
    }

    public void addSubCategory(GuideCategory category) {
        if (mSubCategorys == null) {
            mSubCategorys = new ArrayList<GuideCategory>();
        }
        mSubCategorys.add(category);
    }

    /**
     * Returns true once any subcategory has been added, or once the public list has been assigned,
     * even if that list is empty.
     */
    public boolean hasSubCategory() {
        if (mSubCategorys != null)
            return true;
        return false;
    }

    public boolean hasSites() {
        if (mSites != null)
            return true;
        return false;
    }

    @Override
    public String toString() {
        String res = "";
        String parentInfo = "name:" + mName + "\n";
        String urlInfo = "url:" + mUrl + "\n";
        res += parentInfo;
        res += urlInfo;
        return res;
    }

}
