/*
 * Callbacks for a task's end, each given a result code and the item.
 */
package com.norteren.goddess.download;

public interface DownloadListener {
    public void onTaskFinished(int resultCode, DownloadItem item);
    public void onTaskFailed(int resultCode, DownloadItem item);
}
