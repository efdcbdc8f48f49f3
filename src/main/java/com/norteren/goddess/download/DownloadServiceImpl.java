/*
 * Implements the download service's binder interface over an in-memory list of DownloadItem_Server
 * wrappers that mirrors the downloads stored in JKDatabase. Clients create, start, abort and
 * delete tasks by id; create and delete update both the list and the database. A cap read from
 * settings limits how many items may be downloading at once. A handler starts the next waiting
 * item whenever it gets a finish, abort or fail message. A create for a URL already in the list is
 * parked in two fields and handed to the client to confirm, and onUserAnwsered replaces the old
 * task if the user agrees.
 */
package com.norteren.goddess.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.widget.Toast;

import com.norteren.goddess.R;
import com.norteren.goddess.database.JKDatabase;
import com.norteren.mobile.browser.controller.JKControllers;

import java.util.ArrayList;
import java.util.List;

public class DownloadServiceImpl extends IDownloadService.Stub {

	/**
	 * Holds every known task in insertion order: those loaded from the database first, then the
	 * ones added by createTask; lookups and the downloading count scan it linearly.
	 */
	private List<DownloadItem_Server> mAllDownloadItems;//控制Item集合
	private Context mContext;
	private RemoteCallbackList<IDownServiceCallback> mCallbackList;//服务端回调信息
	//以下三个变量是为了在确认是否重新下载的时候使用
	private DownloadParam mDownloadParam_curHandle;//客户端传递过来的最新下载指令
	/**
	 * Only one pending confirmation is kept, so a second duplicate create before the user answers
	 * overwrites the saved parameters and item of the first.
	 */
	private DownloadItem_Server mDownloadItem_Server_curHandle;//当前正在被确认重下的downloadItem
	private ClientsSender mClientsSender;//跟Clients的Sender
	/**
	 * Static, so constructing another instance replaces the handler that any reader of this field
	 * sees.
	 */
	public static Handler mHandler_fromThreads;//接收子线程传递过来的Message进行UI线程的处理
	private JKDatabase jKDatabase;

