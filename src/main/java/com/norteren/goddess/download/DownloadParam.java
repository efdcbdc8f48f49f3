/*
 * Carries the options for a new task to the service's createTask across the binder. The three
 * flags are kept as ints, 1 for true and 0 for false, so that they can be written with writeInt.
 * writeToParcel and CREATOR must use the same order: three strings, then three ints.
 */
package com.norteren.goddess.download;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadParam implements Parcelable
{
	public String url = null;
	public String suggestName = null;
	public String subFolder = null;
	/**
	 * These defaults apply only through the no-argument constructor, which CREATOR uses before it
	 * overwrites every field.
	 */
	public int overwriteIfFileExist = 0;
	public int startImmediately = 1;
	public int openWhenFinished = 1;

	public String getUrl()
	{
		return url;
	}

	public DownloadParam(String url, String suggestName, String subFolder,
			boolean overwriteIfFileExist, boolean startImmediately,
			boolean openWhenFinished)
	{
		super();
		this.url = url;
		this.subFolder = subFolder;
		this.suggestName = suggestName;
		this.overwriteIfFileExist = overwriteIfFileExist ? 1 : 0;
		this.startImmediately = startImmediately ? 1 : 0;
		this.openWhenFinished = openWhenFinished ? 1 : 0;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getSuggestName()
	{
		return suggestName;
	}

	public void setSuggestName(String suggestName)
	{
		this.suggestName = suggestName;
	}

	public String getSubFolder()
	{
		return subFolder;
	}

	public void setSubFolder(String subFolder)
	{
		this.subFolder = subFolder;
	}

	public int getOverwriteIfFileExist()
	{
		return overwriteIfFileExist;
	}

	/**
	 * Unlike the constructor, these setters take raw ints; DownloadRunnable checks
	 * overwriteIfFileExist against 1 only.
	 */
	public void setOverwriteIfFileExist(int overwriteIfFileExist)
	{
		this.overwriteIfFileExist = overwriteIfFileExist;
	}

	public int getStartImmediately()
	{
		return startImmediately;
	}

	public void setStartImmediately(int startImmediately)
	{
		this.startImmediately = startImmediately;
	}

	/**
	 * Only the value 1 counts as true; any other int, such as 2 written into the public field,
	 * reads as false.
	 */
	public boolean isOpenWhenFinished()
	{
		return openWhenFinished == 1 ? true : false;
	}

	public void setOpenWhenFinished(boolean openWhenFinished)
	{
		this.openWhenFinished = openWhenFinished ? 1 : 0;
	}

	public DownloadParam()
	{

	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(url);
		dest.writeString(suggestName);
		dest.writeString(subFolder);
		dest.writeInt(overwriteIfFileExist);
		dest.writeInt(startImmediately);
		dest.writeInt(openWhenFinished);
	}
	
	/**
	 * Fields are read back in the order writeToParcel wrote them; changing one side without the
	 * other shifts every later value.
	 */
	public static final Parcelable.Creator<DownloadParam> CREATOR = new Creator<DownloadParam>()
	{

		@Override
		public DownloadParam createFromParcel(Parcel source)
		{
			DownloadParam param = new DownloadParam();
			param.url = source.readString();
			param.suggestName = source.readString();
			param.subFolder = source.readString();
			param.overwriteIfFileExist = source.readInt();
			param.startImmediately = source.readInt();
			param.openWhenFinished = source.readInt();
			return param;
		}

		@Override
		public DownloadParam[] newArray(int size)
		{
			return new DownloadParam[size];
		}
	};
}
