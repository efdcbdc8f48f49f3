package com.norteren.goddess.download;

/**
 * Events the download service sends to its clients.
 */
interface IDownServiceCallback {
    void refreshProgress(int id, int progress, int total);
    void refreshState(int id, int state);
    void taskFailed(int id, int msg);
    void askUserIfRestart(String url);
}
