/*
 * Drives one download task and keeps its DownloadItem, status-bar notification, stored record and
 * remote clients in step. startDownload wraps this object in a DownloadRunnable and starts it on a
 * thread from ThreadsMgr. The synchronized callbacks onStart, onProgress, onFinished, onFail and
 * onAbort each set the item's state, refresh or clear the notification, save the item through
 * JKDownloadService.jKDatabase.modifyDownload and notify clients through the ClientsSender.
 * Finish, fail and abort also post a Message carrying this object to
 * DownloadServiceImpl.mHandler_fromThreads. Notifications follow two paths: API levels 14 to 23
 * use setLatestEventInfo with the platform progress view, and other levels use the app's own
 * RemoteViews layout.
 */
package com.norteren.goddess.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import com.norteren.goddess.R;
import com.norteren.goddess.utils.JKFileUtils;
import com.norteren.mobile.browser.controller.JKControllers;

import java.io.File;
import java.util.Random;

/**
 * The DB_DownloadItem server side. This class will control one thread and operate the database
 * 
 */
public class DownloadItem_Server {

    /**
     * Sent as Message.what to the handler and as state values to clients; these are a separate
     * code space from DownConstants.
     */
    static public final int MSG_DOWNLOAD_PROGRESS = 11;
    static public final int MSG_DOWNLOAD_FINISH = 12;
    static public final int MSG_DOWNLOAD_ABORT = 13;
    static public final int MSG_DOWNLOAD_FAIL = 100;

    private Context mContext;
    private int mNotificationId;
    private Notification mNotification;
    private NotificationManager mNotificationManager;
    private DownloadParam mParam;
    private DownloadItem mItem;
    private boolean mIsFinished = false;
    /**
     * Starts true, so a task that was never started counts as aborted; startDownload sets it false
     * and abortDownload sets it back.
     */
    private boolean mIsAborted = true;
    private DownloadRunnable mRunnable = null;
    public static Object mLock = new Object();

    public DownloadItem_Server(Context c, DownloadParam param) {
        mContext = c;

        Random r = new Random();
        // A random id per task keeps each task's notification separate, while every update of this
        // task reuses it, so each notify replaces the last.
        mNotificationId = r.nextInt();
        mNotification = null;
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        mParam = param;
        mItem = new DownloadItem();
        mItem.db_url = param.url;
        // Without a subfolder in the param, files go to "jkdownloads".
        if (param.subFolder == null) {
            mItem.db_folder = "jkdownloads";
        } else {
            mItem.db_folder = param.subFolder;
        }
        mItem.db_auto_open = param.openWhenFinished;
    }

    public DownloadItem_Server(Context c, DownloadItem item) {
        // Builds a default item first, then overwrites every field from item, including a null
        // folder; mParam stays the empty DownloadParam.
        this(c, new DownloadParam());
        mItem.setBytesFinished(item.getBytesFinished());
        mItem.setFileName(item.getFileName());
        mItem.setId(item.getId());
        mItem.setProgress(item.getProgress());
        mItem.setTotal(item.getTotal());
        mItem.setState(item.getState());
        mItem.setUrl(item.getUrl());
        mItem.setFolder(item.getSubFolder());
        mItem.db_auto_open = item.db_auto_open;
    }

    public Context getContext() {
        return mContext;
    }

