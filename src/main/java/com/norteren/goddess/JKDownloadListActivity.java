/*
 * Shows download tasks from a bound download service in a two-group expandable list: unfinished
 * tasks (not started, downloading or aborted) in group 0 and finished ones in group 1. On creation
 * the activity starts and binds the service; once connected it registers a callback, fetches all
 * items and builds one DownloadItemLayout per task, and those layouts serve directly as the list's
 * child rows. Service callbacks update the layouts and, on state changes, post a message so the
 * two group lists are rebuilt on the handler's thread. The clear button, long-press menus and
 * dialogs delete, re-download, rename or show details of tasks, keeping the master layout list and
 * the two group lists in step.
 */
package com.norteren.goddess;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norteren.goddess.database.JKDatabase;
import com.norteren.goddess.download.DownConstants;
import com.norteren.goddess.download.DownloadItem;
import com.norteren.goddess.download.DownloadItem_Server;
import com.norteren.goddess.download.DownloadMgr;
import com.norteren.goddess.download.IDownServiceCallback;
import com.norteren.goddess.download.IDownloadService;
import com.norteren.goddess.download.IOOperation;
import com.norteren.goddess.download.JKDownloadService;
import com.norteren.goddess.manager.JKMenuItem;
import com.norteren.goddess.utils.BrowserConstants;
import com.norteren.goddess.widget.DownloadItemLayout;
import com.norteren.goddess.widget.JKAlertDialog;
import com.norteren.goddess.widget.QuickMenuView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 下载界面.
 */
public class JKDownloadListActivity extends BaseActivity {

    public static final String TAG ="JKDownloadListActivity";

    /**
     * What the refresh handler listens for; refreshState sends it after changing a layout's state
     * so the tasks get regrouped.
     */
    private static final int MSG_REFRESH_STATE = 0x00;

    public static final String EXTRA_URL = "url";

    private ExpandableListView mListView;

    /**
     * Remote interface to the download service; null until onServiceConnected runs and again after
     * a disconnect.
     */
    private IDownloadService mDownService;

    /**
     * Task records as returned by the service's getAllItems; replaced on each reload and trimmed
     * by delTask.
     */
    private List<DownloadItem> mDownloadItems;

    /**
     * Master list with one layout per loaded task; the callbacks look tasks up here by ID, and
     * both group lists are rebuilt from it.
     */
    private List<DownloadItemLayout> mDownloadItemLayouts;

    /**
     * Child rows of group 0 (not started, downloading or aborted) and of group 1 (finished); both
     * are subsets of mDownloadItemLayouts.
     */
    private List<DownloadItemLayout> mList_Downloading;
    private List<DownloadItemLayout> mList_Finished;

    private ExpandableDownloadListAdapter adapter;

    /**
     * Created with the no-argument constructor in initial_beforeConServer, so it runs its messages
     * on the Looper of the thread that called it.
     */
    private Handler mHandler_fromDownload;

    @Override
    protected void onDestroy() {
        // The callback is unregistered before unbinding so the service stops calling into this
        // activity's layouts; a RemoteException at that point means the service is already
        // unreachable, and it is ignored.
        if (mDownService != null) {
            try {
                mDownService.unregisterCallback(mDownServiceCallback);
            } catch (RemoteException ignored) {

            }
        }
        unbindService(serviceConnection);
        super.onDestroy();
    }