	/************************************************************
	 * Public Methods
	 ************************************************************/
	public DownloadServiceImpl(Context context,
			RemoteCallbackList<IDownServiceCallback> callbackList,
			JKDatabase db, ClientsSender sender) {
		mContext = context;
		mCallbackList = callbackList;
		jKDatabase = db;
		mClientsSender = sender;
		// Runs before the handler is set up, so the list exists before any message can be handled.
		loadAllDownloads();

		// The no-argument Handler binds to the Looper of the constructing thread, which is the
		// main thread when built from the service's onCreate; that lets the fail case show a
		// Toast.
		mHandler_fromThreads = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				// Each of these three outcomes ends a download, so each starts at most one waiting
				// task; only a failure also tells the user, with the item's URL in a long Toast.
				switch (msg.what) {
				// 开始下一项任务
				case DownloadItem_Server.MSG_DOWNLOAD_FINISH:
					startNextTask();
					break;// case end
				// 开始下一项任务
				case DownloadItem_Server.MSG_DOWNLOAD_ABORT:
					startNextTask();
					break;// case end
				// 下载失败
				case DownloadItem_Server.MSG_DOWNLOAD_FAIL:
					DownloadItem item = ((DownloadItem_Server) msg.obj)
							.getItem();
					String resultTitle = mContext.getString(
							R.string.downloadService_MSG_downFailed,
							item.getUrl());
					Toast.makeText(mContext, resultTitle, Toast.LENGTH_LONG)
							.show();
					startNextTask();
					break;// case end
				default:
					break;
				}
				super.handleMessage(msg);

			}
		};
	}

	// 取得允许的最大下载数
	private int getMax() {
		// A setting of 0, or any error while reading it, means no limit; a stored 3 caps active
		// downloads at 3, while 0 becomes Integer.MAX_VALUE.
		int ret = Integer.MAX_VALUE;
		try {
			ret = JKControllers.getSettingController().getDefaultPreference()
					.getMaxDownload();
			if (ret == 0)
				ret = Integer.MAX_VALUE;
		} catch (Exception e) {
			// 读取设置失败时不限制下载数
		}
		return ret;
	}

	//创建下载任务
	@Override
	public int createTask(DownloadParam param) throws RemoteException {
		int result = 0;
		//首先判断参数列表中是否已经存在该项了
		for (DownloadItem_Server item_server : mAllDownloadItems) {
			// Duplicates are found by exact, case-sensitive URL string match, so the same address
			// with a different query string counts as a new task.
			if (item_server.getItem().getUrl().equals(param.url)) {
				//如果此项已经存在则将此处理方式交由客户端
				//通过信息弹窗让用户确认是否真正要重新下载  结果确认后由onUserAnwsered()接口返回
				//需要保存的有两个 一个是新新建的下载item的参数列表
				//一个是当前正在重复的downloadServer_Server
				mDownloadParam_curHandle = param;
				mDownloadItem_Server_curHandle = item_server;
				try {
					mClientsSender
							.askUserIfRestart(item_server.getItem().getUrl());
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				// The client gets 0 rather than an id here; the real outcome comes later through
				// onUserAnwsered.
				return result;// 已存在相同下载时返回0
			}
		}
		//如果参数表中没有重复任务则创建一个新任务
		DownloadItem_Server item = new DownloadItem_Server(mContext, param);
		item.getItem().setFileName(param.suggestName);//存储文件名
		// The item is written to the database before its id is read below.
		jKDatabase.insertDownload(item.getItem());
		mAllDownloadItems.add(item);
		// At the cap the request is queued, not rejected: with a cap of 2 and 2 items downloading,
		// the new item stays not started until startNextTask picks it.
		if (this.getDownloadingCount() >= getMax())
			param.startImmediately = 0;
		//是否立即下载
		if (param.startImmediately == 1)
			item.startDownload();//是则开始下载
		result = item.getItem().getId();
		return result;
	}

	//开启一项任务并返回任务的状态
	@Override
	public int startTask(int id) throws RemoteException {
		// Kill the oldest downloading task if the downloading task has come to
		// it's maximum.
		//当前下载数量是否已超过最大
		if (this.getDownloadingCount() >= getMax()) {
			// Frees a slot by aborting the first downloading item in list order, the earliest
			// added among them, before starting the requested one.
			DownloadItem_Server cur = findFirstDownloadItem();
			if (cur != null)
				cur.abortDownload();
		}
		//调整到对应的任务下载
		DownloadItem_Server item_Server = findDownloadItem(id);
		if (item_Server == null)
			return -1;
		else {
			item_Server.startDownload();
			return item_Server.getItem().getId();
		}

	}

	//删除一项下载任务
	@Override
	public int delTask(int id) throws RemoteException {
		return delTask(id, false);
	}

	// 客户端删除一项下载任务
	@Override
	public int delTaskAndFile(int id) throws RemoteException {
		return delTask(id, true);
	}

	@Override
	public int abortTask(int id) throws RemoteException {
		DownloadItem_Server item = findDownloadItem(id);
		if (item == null)
			return -1;
		else {
			item.abortDownload();
			return 0;
		}
	}

	//取得所有下载Item的集合
	@Override
	public List<DownloadItem> getAllItems() throws RemoteException {
		return jKDatabase.getAllDownloads();
	}

	//注册callback
	@Override
	public void registerCallback(IDownServiceCallback cb) {
		if (cb != null)
			mCallbackList.register(cb);
	}

	// 取消登记
	@Override
	public void unregisterCallback(IDownServiceCallback cb) {
		if (cb != null)
			mCallbackList.unregister(cb);
	}

	//取得跟下载项有关的信息 例如状态
	@Override
	public int getTaskState(int id) throws RemoteException { // 取得有关某个下载在属性信息
		DownloadItem_Server server = findDownloadItem(id);
		DownloadItem ret = server != null ? server.getItem() : null;
		// An unknown id reports state 0.
		return ret != null ? ret.getState() : 0;
	}

	/************************************************************
	 * Private Methods
	 ************************************************************/
	//根据id寻找对应的DownloadItem_Server;若没找到返回null
	private DownloadItem_Server findDownloadItem(int id) {

		for (DownloadItem_Server item : mAllDownloadItems) {
			if (item.getItem().getId() == id) {
				return item;
			}
		}
		return null;
	}

	//找到第一个为正在下载的Item 若找不到返回NULL
	private DownloadItem_Server findFirstDownloadItem() {
		if (mAllDownloadItems != null && mAllDownloadItems.size() > 0) {
			int size = mAllDownloadItems.size();
			for (int i = 0; i < size; i++) {
				DownloadItem_Server _item = mAllDownloadItems.get(i);
				// 状态0表示正在下载
				if (_item.getItem().getState() == DownConstants.STATE_TASK_DOWNLADING) {
					return _item;
				}
			}
		}
		return null;
	}

	// 删除某一项下载 同时删除其文件 如果需要的话
	// 返回0删除成功  -1删除失败
	//id表示客户端的DownItem的id

	int delTask(int id, boolean isdelFile) {
		// Returns 0 if the id was found and -1 otherwise; a running download is aborted before the
		// item leaves the list and the database, and the file goes only when isdelFile is set,
		// with delFile's result ignored.
		DownloadItem_Server item = findDownloadItem(id);
		if (item != null) {
			if (item.getItem().getState() == DownConstants.STATE_TASK_DOWNLADING) {
				item.abortDownload();
			}
			mAllDownloadItems.remove(item);
			jKDatabase.delDownload(id);
			if (isdelFile)
				IOOperation.delFile(item.getItem().getSubFolder(), item
						.getItem().getFileName());
			return 0;
		} else
			return -1;
	}

	//找出内部的下载进程数量
	private int getDownloadingCount() {
		int cnt = 0;
		for (DownloadItem_Server item : mAllDownloadItems) {
			if (item.getItem().getState() == DownConstants.STATE_TASK_DOWNLADING)
				++cnt;
		}
		return cnt;
	}

	//调用下一项下载
	private void startNextTask() {
		// Starts only the first not-started item in list order, so each finish, abort or fail
		// message advances the queue by one task.
		for (DownloadItem_Server item : mAllDownloadItems) {
			// 状态1表示等待下载
			if (item.getItem().getState() == DownConstants.STATE_TASK_NOT_START) {
				item.startDownload();
				return;
			}
		}
	}

	//载入全部下载
	private void loadAllDownloads() {
		mAllDownloadItems = new ArrayList<DownloadItem_Server>();
		List<DownloadItem> downloads = jKDatabase.getAllDownloads();
		for (DownloadItem item : downloads) {
			DownloadItem_Server server = new DownloadItem_Server(mContext, item);
			mAllDownloadItems.add(server);
		}
	}

	@Override
	public void onUserAnwsered(boolean restart) throws RemoteException {
		// Declining does nothing and keeps the saved fields; agreeing deletes the old task and its
		// file first, so createTask no longer finds that item and builds a fresh task from the
		// saved parameters.
		if (restart) {
			// 如果要重新下载
			delTask(mDownloadItem_Server_curHandle.getItem().getId(), true);
			createTask(mDownloadParam_curHandle);

		}
	}

}