    public synchronized void onStart() {
        // DB
        mItem.setState(DownConstants.STATE_TASK_DOWNLADING);
        // notification: from API 24 setLatestEventInfo leaves contentView empty, so the app's own
        // layout is used there
        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            createNotificationForICS();
        } else {
            createNotification();
        }
        // The item is saved and clients told only after the notification exists; clients receive
        // MSG_DOWNLOAD_PROGRESS as the state value.
        JKDownloadService.jKDatabase.modifyDownload(mItem);
        JKDownloadService.getClientsSender().refreshState(mItem.getId(), MSG_DOWNLOAD_PROGRESS);

    }

    /**
     * Cancels the notification instead of showing a result, and leaves mRunnable set, so a later
     * startDownload goes through its aborted check.
     */
    public synchronized void onAbort() {
        // DB
        mItem.setState(DownConstants.STATE_TASK_ABORT);
        clearNotification();
        JKDownloadService.jKDatabase.modifyDownload(mItem);
        JKDownloadService.getClientsSender().refreshState(mItem.getId(), MSG_DOWNLOAD_ABORT);
        Message ms = new Message();
        ms.what = MSG_DOWNLOAD_ABORT;
        ms.obj = this;
        DownloadServiceImpl.mHandler_fromThreads.sendMessage(ms);
    }

    public synchronized void onFinished() {
        // DB
        mItem.db_progress = 100;
        // Passes the finished file's absolute path to JKFileUtils.chmod before the item is marked
        // finished.
        JKFileUtils.chmod(JKFileUtils.getFile(mItem.getSubFolder(), mItem.getFileName()).getAbsolutePath());
        // Cleared so startDownload starts a fresh runnable without calling abort on this one.
        this.mRunnable = null;
        this.mIsFinished = true;
        mItem.setState(DownConstants.STATE_TASK_FINISHED);
        // notification
        updateNotification(0);
        // The type 0 call above has already replaced the progress notification with a completed
        // one at 100%; only then is the finished item saved and clients told.
        JKDownloadService.jKDatabase.modifyDownload(mItem);
        JKDownloadService.getClientsSender().refreshState(mItem.getId(), MSG_DOWNLOAD_FINISH);
        Message ms = new Message();
        ms.what = MSG_DOWNLOAD_FINISH;
        ms.obj = this;
        DownloadServiceImpl.mHandler_fromThreads.sendMessage(ms);
        
        //如果是自动安装，直接打开安装包
        if(this.mItem.getAutoOpen())
            if(JKControllers.getSettingController().getDefaultPreference().isInstallAfterDownload()) {
                // Reached only when both the item's auto-open flag and the install-after-download
                // preference are on. If starting the activity throws, the error is printed and the
                // download still counts as finished.
                Intent intent = IOOperation.getOpenFileIntent(new File(IOOperation.getDownloadFolder(mItem.getSubFolder()), mItem.getFileName()));
                try {
                    this.mContext.startActivity(intent);
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
    }

    /**
     * progress goes straight into a bar whose maximum is 100, so 42 shows as 42 of 100 and "42%";
     * total is stored and passed to clients but not shown.
     */
    public synchronized void onProgress(int progress, int total) {
        // DB
        // - progress will change, so set state
        mItem.db_progress = progress;
        mItem.total = total;
        mItem.setState(DownConstants.STATE_TASK_DOWNLADING);

        // notification
        updateNotificationProgress(progress);
        JKDownloadService.jKDatabase.modifyDownload(mItem);
        JKDownloadService.getClientsSender().refreshProgress(mItem.getId(), mItem.getProgress(), mItem.getTotal());
    }

    /**
     * Marks the task aborted rather than using a separate failed state, then shows the failure
     * notification without a bar value, saves, and tells the handler and clients.
     */
    public synchronized void onFail() {
        // DB
        mItem.setState(DownConstants.STATE_TASK_ABORT);
        // cleared as in onFinished, so startTask can run the task again
        this.mRunnable = null;

        // notification
        updateNotification(1);
        JKDownloadService.jKDatabase.modifyDownload(mItem);
        // 提示下载失败
        Message ms = new Message();
        ms.what = MSG_DOWNLOAD_FAIL;
        ms.obj = this;
        DownloadServiceImpl.mHandler_fromThreads.sendMessage(ms);
        // Clients always get 0 as the msg argument from this path.
        JKDownloadService.getClientsSender().taskFailed(mItem.getId(), 0);

    }

    /**
     * There are three cases. No runnable starts one. A runnable that is not aborted means a run is
     * in progress, so nothing happens. An aborted one is told to abort again and replaced. The
     * thread comes from ThreadsMgr under the name "Down:" plus the file name.
     */
    public void startDownload() {
        if (this.mRunnable != null) {
            if (!this.isAborted()) {
                return;
            }
            this.mRunnable.abort();
        }

        this.mRunnable = new DownloadRunnable(this);
        Thread thread = ThreadsMgr.getThreadToRun(mRunnable, "Down:" + mItem.getFileName());
        thread.start();
        this.mIsAborted = false;
    }

    /**
     * Asks the current runnable to stop and marks the task aborted at once; the stored state and
     * notification change only in onAbort.
     */
    public void abortDownload() {
        if (this.mRunnable != null) {
            this.mRunnable.abort();
        }
        this.mIsAborted = true;
    }

    public boolean isFinished() {
        return this.mIsFinished;
    }

    public boolean isAborted() {
        return mIsAborted;
    }

    public DownloadParam getParam() {
        return mParam;
    }

    public void setParam(DownloadParam mParam) {
        this.mParam = mParam;
    }

    public DownloadItem getItem() {
        return this.mItem;
    }

    public void setItem(DownloadItem item) {
        this.mItem = item;
    }

    /**
     * Builds a custom-layout notification at 0%. The animated layout is used when the
     * AnimatedImageView class can be loaded, and the plain one otherwise.
     */
    private void createNotification() {
        mNotification = new Notification(R.drawable.jk_download_anim,
                mContext.getString(R.string.downloadService_Notification_DownloadStart), System.currentTimeMillis());
        Intent notificationIntent = new Intent();
        notificationIntent.setAction("com.norteren.goddess.OPEN_BROWSER_DOWNLOAD_LIST");
        PendingIntent contentIntent = PendingIntent.getActivity(mContext.getApplicationContext(), 0,
                notificationIntent, 0);

        RemoteViews rv;
        try {
            Class.forName("com.android.server.status.AnimatedImageView");
            rv = new RemoteViews(mContext.getPackageName(), R.layout.download_progress_notification);
        } catch (Exception e) {
            rv = new RemoteViews(mContext.getPackageName(), R.layout.download_progress_notification_without_anim);
        }

        rv.setImageViewResource(R.id.iv_icon, R.drawable.jk_download_anim);
        rv.setTextViewText(R.id.tv_download_stat,
                mContext.getString(R.string.downloadService_Notification_DownloadInProgress));
        rv.setTextViewText(R.id.tv_filename, mItem.getFileName());
        rv.setProgressBar(R.id.pb_progress, 100, 0, false);
        rv.setTextViewText(R.id.tv_percent, "0%");

        mNotification.contentView = rv;
        mNotification.contentIntent = contentIntent;
        mNotificationManager.notify(mNotificationId, mNotification);
    }

    /**
     * Uses the default content view set by setLatestEventInfo and shows the platform progress bar
     * inside it.
     */
    private void createNotificationForICS() {
        mNotification = new Notification(R.drawable.jk_download_anim,
                mContext.getString(R.string.downloadService_Notification_DownloadStart), System.currentTimeMillis());
        Intent notificationIntent = new Intent();
        notificationIntent.setAction("com.norteren.goddess.OPEN_BROWSER_DOWNLOAD_LIST");
        PendingIntent contentIntent = PendingIntent.getActivity(mContext.getApplicationContext(), 0,
                notificationIntent, 0);

        mNotification.setLatestEventInfo(mContext,
                mContext.getString(R.string.downloadService_Notification_DownloadInProgress), mItem.getFileName(),
                contentIntent);
        // progress bar (0 progress)
        mNotification.contentView.setViewVisibility(android.R.id.progress, View.VISIBLE);
        mNotification.contentView.setProgressBar(android.R.id.progress, 100, 0, false);

        mNotificationManager.notify(mNotificationId, mNotification);
    }

    /**
     * Replaces the notification by cancelling the old one and posting a new one under the same id.
     * Type 0 is complete at 100%, 1 is failed and 2 is in progress. Type 3 returns after the
     * cancel and leaves no notification, and any other value shows an empty message with the
     * download-list intent.
     */
    private void updateNotification(int type) {
        if (mNotification != null) {
            mNotificationManager.cancel(mNotificationId);
        }

        String message = "";
        Intent notificationIntent = null;
        // -1 means no bar value is set; only type 0 changes it.
        int progress = -1;
        switch (type) {
        case 0:
            message = mContext.getString(R.string.downloadService_Notification_DownloadComplete);
            // Completed tasks with auto-open tap through to the file itself.
            if(this.mItem.getAutoOpen())
                notificationIntent =  IOOperation.getOpenFileIntent(new File(IOOperation.getDownloadFolder(mItem.getSubFolder()), mItem.getFileName()));
            else // without auto-open a tap opens the download list
                notificationIntent = new Intent("com.norteren.goddess.OPEN_BROWSER_DOWNLOAD_LIST");
            progress = 100;
            break;
        case 1:
            message = mContext.getString(R.string.downloadService_Notification_DownloadFail);
            notificationIntent = new Intent();
            notificationIntent.setAction("com.norteren.goddess.OPEN_BROWSER_DOWNLOAD_LIST");
            break;
        case 2:
            message = mContext.getString(R.string.downloadService_Notification_DownloadInProgress);
            notificationIntent = new Intent();
            notificationIntent.setAction("com.norteren.goddess.OPEN_BROWSER_DOWNLOAD_LIST");
            break;
        case 3:
            return;
        default:
            notificationIntent = new Intent();
            notificationIntent.setAction("com.norteren.goddess.OPEN_BROWSER_DOWNLOAD_LIST");
            break;
        }

        mNotification = new Notification(R.drawable.stat_sys_download, message, System.currentTimeMillis());
        RemoteViews rv = null;
        PendingIntent contentIntent = PendingIntent.getActivity(mContext.getApplicationContext(), 0,
                notificationIntent, 0);

        // Same API split as onStart, so later progress updates find the view they expect.
        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            mNotification.setLatestEventInfo(mContext, message, mItem.getFileName(), contentIntent);
            mNotification.contentView.setViewVisibility(android.R.id.progress, View.VISIBLE);
            if (progress != -1)
                mNotification.contentView.setProgressBar(android.R.id.progress, 100, progress, false);
        } else {
            try {
                Class.forName("com.android.server.status.AnimatedImageView");
                rv = new RemoteViews(mContext.getPackageName(), R.layout.download_progress_notification);
            } catch (ClassNotFoundException e) {
                rv = new RemoteViews(mContext.getPackageName(), R.layout.download_progress_notification_without_anim);
            }
            rv.setImageViewResource(R.id.iv_icon, R.drawable.stat_sys_download);
            rv.setTextViewText(R.id.tv_download_stat, message);
            rv.setTextViewText(R.id.tv_filename, mItem.getFileName());

            if (progress != -1) {
                rv.setProgressBar(R.id.pb_progress, 100, progress, false);
                rv.setTextViewText(R.id.tv_percent, progress + "%");
            }

            mNotification.contentView = rv;
            mNotification.contentIntent = contentIntent;
        }

        // Assigning replaces any earlier flags; a tap dismisses the notification.
        mNotification.flags = Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(mNotificationId, mNotification);
    }

    private void updateNotificationProgress(int progress) {
        // With no notification or no content view yet, builds an in-progress one first, so the
        // lines below have a view to update.
        if (mNotification == null || mNotification.contentView == null) {
            updateNotification(2);
        }

        // Updates the existing view in place and re-posts it under the same id. For example,
        // progress 42 sets the bar to 42 of 100 and, on the custom layout, the text "42%".
        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            mNotification.contentView.setProgressBar(android.R.id.progress, 100, progress, false);
            mNotificationManager.notify(mNotificationId, mNotification);
        } else {
            mNotification.contentView.setTextViewText(R.id.tv_percent, progress + "%");
            mNotification.contentView.setProgressBar(R.id.pb_progress, 100, progress, false);
            mNotificationManager.notify(mNotificationId, mNotification);
        }
    }

    /**
     * Cancels only if a notification was ever built; mNotification itself is kept.
     */
    private void clearNotification() {
        if (mNotification != null) {
            mNotificationManager.cancel(mNotificationId);
        }
    }
}
