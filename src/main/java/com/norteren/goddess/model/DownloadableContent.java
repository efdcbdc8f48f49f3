/*
 * Describes one downloadable item (app, skin or extension) built from an API JSON object, together
 * with an action code for what to do with it locally. fromJson fills every field and returns null
 * when a required key is missing or mistyped. The constructor first sets every string to empty and
 * action to DOWNLOAD, so fields that are never set do not read as null. getStandardFileName and
 * getPackageInfoFromFileName form a pair: the first builds a type_package_version_size.apk name,
 * and the second splits such a name back into its package and two numbers for a JKPackageInfo.
 */
package com.norteren.goddess.model;

import android.util.Log;

import com.norteren.goddess.api.JKPackageInfo;

import org.json.JSONObject;

/**
 * 定义了一个可下载的内容，包含从api获取的信息以及用来检测本地安装信息的字段
 */
public class DownloadableContent {
	
	public static final int APP=0;
	public static final int SKIN=1;
	public static final int EXTENSION=2;
	
	private static String TAG="DownloadableContent";
	private String mDlcId;
	private String mDlcName;
	private String mDlcIconUrl;
	private String mDlcLargeIconUrl;
	private String mDlcUrl;
	private int mDlcSizeInBytes;
	private String mDlcVersionName;
	private String mDlcMainPage;
	private String mDlcDescription;
	private int mDlcVersion;
	private String mDlcPackageName; 
	/**
	 * Holds one of the UPDATE, INSTALL, REINSTALL, DELETE, DOWNLOAD or NOTHING codes declared
	 * below; nothing in this class checks the value.
	 */
	private int action;
	public static final int UPDATE=1;
	public static final int INSTALL=0;
	public static final int REINSTALL=3;
	public static final int DELETE=2;
	public static final int DOWNLOAD=4;
	public static final int NOTHING=-1;
	
	public DownloadableContent(){
		mDlcId="";
		mDlcName="";
		mDlcIconUrl="";
		mDlcLargeIconUrl="";
		mDlcUrl="";
		mDlcSizeInBytes=0;
		mDlcVersionName="";
		mDlcMainPage="";
		mDlcDescription="";
		mDlcVersion=0;
		mDlcPackageName="";
		action=DOWNLOAD;
	}
	
	public int getAction(){
		return action;
	}
	
	public void setAction(int action){
		this.action=action;
	}
	
	public String getDlcName() {
		return mDlcName;
	}
	
	public void setDlcName(String mDlcName) {
		this.mDlcName = mDlcName;
	}
	
	public String getDlcId() {
		return mDlcId;
	}
	
	public void setDlcId(String mDlcId) {
		this.mDlcId = mDlcId;
	}
	
	public String getDlcIconUrl() {
		return mDlcIconUrl;
	}
	
	public void setDlcIconUrl(String mDlcIconUrl) {
		this.mDlcIconUrl = mDlcIconUrl;
	}
	
	public String getDlcLargeIconUrl() {
		return mDlcLargeIconUrl;
	}  
	
	public void setDlcLargeIconUrl(String mLargeIconUrl){
		mDlcLargeIconUrl=mLargeIconUrl;
	}
	
	public String getDlcUrl() {
		return mDlcUrl;
	}
	
	public void setDlcUrl(String mUrl) {
		this.mDlcUrl = mUrl;
	}
	public int getDlcSizeInBytes() {
		return mDlcSizeInBytes;
	}
	
	public void setDlcSizeInBytes(int mDlcSizeInBytes) {
		this.mDlcSizeInBytes = mDlcSizeInBytes;
	}
	public String getDlcVersionName() {
		return mDlcVersionName;
	}
	
	public void setDlcVersionName(String mVersion) {
		this.mDlcVersionName = mVersion;
	}
	
	public int getDlcVersion() {
		return mDlcVersion;
	}
	
