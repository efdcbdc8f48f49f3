/*
 * Holds one uploaded photo's id, image URL, description, date range and status, all set at
 * construction.
 */
package com.norteren.goddess.api;

import java.util.Date;

/**
 * 用户所上传的履历照片
 */
class IndiviPic{
	/**
	 * The only non-private field, so other classes in the package can read it.
	 */
	boolean mStatus;
	private int mID;
	private String mURL;
	private String mDescription;
	private Date mBeginDate;
	private Date mEndDate;
	public IndiviPic(int id, String ImgURL, String ImgDesc, Date begin, Date end, boolean status){
		mID        = id;
		mURL       = ImgURL;
		mDescription= ImgDesc;
		mBeginDate = begin;
		mEndDate   = end;
		mStatus    = status;
	}
}
