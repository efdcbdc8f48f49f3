/*
 * Holds one download's mutable record: URL, file name, id, state, bytes done, progress, total,
 * auto-open flag and folder. It can be copied with the copy constructor or setValues. As a
 * Parcelable it crosses process boundaries, and writeToParcel and CREATOR must handle the fields
 * in the same order.
 */
package com.norteren.goddess.download;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Download item work with database, threads and activity
 * 
 */
public class DownloadItem implements Parcelable {
    String db_url;
    String db_fileName;
    int db_id;
    /**
     * New items begin as not started until a setter or setValues changes the state.
     */
    int db_state = DownConstants.STATE_TASK_NOT_START;
    int db_bytesFinished = 0;
    int db_progress = 0;
    /**
     * Kept as 0 or 1 and parceled with writeInt; getAutoOpen treats only 1 as true.
     */
    int db_auto_open = 0;
    String db_folder;
    // response
    int total = 0;

    public DownloadItem() {
    };

    public DownloadItem(DownloadItem item) {
        setValues(item);
    };

    public DownloadItem(String sUrl) {
        db_url = sUrl;
        // The file name is everything after the last slash, so "a/b/file.apk" gives "file.apk". A
        // string with no slash is kept whole, since lastIndexOf returns -1. A trailing slash gives
        // an empty name, and a query string stays in the name.
        db_fileName = sUrl.substring(sUrl.lastIndexOf("/") + 1);
    };

    public String getSubFolder() {
        return db_folder;
    }

    public void setFolder(String db_folder) {
        this.db_folder = db_folder;
    }

    public boolean getAutoOpen() {
        return db_auto_open == 1;
    }

    public void setAuto_open(boolean auto_open) {
        this.db_auto_open = auto_open ? 1 : 0;
    }

    public int getId() {
        return db_id;
    }

    public void setId(int id) {
        this.db_id = id;
    }

    public String getUrl() {
        return db_url;
    }

    public void setUrl(String url) {
        this.db_url = url;
    }

    public String getFileName() {
        return db_fileName;
    }

    public void setFileName(String fileName) {
        this.db_fileName = fileName;
    }

    public int getState() {
        return db_state;
    }

    public void setState(int state) {
        this.db_state = state;
    }

    public int getBytesFinished() {
        return db_bytesFinished;
    }

    public void setBytesFinished(int finished) {
        this.db_bytesFinished = finished;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Adds to the running count with no check against total.
     */
    public void addBytesFinished(int finished) {
        this.db_bytesFinished += finished;
    }

    public int getProgress() {
        return db_progress;
    }

    public void setProgress(int progress) {
        this.db_progress = progress;
    }

    /**
     * Copies all nine fields from item; the Strings are shared, not duplicated.
     */
    public void setValues(DownloadItem item) {
        this.db_bytesFinished = item.getBytesFinished();
        this.db_fileName = item.getFileName();
        this.db_id = item.getId();
        this.db_progress = item.getProgress();
        this.total = item.getTotal();
        this.db_state = item.getState();
        this.db_url = item.getUrl();
        this.db_folder = item.getSubFolder();
        this.db_auto_open = item.db_auto_open;
    }

    public static final Parcelable.Creator<DownloadItem> CREATOR = new Parcelable.Creator<DownloadItem>() {
        @Override
        public DownloadItem createFromParcel(Parcel source) {
            DownloadItem downloadItem = new DownloadItem();
            // Reads in the exact order writeToParcel writes: id, progress, total, state, bytes,
            // file name, URL, folder, auto-open. Changing one side alone misreads every later
            // field.
            downloadItem.setId(source.readInt());
            downloadItem.setProgress(source.readInt());
            downloadItem.setTotal(source.readInt());
            downloadItem.setState(source.readInt());
            downloadItem.setBytesFinished(source.readInt());
            downloadItem.setFileName(source.readString());
            downloadItem.setUrl(source.readString());
            downloadItem.setFolder(source.readString());
            // Set directly because setAuto_open takes a boolean, not the stored int.
            downloadItem.db_auto_open = source.readInt();
            return downloadItem;
        }

        @Override
        public DownloadItem[] newArray(int size) {
            return new DownloadItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.db_id);
        dest.writeInt(db_progress);
        dest.writeInt(this.total);
        dest.writeInt(this.db_state);
        dest.writeInt(this.db_bytesFinished);
        dest.writeString(this.db_fileName);
        dest.writeString(this.db_url);
        dest.writeString(this.db_folder);
        dest.writeInt(this.db_auto_open);
    }
}