	public void setDlcVersion(int mDlcVersion) {
		this.mDlcVersion = mDlcVersion;
	}
	
	public String getDlcMainPage() {
		return mDlcMainPage;
	}
	
	public String getDlcPackageName() {
		return mDlcPackageName;
	}
	
	public void setDlcPackageName(String dlcPackageName) {
		this.mDlcPackageName = dlcPackageName;
	}
	
	public void setDlcMainPage(String mDlcMainPage) {
		this.mDlcMainPage = mDlcMainPage;
	}
	
	public static DownloadableContent fromJson(JSONObject obj){
		DownloadableContent dlc=null;
		// Any required key (Id, Name, VersionName, Url, Version, SizeInBytes, IconUrl,
		// MainPageUrl, PackageName) that is absent or cannot be converted throws, and the outer
		// catch then returns null instead of a partly filled object.
		try {
			dlc=new DownloadableContent();
			String id=obj.getString("Id");
			dlc.setDlcId(id);
			String name=obj.getString("Name");
			dlc.setDlcName(name);
			String versionName=obj.getString("VersionName");
			dlc.setDlcVersionName(versionName);
			String url=obj.getString("Url");
			dlc.setDlcUrl(url);
			int version=obj.getInt("Version");
			dlc.setDlcVersion(version);
			int size=obj.getInt("SizeInBytes");
			dlc.setDlcSizeInBytes(size);
			String iconUrl=obj.getString("IconUrl");
			dlc.setDlcIconUrl(iconUrl);
			// Description is optional: a failure here is swallowed and the field keeps its empty
			// default.
			try{
				String description=obj.getString("Description");
				dlc.setDlcDescription(description);
			}catch(Exception e){
			}
			// LargeIconUrl is optional as well, but it is tested with has, so an absent key leaves
			// the empty default.
			if(obj.has("LargeIconUrl")){
				dlc.setDlcLargeIconUrl(obj.getString("LargeIconUrl"));
			}
			String mainpageUrl=obj.getString("MainPageUrl");
			dlc.setDlcMainPage(mainpageUrl);
			String packageName=obj.getString("PackageName");
			dlc.setDlcPackageName(packageName);
		} catch (Exception e) {
			Log.e(TAG, "ParseJsonFailed");
			dlc=null;
		}
		return dlc;
	}

	public void setDlcDescription(String description){
		this.mDlcDescription=description;
	}

	public String getDlcDescription(){
		return mDlcDescription;
	}
	public   static DownloadableContent[] fromFile(String filename){
		return null;
	}
	
	public static String getStandardFileName(int type, String packageName, int version,int sizeInBytes){
		String filename="";
		// Example: (APP, "com.x", 12, 3456) gives "app_com.x_12_3456.apk"; an unknown type adds no
		// prefix, so the name starts with the underscore.
		if(type==APP){
			filename+="app";
		}else if(type==SKIN){
			filename+="skin";
		}else if(type==EXTENSION){
			filename+="ext";
		}
		filename+="_"+packageName;
		filename+="_"+version;
		filename+="_"+sizeInBytes;
		filename+=".apk";
		return filename;
	}

	public static JKPackageInfo getPackageInfoFromFileName(String filename){
		if(filename==null){
			return null;
		}
		JKPackageInfo info=null;
		// Trace for "app_com.x_12_3456.apk": the parts are app, com.x, 12 and 3456.apk, and the
		// fourth is split on dots so that only 3456 is kept. Fewer than four parts, or a version
		// or size that is not numeric, leaves info null.
		String[] str=filename.split("_");
		if(str.length>3){
			String[] temp = str[3].split("\\.");
			String tail=str[3];
			if(temp.length>1){
				tail=temp[0];
			}
			try{
				info=new JKPackageInfo(str[1], Integer.parseInt(str[2]), Integer.parseInt(tail));
			}catch(Exception e){
			}
		}
		return info;
	}
	
}