    /**
     * @param id 任务ID
     * @return 对应的布局, 找不到时为null
     */
    private DownloadItemLayout findDownloadItemLayout(int id) {
        // Linear scan of the master list; the first layout with a matching task ID wins, and an
        // unknown ID gives null, which every callback treats as "ignore".
        DownloadItemLayout layout = null;
        for (DownloadItemLayout downloadItemLayout : mDownloadItemLayouts) {
            if (downloadItemLayout.getTaskID() == id) {
                layout = downloadItemLayout;
                break;
            }
        }
        return layout;
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Drops the stale interface and calls connService again, which re-creates the handler
            // and restarts and rebinds the service; the list is reloaded only once
            // onServiceConnected fires.
            mDownService = null;
            connService();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mDownService = IDownloadService.Stub.asInterface(service);
            try {
                // The callback is registered before the items are fetched; until loadAllDownloads
                // fills the master list, callbacks find no layout and do nothing. A failed
                // registration is only logged and loading still proceeds.
                mDownService.registerCallback(mDownServiceCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            initial_afterConServer();
        }
    };

    private IDownServiceCallback.Stub mDownServiceCallback = new IDownServiceCallback.Stub() {
        @Override
        public synchronized void refreshProgress(int id, int amount, int total) throws RemoteException {
            // Progress goes straight to the matching layout's setProgress with no regroup; being
            // synchronized, the callbacks share the stub's monitor and run one at a time.
            DownloadItemLayout layout = findDownloadItemLayout(id);

            if (layout != null) {
                layout.setProgress(amount, total);
            }
        }

        @Override
        public synchronized void refreshState(int id, int state) throws RemoteException {
            DownloadItemLayout layout = findDownloadItemLayout(id);

            if (layout != null) {
                // 将服务端状态映射为布局状态
                switch (state) {
                    case DownloadItem_Server.MSG_DOWNLOAD_FINISH:
                        layout.setState(DownConstants.STATE_TASK_FINISHED);
                        break;
                    case DownloadItem_Server.MSG_DOWNLOAD_ABORT:
                        layout.setState(DownConstants.STATE_TASK_ABORT);
                        break;
                    case DownloadItem_Server.MSG_DOWNLOAD_PROGRESS:
                        layout.setState(DownConstants.STATE_TASK_DOWNLADING);
                        break;
                    // A failure shows the same aborted state as an abort, so the task stays in
                    // group 0.
                    case DownloadItem_Server.MSG_DOWNLOAD_FAIL:
                        layout.setState(DownConstants.STATE_TASK_ABORT);
                        break;
                    // Any other service state leaves the layout unchanged but still triggers a
                    // regroup below.
                    default:
                        break;
                }

                // Regrouping changes the group lists and the adapter, so it is handed to
                // mHandler_fromDownload rather than run inside the callback.
                mHandler_fromDownload.sendEmptyMessage(MSG_REFRESH_STATE);

            }
        }

        @Override
        public synchronized void taskFailed(int id, int reason) throws RemoteException {
            // Marks the task aborted but, unlike refreshState, posts no regroup message, so the
            // row changes groups only on a later refresh.
            DownloadItemLayout layout = findDownloadItemLayout(id);

            if (layout != null) {
                layout.setState(DownConstants.STATE_TASK_ABORT);
            }
        }

        @Override
        public void askUserIfRestart(String downloadURL) throws RemoteException {
        }
    };

    /**
     * Expanded flag per group, indexed like group positions (0 unfinished, 1 finished); drives the
     * clear button and decides which groups delAllConfirm targets.
     */
    private boolean[] groupState = new boolean[] { false, false };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initial_IDs creates the lists that the adapter's constructor reads, and
        // the adapter must exist before connService, because a connection ends in
        // adapter.notifyDataSetChanged.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jk_downloadlist_layout);
        setJKTitle(R.string.download_manager);
        initial_IDs();
        initial_ActionBar();

        adapter = new ExpandableDownloadListAdapter();
        mListView.setAdapter(adapter);

        mListView.setOnItemLongClickListener(mOnItemLongClickListener);
        mListView.setOnItemClickListener(mOnItemClickListener);

        mListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {
                // 1 - groupPosition picks the other group (0 gives 1, 1 gives 0), so the clear
                // button is disabled only once both groups are collapsed.
                groupState[groupPosition] = false;
                // 两组都折叠时, 清空按钮不可用
                if (!groupState[1 - groupPosition]) {
                    findViewById(R.id.btn_clear).setEnabled(false);
                }
                // true means collapsed, which sets the b_open arrow.
                adapter.setGroupCollapseOrExpand(groupPosition, true);
            }
        });

        mListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                groupState[groupPosition] = true;
                // 有展开的组, 需要让清空按钮可用.
                findViewById(R.id.btn_clear).setEnabled(true);
                // false means expanded, which sets the b_close arrow.
                adapter.setGroupCollapseOrExpand(groupPosition, false);
            }
        });

        if (!(groupState[0] || groupState[1])) {
            findViewById(R.id.btn_clear).setEnabled(false); // 在初始化的情况下设置此按钮不可用.
        }

        connService();

    }


    /**
     * Must run before the adapter is built, because the adapter's constructor calls
     * getChildrenCount on the two group lists created here.
     */
    private void initial_IDs() {

        LinearLayout.LayoutParams divideParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        divideParams.weight = 0f;

        mListView = (ExpandableListView) findViewById(R.id.listView_downloadList);
        mDownloadItems = new ArrayList<DownloadItem>();
        // the service's callbacks scan this list on binder threads while the UI thread changes it
        mDownloadItemLayouts = new CopyOnWriteArrayList<DownloadItemLayout>();
        mList_Downloading = new ArrayList<DownloadItemLayout>();
        mList_Finished = new ArrayList<DownloadItemLayout>();
    }

    private void initial_ActionBar() {

        // Builds two menu entries, delete-all and new-folder, each with an icon and an empty
        // label, in a local list.
        List<JKMenuItem> items = new ArrayList<JKMenuItem>();

        JKMenuItem deleteItem = new JKMenuItem(BrowserConstants.ACTIONBAR_DELETE_ALL, getResources().getDrawable(
                R.drawable.jk_menu_delete), "");
        items.add(deleteItem);

        JKMenuItem newFolderItem = new JKMenuItem(BrowserConstants.ACTIONBAR_BM_NEW_FOLDER, getResources().getDrawable(
                R.drawable.jk_menu_new_folder), "");
        items.add(newFolderItem);
    }

    private void connService() {
        // The handler is created first so a refreshState arriving after binding has somewhere to
        // post; startService keeps the service running apart from this binding, and binding is
        // asynchronous, so the data arrives later through onServiceConnected.
        initial_beforeConServer();
        Intent intent = new Intent(this, JKDownloadService.class);
        startService(intent);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        initial();
    }

    private void initial() {
        View emptyView = getLayoutInflater().inflate(R.layout.jk_listview_emptyview,
                null);
        // Starts hidden; after setEmptyView the list view decides its visibility.
        emptyView.setVisibility(View.GONE);
        emptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        // 将view添加到列表的父容器中，但是还没确定最终该view在页面上的显示位置，需要调用setEmptyView
        ((ViewGroup) mListView.getParent()).addView(emptyView);
        mListView.setEmptyView(emptyView);
    }

    private void initial_beforeConServer() {
        mHandler_fromDownload = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only MSG_REFRESH_STATE is handled; it regroups the existing layouts by their
                // current state.
                switch (msg.what) {
                    case MSG_REFRESH_STATE:
                        refreshItemPositions();
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Full reload: replaces mDownloadItems with the service's list, rebuilds every layout, expands
     * group 0 when unfinished tasks exist and refreshes the adapter. Runs on connect and after a
     * re-download or rename; a RemoteException skips the rebuild and leaves the existing rows.
     */
    private void initial_afterConServer() {
        Intent intent = getIntent();
        if (intent != null) {
            try {
                mDownloadItems = mDownService.getAllItems();

                loadAllDownloads();

                if (mList_Downloading != null && !mList_Downloading.isEmpty()) {
                    // expandGroup fires onGroupExpand, which also enables the clear button and
                    // flips the arrow.
                    mListView.expandGroup(0);
                }

            } catch (RemoteException e1) {
                e1.printStackTrace();
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

        }
    }

    private void loadAllDownloads() {
        // Discards all old layouts and makes a new one per item, binding it to the item and to the
        // service interface.
        mDownloadItemLayouts.clear();
        mList_Downloading.clear();
        mList_Finished.clear();
        int count = mDownloadItems.size();
        int t = 0;
        for (int i = 0; i < count; i++) {
            DownloadItem item = mDownloadItems.get(i);
            if (item.getState() == DownConstants.STATE_TASK_DOWNLADING) {
                t++;
            }
            DownloadItemLayout layout = new DownloadItemLayout(this);
            layout.setValue(item, mDownService);
            mDownloadItemLayouts.add(layout);

            // Not started, downloading and aborted go to group 0, finished to group 1; a layout in
            // any other state stays in the master list, so it still receives callbacks, but
            // appears in neither group.
            switch (layout.getState()) {
                case DownConstants.STATE_TASK_DOWNLADING:
                case DownConstants.STATE_TASK_NOT_START:
                case DownConstants.STATE_TASK_ABORT:
                    mList_Downloading.add(layout);
                    break;
                case DownConstants.STATE_TASK_FINISHED:
                    mList_Finished.add(layout);
                    break;
            }

        }
    }

    /**
     * Rebuilds only the two group lists from the existing layouts, using the grouping rules of
     * loadAllDownloads, so layouts keep their progress; for example a layout set to finished by
     * refreshState moves from group 0 to group 1, and notifyDataSetChanged updates both header
     * counts.
     */
    private void refreshItemPositions() {
        mList_Downloading.clear();
        mList_Finished.clear();

        for (DownloadItemLayout layout : mDownloadItemLayouts) {

            switch (layout.getState()) {
                case DownConstants.STATE_TASK_DOWNLADING:
                case DownConstants.STATE_TASK_NOT_START:
                case DownConstants.STATE_TASK_ABORT:
                    mList_Downloading.add(layout);
                    break;
                case DownConstants.STATE_TASK_FINISHED:
                    mList_Finished.add(layout);
                    break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void delAllConfirm() {
        // Targets only expanded groups: both expanded uses the "all" title, one expanded uses that
        // group's title with its row count, and both collapsed returns with no dialog. For example
        // group 0 expanded with 3 rows and group 1 collapsed formats the downloading title with 3.
        String title = null;
        if (groupState[0] && groupState[1]) {
            title = getString(R.string.downloadList_title_all);
        } else if (groupState[0] && (!groupState[1])) {
            title = getString(R.string.downloadList_title_downloading, mList_Downloading.size());
        } else if ((!groupState[0]) && groupState[1]) {
            title = getString(R.string.downloadList_title_finished, mList_Finished.size());
        } else {
            return;
        }

        final JKAlertDialog dialog = new JKAlertDialog(JKDownloadListActivity.this);
        dialog.showDialog();
        dialog.findView(R.layout.jk_reset_confirm);
        dialog.setTitle(getString(R.string.downloadList_delSpecificList, title));
        dialog.setBackground(R.color.transparent);

        // 设置回调
        dialog.setPositiveButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (groupState[0]) { // 正在下载列表有效
                    deleteDownloading();
                }

                if (groupState[1]) { // 下载完成列表有效
                    deleteDownloadFinish();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void deleteDownloading() {
        // Each task is deleted through its layout before the layouts leave the master list, so
        // later callbacks for those IDs find nothing; mDownloadItems is left as is until the next
        // reload.
        for (DownloadItemLayout downloadItemLayout : mList_Downloading) {
            downloadItemLayout.delTask();
        }
        mDownloadItemLayouts.removeAll(mList_Downloading);
        mList_Downloading.clear();
        adapter.notifyDataSetChanged();
    }

    private void deleteDownloadFinish() {
        // Same steps as deleteDownloading, applied to the finished group.
        for (DownloadItemLayout downloadItemLayout : mList_Finished) {
            downloadItemLayout.delTask();
        }
        mDownloadItemLayouts.removeAll(mList_Finished);
        mList_Finished.clear();
        adapter.notifyDataSetChanged();
    }

    public void onClick(View v) {
        // Dispatches by view ID: back closes the activity, clear opens the delete confirmation,
        // and any other ID is ignored.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;

            case R.id.btn_clear:
                delAllConfirm();
                break;
        }
    }

    public void delTask(DownloadItemLayout item) {
        // Removes the layout from the master list and from both group lists; removing from a list
        // that doesn't hold it does nothing, so the caller needn't know which group it was in. The
        // record leaves mDownloadItems by equality with item.getTask().
        item.delTask();
        mDownloadItemLayouts.remove(item);
        mList_Downloading.remove(item);
        mList_Finished.remove(item);
        mDownloadItems.remove(item.getTask());
        adapter.notifyDataSetChanged();
    }


    /**
     * 显示task详细信息
     *
     * @param item 要显示的任务
     */
    private void showTaskDetail(final DownloadItemLayout item) {
        // Shows file name, size and URL, with a positive button that copies the URL to the
        // clipboard.
        final JKAlertDialog dialog = new JKAlertDialog(JKDownloadListActivity.this);
        dialog.showDialog();
        dialog.findView(R.layout.jk_task_detail_confirm);
        dialog.setTitle(getString(R.string.task_detail));
        dialog.setBackground(R.color.transparent);

        TextView textView = (TextView) dialog.findViewById(R.id.tv_detail);
        DecimalFormat df = new DecimalFormat("0.00");
        // Size in MB: the shift divides the byte count by 1024 and drops the remainder, then the
        // result is divided by 1024f; for example 5,767,168 bytes >> 10 = 5632, and 5632 / 1024 =
        // 5.5, shown by the 0.00 pattern as 5.50.
        float totalMb = (item.getTask().getTotal() >> 10) / 1024f;
        final String url = item.getTaskURL();
        StringBuffer sb = new StringBuffer();

        sb.append(getString(R.string.file_name_))
                .append(item.getTaskFileName())
                .append("\n\n")
                .append(getString(R.string.file_size_))
                .append(df.format(totalMb))
                .append("Mb\n\n")
                .append(getString(R.string.down_url_))
                .append(url);

        textView.setText(sb);

        dialog.setPositiveButtonText(R.string.copy_down_url);
        dialog.setPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The content ClipboardManager is tried first; any Throwable falls back to the
                    // older text ClipboardManager, and the failure toast appears only if both
                    // attempts throw.
                    android.content.ClipboardManager cm = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setText(url);
                    Toast.makeText(JKDownloadListActivity.this, R.string.copied_down_url, Toast.LENGTH_SHORT).show();
                } catch (Throwable e) {
                    try {
                        android.text.ClipboardManager cm = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cm.setText(url);
                        Toast.makeText(JKDownloadListActivity.this, R.string.copied_down_url, Toast.LENGTH_SHORT).show();
                    } catch (Throwable e1) {
                        Toast.makeText(JKDownloadListActivity.this, R.string.copy_down_url_fail, Toast.LENGTH_SHORT).show();
                    }
                }

                // The dialog closes whether or not the copy worked.
                dialog.dismiss();
            }
        });
    }

    /*
     * 长按选中的Item
     */
    DownloadItemLayout mCurSelDownItemLayout;

    /*
     * 短按Item的回调
     */
    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            DownloadItem item = (DownloadItem) parent.getItemAtPosition(position);
            try {
                // Only a finished task whose file still exists in the download folder is opened;
                // any exception while resolving or launching the file is logged and ignored.
                File file = new File(IOOperation.getDownloadFolder(), item.getFileName());
                if (file.exists() && item.getState() == DownConstants.STATE_TASK_FINISHED) {

                    Intent intent = IOOperation.getOpenFileIntent(file);
                    startActivity(intent);
                }
            } catch (Exception e) {

                e.printStackTrace();
            }

        }
    };

    /*
     * 长按Item的回调
     */
    AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> v, View view, int pos, long id) {

            // Child rows are DownloadItemLayouts (see getChildView); the pressed one is kept in
            // mCurSelDownItemLayout for the menu callbacks. The method returns true in every case,
            // so the long press counts as handled.
            if (view instanceof DownloadItemLayout) {

                mCurSelDownItemLayout = (DownloadItemLayout) view;

                String delString = getString(R.string.downloadList_delTask);
                String redownString = getString(R.string.download_repeat);
                String taskDetailString = getString(R.string.task_detail);

                // Unfinished tasks get delete, re-download and details; finished ones also get
                // rename, and their choices go to mOnClickListenerFinished, where details moves
                // from index 2 to 3.
                switch (mCurSelDownItemLayout.getTask().getState()) {
                    case DownConstants.STATE_TASK_DOWNLADING:
                    case DownConstants.STATE_TASK_NOT_START:
                    case DownConstants.STATE_TASK_ABORT: {
                        String[] items = new String[]{
                                delString,
                                redownString,
                                taskDetailString
                        };

                        QuickMenuView quickMenuView = new QuickMenuView(JKDownloadListActivity.this, items, new QuickMenuView.OnQuickMenuItemClickListener() {
                            @Override
                            public void onQuickMenuItemClick(int which) {
                                switch (which) {
                                    case 0:
                                        delTask(mCurSelDownItemLayout);
                                        break;
                                    case 1:
                                        // Re-download: the task is deleted, a new download is
                                        // created from the URL and file name still held by the
                                        // removed layout, and the list is reloaded from the
                                        // service to show the new task.
                                        delTask(mCurSelDownItemLayout);
                                        DownloadMgr.getInstance().createDownload(mCurSelDownItemLayout.getTaskURL(), mCurSelDownItemLayout.getTaskFileName());
                                        initial_afterConServer();
                                        break;
                                    case 2:
                                        showTaskDetail(mCurSelDownItemLayout);
                                        break;
                                }
                            }
                        });

                        quickMenuView.show();
                    }
                    break;
                    case DownConstants.STATE_TASK_FINISHED: {
                        String renameString = getString(R.string.rename);
                        String[] items = new String[]{
                                delString,
                                redownString,
                                renameString,
                                taskDetailString
                        };
                        QuickMenuView quickMenuView = new QuickMenuView(JKDownloadListActivity.this, items, mOnClickListenerFinished);

                        quickMenuView.show();
                    }
                    break;
                    // Any other state shows no menu.
                    default:
                }

            }
            return true;
        }
    };

    /**
     * 已完成的点击事件
     */
    QuickMenuView.OnQuickMenuItemClickListener mOnClickListenerFinished = new QuickMenuView.OnQuickMenuItemClickListener() {

        @Override
        public void onQuickMenuItemClick(int which) {
            // Indexes follow the finished menu's items array: delete, re-download, rename,
            // details.
            switch (which) {
                case 0://删除任务
                    delTask(mCurSelDownItemLayout);
                    break;

                case 1://重新下载
                    delTask(mCurSelDownItemLayout);
                    DownloadMgr.getInstance().createDownload(mCurSelDownItemLayout.getTaskURL(), mCurSelDownItemLayout.getTaskFileName());
                    initial_afterConServer();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;

                case 2://重命名
                {
                    final JKAlertDialog dialog = new JKAlertDialog(JKDownloadListActivity.this);
                    dialog.showDialog();
                    dialog.findView(R.layout.jk_rename_confirm);
                    dialog.setTitle(getString(R.string.rename));
                    dialog.setBackground(R.color.transparent);

                    final EditText edit = (EditText) dialog.findViewById(R.id.edit_text);
                    final TextView textView = (TextView) dialog.findViewById(R.id.tv_ext_name);
                    String fullFileName = mCurSelDownItemLayout.getTaskFileName();
                    // The extension starts at the last dot; for example "report.final.pdf" gives
                    // index 12, so "report.final" goes in the edit box and ".pdf" in the fixed
                    // label.
                    int extIndex = fullFileName.lastIndexOf(".");
                    final String extName;
                    String nameWithoutExt;
                    // A name with no dot (lastIndexOf gives -1) keeps the whole name editable with
                    // an empty extension.
                    if (extIndex >= 0 && extIndex <= fullFileName.length()) {
                        nameWithoutExt = fullFileName.substring(0, extIndex);
                        extName = fullFileName.substring(extIndex);
                    } else {
                        nameWithoutExt = fullFileName;
                        extName = "";
                    }

                    edit.setText(nameWithoutExt);
                    textView.setText(extName);
                    // 设置回调
                    dialog.setPositiveButtonClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // An empty name only shows a toast; the dialog closes either way.
                            if (edit.getText() != null && edit.getText().length() != 0) {
                                // The extension label is appended unchanged, so only the part
                                // before it is editable; typing "summary" next to ".pdf" gives
                                // "summary.pdf".
                                String suggestedName = edit.getText().toString() + textView.getText();
                                DownloadItem item = mCurSelDownItemLayout.getTask();
                                // The file is looked up in the item's sub-folder, and the item's
                                // stored name is updated to the new one.
                                File folder = IOOperation.getDownloadFolder(item.getSubFolder());
                                new File(folder, item.getFileName()).renameTo(new File(folder, suggestedName));
                                item.setFileName(suggestedName);
                                // The file is renamed in its folder, the new name is written to the
                                // database and then the list is reloaded, so the row shows
                                // whatever the service reports.
                                JKDatabase.getInstance().modifyDownload(item);
                                initial_afterConServer();
                            } else {
                                Toast.makeText(JKDownloadListActivity.this, getString(R.string.input_file_name), Toast.LENGTH_SHORT).show();
                            }

                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
                break;

                case 3://查看详情
                    showTaskDetail(mCurSelDownItemLayout);
                    break;
            }
        }
    };



    // ------------------------------------------------------------------
    // 适配器
    // ------------------------------------------------------------------
    class ExpandableDownloadListAdapter extends BaseExpandableListAdapter {

        /**
         * Two header views built once and returned by every getGroup and getGroupView call; index
         * 0 is the unfinished group, index 1 the finished group.
         */
        View[] groupView = new View[2];

        public ExpandableDownloadListAdapter() {
            // The group lists are still empty when this runs, so both titles start with a count of
            // 0 until notifyDataSetChanged rewrites them; both arrows start as b_open, the
            // collapsed icon.
            groupView[0] = View.inflate(JKDownloadListActivity.this, R.layout.jk_download_group, null);
            groupView[1] = View.inflate(JKDownloadListActivity.this, R.layout.jk_download_group, null);
            ((TextView) groupView[0].findViewById(R.id.text)).setText(getString(R.string.downloadList_title_downloading, getChildrenCount(0)));
            ((ImageView) groupView[0].findViewById(R.id.iv_icon)).setImageResource(R.drawable.i_downloading);
            ((ImageView) groupView[0].findViewById(R.id.iv_arr)).setImageResource(R.drawable.b_open);
            ((TextView) groupView[1].findViewById(R.id.text)).setText(getString(R.string.downloadList_title_finished, getChildrenCount(1)));
            ((ImageView) groupView[1].findViewById(R.id.iv_icon)).setImageResource(R.drawable.i_downloaded);
            ((ImageView) groupView[1].findViewById(R.id.iv_arr)).setImageResource(R.drawable.b_open);
        }

        @Override
        public void notifyDataSetChanged() {
            // Besides notifying observers, rewrites both header titles with the current counts,
            // which is how the counts stay current after deletes and regroups.
            super.notifyDataSetChanged();
            ((TextView) groupView[0].findViewById(R.id.text)).setText(getString(R.string.downloadList_title_downloading, getChildrenCount(0)));
            ((TextView) groupView[1].findViewById(R.id.text)).setText(getString(R.string.downloadList_title_finished, getChildrenCount(1)));
        }

        @Override
        public int getGroupCount() {
            // Always two groups, even when both are empty.
            return 2;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Unknown group positions give 0.
            int i = 0;
            switch (groupPosition) {
                case 0:
                    i = mList_Downloading.size();
                    break;
                case 1:
                    i = mList_Finished.size();
                    break;
            }
            return i;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupView[groupPosition];
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            List childList = null;
            switch (groupPosition) {
                case 0:
                    childList = mList_Downloading;
                    break;
                case 1:
                    childList = mList_Finished;
                    break;
            }
            return childList;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Every group and child ID is 0, and hasStableIds reports false to match.
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            // Ignores convertView and returns the cached header, so the title and arrow set
            // elsewhere show as they are.
            return groupView[groupPosition];
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Returns the DownloadItemLayout itself instead of recycling convertView, so updates
            // that callbacks make to a layout show directly in its row.
            return (groupPosition == 0) ? mList_Downloading.get(childPosition) : mList_Finished.get(childPosition);
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // true lets child rows receive the click and long-press listeners set in onCreate.
            return true;
        }

        public void setGroupCollapseOrExpand(int position, boolean collapse) {
            // collapse true shows b_open, the icon used for collapsed groups; false shows b_close.
            if (collapse) {
                ((ImageView) groupView[position].findViewById(R.id.iv_arr)).setImageResource(R.drawable.b_open);
            } else {
                ((ImageView) groupView[position].findViewById(R.id.iv_arr)).setImageResource(R.drawable.b_close);
            }
        }

    }


}
