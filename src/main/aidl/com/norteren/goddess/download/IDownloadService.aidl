package com.norteren.goddess.download;

import com.norteren.goddess.download.DownloadParam;
import com.norteren.goddess.download.DownloadItem;
import com.norteren.goddess.download.IDownServiceCallback;

/**
 * The download service's binder interface.
 */
interface IDownloadService {
    int createTask(in DownloadParam param);
    int startTask(int id);
    int delTask(int id);
    int delTaskAndFile(int id);
    int abortTask(int id);
    List<DownloadItem> getAllItems();
    void registerCallback(IDownServiceCallback cb);
    void unregisterCallback(IDownServiceCallback cb);
    int getTaskState(int id);
    void onUserAnwsered(boolean restart);
}
