/*
 * Starts and binds the download service, creates and deletes tasks through its binder interface,
 * and passes the service's callbacks on to UI-side handlers and listeners. init must run first
 * with a Context so that getInstance can build the single instance, whose constructor calls
 * connService to start and bind the service and to create the dispatching Handler. The binder
 * callbacks turn finished and failed tasks into Messages that carry the task row read from
 * JKDatabase. sendMsg queues a copy for each registered Handler and the original for
 * mHandlerListener, which calls every DownloadListener on the thread that created it.
 */
package com.norteren.goddess.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;

import com.norteren.goddess.database.JKDatabase;
import com.norteren.goddess.manager.NetworkConnMgr;
import com.norteren.goddess.utils.JKUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadMgr
{
	/**
	 * Returned by createDownload and delDownload when the service call throws RemoteException.
	 */
	public static final int RET_SERVER_FAILED = -10;

	private static DownloadMgr mInstance;
	private static Context context;

	/**
	 * Binds only when init has already stored a context; otherwise the instance has neither a
	 * binding nor a dispatching Handler.
	 */
	private DownloadMgr()
	{
		if(context != null)
			connService();
	}

	/**
	 * The context is stored before getInstance so that the constructor can bind with it; a later
	 * init replaces the static context but does not rebuild an existing instance.
	 */
	public static void init(Context context)
	{
		DownloadMgr.context = context;
		getInstance();
	}

	/**
	 * Any exception from unbinding, for example when the connection was never bound, is swallowed.
	 */
	public static void destroy()
	{
		try
		{
			context.unbindService(getInstance().serviceConnection);
		} catch (Exception e)
		{
		}

	}

	/**
	 * Dispatches download service events to the registered listeners
	 */
	private Handler mHandlerListener;
	IDownloadService mDownService;
	/**
	 * A disconnect calls connService again, which rebinds and also replaces mHandlerListener with
	 * a new Handler.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection()
	{

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			connService();
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{

			// Registering the callback is what lets refreshState and taskFailed reach this object;
			// until it is done, listeners get no events.
			mDownService = IDownloadService.Stub.asInterface(service);
			try
			{
				mDownService.registerCallback(mDownServiceCallback);
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}
	};

	/**
	 * These methods run on binder threads; the synchronized ones lock on this stub, so they never
	 * run at the same time as each other.
	 */
	private IDownServiceCallback.Stub mDownServiceCallback = new IDownServiceCallback.Stub()
	{

		@Override
		public synchronized void refreshProgress(int id,int completed, int totalSize)
			throws RemoteException
		{}

		@Override
		public synchronized void refreshState(int id,int state) throws RemoteException
		{
			Message msg = new Message();
			// Only a finished download reaches listeners, with the id in arg1 and the stored row in
			// obj; refreshProgress sends nothing.
			switch (state)
			{	
			case DownloadItem_Server.MSG_DOWNLOAD_FINISH:
				msg.what = DownConstants.MSG_DOWNLOAD_FINISHED;
				msg.arg1= id;
				DownloadItem item = JKDatabase.getInstance().getDownloadInfo(id);
				msg.obj= item;
				sendMsg(msg);
				break;

			default:
				break;
			}
		}

		// Every failure is sent on, with the id in arg1 and the stored row in obj; the service's
		// msg code is not put into the Message.
		@Override
		public synchronized void taskFailed(int id,int msg) throws RemoteException
		{
			Message ms = new Message();
			ms.what = DownConstants.MSG_DOWNLOAD_FAILED;
			ms.arg1 = id;
			DownloadItem item = JKDatabase.getInstance().getDownloadInfo(id);
			ms.obj = item;
			sendMsg(ms);
		}

		// The url and the confirm action travel to UserAnwseredActivity through its static fields;
		// the flag is needed because the stored context may not be an Activity.
		@Override
		public void askUserIfRestart(String url) throws RemoteException
		{
			UserAnwseredActivity.url = url;
			UserAnwseredActivity.onClickListener_Confirm = new View.OnClickListener()
			{

				@Override
				public void onClick(View view)
				{
					try
					{
						mDownService.onUserAnwsered(true);
					} catch (RemoteException e)
					{
						e.printStackTrace();
					}
				}
			};
			Intent intent = new Intent(context, UserAnwseredActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}

	};

	
	/**
	 * startService before bindService keeps the service running after it is unbound; the Handler
	 * made afterwards attaches to the calling thread's Looper, so this must run on a thread that
	 * has one.
	 */
	private void connService()
	{
		Intent intent = new Intent(context, JKDownloadService.class);
		context.startService(intent);
		context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

		initial_beforeConServer();
	}

	private void initial_beforeConServer()
	{
		mHandlerListener = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				case DownConstants.MSG_DOWNLOAD_FINISHED:
					for (DownloadListener dListener : mOuterListeners)
					{
						if (dListener != null)
							dListener.onTaskFinished(msg.arg1,(DownloadItem) msg.obj);
					}
					break;
				case DownConstants.MSG_DOWNLOAD_FAILED:
					for (DownloadListener dListener : mOuterListeners)
					{
						if (dListener != null)
							dListener.onTaskFailed(msg.arg1,(DownloadItem) msg.obj);
					}
					break;

				default:
					break;
				}

				super.handleMessage(msg);
			}

		};
	}

	/**
	 * A Message may be queued only once, so each extra handler gets its own copy and the original
	 * goes to mHandlerListener last.
	 */
	private void sendMsg(Message msg)
	{
		for (Handler handler : mHandlers)
		{
			// a Message may only be queued once, so each handler gets a copy
			if (handler != null)
				handler.sendMessage(Message.obtain(msg));
		}
		mHandlerListener.sendMessage(msg);
	}

	// Added and removed on the UI thread while sendMsg walks it on a binder thread.
	private List<Handler> mHandlers = new CopyOnWriteArrayList<Handler>();

	/**
	 * A plain list that is read in handleMessage on the Handler's thread.
	 */
	private List<DownloadListener> mOuterListeners = new ArrayList<DownloadListener>();

	public void addDownloadEventHandler(Handler handler)
	{
		mHandlers.add(handler);
	}

	public void removeDownloadEventHandler(Handler handler)
	{
		mHandlers.remove(handler);
	}

	public void addDownloadEventListener(DownloadListener listener)
	{
		if (mOuterListeners != null)
			mOuterListeners.add(listener);
	}

	public void removeDownloadEventListener(DownloadListener listener)
	{
		if (mOuterListeners != null)
			mOuterListeners.remove(listener);
	}

	/**
	 * 建立下载任务,用下载链接来生成下载的文件名,默认自动开始下载
	 * @param url 下载的url地址.
	 * @return 返回下载任务的id.
	 */
	public int createDownload(String url)
	{
		return createDownload(url,null,null,false,true,true);
	}
	
	/**
	 * 建立下载任务,用参数指定下载的文件名，默认自动开始下载
	 * @param url 下载的url地址.
	 * @param suggestName 特定的下载的文件名.
	 * @return 返回下载任务的id , 记得保持这个id.
	 */
	public int createDownload(String url, String suggestName)
	{
		return createDownload(url,suggestName,null,false,true,true);
	}
	
	/**
	 * 建立下载任务,用参数指定下载的文件名,默认自动开始下载
	 * @param url 下载的url地址.
	 * @param suggestName 特定的下载的文件名.
	 * @param subFolder 文件放置的子目录名
	 * @param overwriteIfFileExist 当有文件名重复时,选择覆盖老文件，或采用新名字。
	 * @param startImmediately 是否自动开始下载, 设置为否时需要手动开始下载.
	 * @param autoOpen 当下载完成时是否尝试打开
	 * @return 返回下载任务的id , 记得保持这个id.
	 */
	public int createDownload(String url, String suggestName,String subFolder,boolean overwriteIfFileExist,boolean startImmediately, boolean autoOpen)
	{
		// Analytics records one event per task plus the text after the url's last dot; for a url
		// with no dot, lastIndexOf gives -1, the substring starts at 0, and the whole url is sent.
		MobclickAgent.onEvent(context, "download_tasknum");
		MobclickAgent.onEvent(context, "download_fileform", url.substring(url.lastIndexOf(".") + 1));
		
		// When the network manager forbids downloading, the task is created paused, whatever the
		// caller asked for.
		if (!NetworkConnMgr.getInstance().canDownload())
			startImmediately = false;

		// Example: if suggestName is "report" and getDefaultFileName returns "a.PDF", the postfix
		// ".pdf" is lowercased and appended, giving "report.pdf".
		if (suggestName != null)
		{
			// 没有给定后缀
			if (!JKUtils.hasFilePostFix(suggestName))
			{
				String defaultFileName = JKUtils.getDefaultFileName(url);
				// URL推测出后缀
				if (JKUtils.hasFilePostFix(defaultFileName))
				{
					String filePostFix = "."
							+ defaultFileName.substring(
									defaultFileName.lastIndexOf(".") + 1)
									.toLowerCase();
					suggestName = suggestName + filePostFix;
				}
				// 猜不出，使用原名字，后缀都没有
			}
			// 给定后缀保留原名
		}

		DownloadParam param = new DownloadParam(url,suggestName,subFolder,overwriteIfFileExist,startImmediately,autoOpen);
		
		// ret stays RET_SERVER_FAILED on RemoteException; if mDownService is still null, the
		// service is bound again and the exception is rethrown to the caller.
		int ret = RET_SERVER_FAILED;
		try
		{
			ret = mDownService.createTask(param);
		} catch (RemoteException e)
		{
			e.printStackTrace();
		} catch (NullPointerException e)
		{
			connService();
			throw e;
		}

		return ret;
	}

	/**
	 * Reads straight from the local database rather than asking the service.
	 */
	public DownloadItem getDownloadInfo(int id)
	{
		return  JKDatabase.getInstance().getDownloadInfo(id);
	}
	
	/**
	 * delFile chooses between removing only the task and removing the task together with its file.
	 */
	public int delDownload(int id, boolean delFile)
	{
		int ret = RET_SERVER_FAILED;
		try
		{
			if (delFile)
				ret = mDownService.delTaskAndFile(id);
			else
				ret = mDownService.delTask(id);
		} catch (RemoteException e)
		{
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Lazily creates the single instance without synchronization.
	 */
	public static DownloadMgr getInstance()
	{
		if (mInstance == null)
			mInstance = new DownloadMgr();
		return mInstance;
	}
}
