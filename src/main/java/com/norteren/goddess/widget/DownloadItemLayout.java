/*
 * Shows one download task as a list row and turns taps on its button into calls on the download
 * service. setValue must run first: it stores the DownloadItem and the service, then fills in the
 * title, icon, progress and state. Other threads report changes through setState and setProgress,
 * which only post messages; the handler then runs _setState and _setProgress on the thread whose
 * looper it was created with. Those two write the values back into the DownloadItem as well as the
 * views. mCurViewState, set only by _setState, decides the button label and what a tap does.
 */
package com.norteren.goddess.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norteren.goddess.JKBrowserApplication;
import com.norteren.goddess.JKDownloadListActivity;
import com.norteren.goddess.R;
import com.norteren.goddess.database.JKDatabase;
import com.norteren.goddess.download.DownConstants;
import com.norteren.goddess.download.DownloadItem;
import com.norteren.goddess.download.IDownloadService;
import com.norteren.goddess.download.IOOperation;

import java.io.File;
import java.text.DecimalFormat;

public class DownloadItemLayout extends LinearLayout {

	/**
	 * Message codes: MSG_SET_STATE carries the state in arg1, and MSG_SET_PROGRESS carries the
	 * percentage in arg1 and the total in arg2.
	 */
	private final static int MSG_SET_STATE = 1;
	private final static int MSG_SET_PROGRESS = 2;
	
	JKDatabase mJkDatabase;	
	
    IDownloadService mDownServer;

    DownloadItem mDownloadItem;
	/**
	 * Last state applied by _setState; onClick and setProgress read it.
	 */
	int mCurViewState;
	
	Context mContext;
	JKDownloadListActivity mListActivity;
	
	ProgressBar mProgressBar;
	ProgressBar mProgressBar2;
	ImageView mImageView_FileType;
	Button mImageButton_Operation;
	TextView mTextView_Title;
	TextView mTextView_Title2;
	TextView mTextView_Progress;
	
	//用于线程和ui更新，避免线程更新ui，回抛出异常
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_SET_STATE:
				// The state message carries no total, so the item's stored total is used at
				// handling time.
				_setState(msg.arg1, getTask().getTotal());
			    break;
			case MSG_SET_PROGRESS:
				_setProgress(msg.arg1, msg.arg2);
				break;
			}		
		};
	};
	
	public DownloadItemLayout(Context context) {
		super(context);
		mContext = context;
				
		// Inflating with attach set to true makes the row's children part of this view, so
		// initial_IDs must run after this line to find them.
		LayoutInflater.from(context).inflate(R.layout.jk_download_item, this, true);
		initial_IDs();

		mImageButton_Operation.setOnClickListener(mOnClickListener_Operation);
	}
	
	private void initial_IDs() {
		mProgressBar = (ProgressBar)findViewById(R.id.progressBar_downloadItem);
		mProgressBar2 = (ProgressBar)findViewById(R.id.progressBar_downloadItem2);
		mImageView_FileType = (ImageView)findViewById(R.id.imageView_downloadItem_type);
		mImageButton_Operation = (Button)findViewById(R.id.imageButton_downloadItem_operation);
		mTextView_Title = (TextView)findViewById(R.id.textView_downloadItem_title);
		mTextView_Title2 = (TextView)findViewById(R.id.textView_downloadItem_title2);
		mTextView_Progress = (TextView)findViewById(R.id.textView_downloadItem_progress);	
		mJkDatabase = JKBrowserApplication.getApplication().getJKDatabase();
	}
	
	public void setValue(DownloadItem item, IDownloadService downserver) {
		mDownloadItem = item;
		this.mDownServer = downserver;
		
		// Falls back to the URL while no file name is known.
		if (item.getFileName() == null) {
			mTextView_Title.setText(item.getUrl());
		} else {
			mTextView_Title.setText(item.getFileName());
		}
		setType();
		
		// Progress is applied before state so that the FINISHED branch of _setState can override
		// the progress text with the total size alone.
		_setProgress(item.getProgress(), item.getTotal());
		_setState(item.getState(), item.getTotal());
	}
	private void setType(){
		// The icon only tells finished tasks from all others.
		if(mDownloadItem.getState() == DownConstants.STATE_TASK_FINISHED){
			mImageView_FileType.setImageResource(R.drawable.file_downloaded);
		}else{
			mImageView_FileType.setImageResource(R.drawable.file_downloading);
		}
	}
	private void setTypeImg(){
		String type = IOOperation.getMIMEType(mDownloadItem.getFileName());
		if(type == "application/vnd.android.package-archive"){
			mImageView_FileType.setImageResource(R.drawable.file_type_app);
		}else if(type == "audio/*"){
			mImageView_FileType.setImageResource(R.drawable.file_type_audio);
		}else if(type == "image/*"){
			mImageView_FileType.setImageResource(R.drawable.file_type_image);
		}else if(type == "*/*"){
			mImageView_FileType.setImageResource(R.drawable.file_type_unkown);
		}else if(type == "video/*"){
			mImageView_FileType.setImageResource(R.drawable.file_type_video);
		}
	}
	
	/**
	 * Also writes the state into the item, so getTask reflects what the row shows.
	 */
	private void _setState(int state, int total) {
		mCurViewState = state;
		mDownloadItem.setState(state);
		switch (state) {
		case DownConstants.STATE_TASK_DOWNLADING:
			mImageButton_Operation.setText(R.string.proceed_pause);
			// The first bar shows while running, the second while paused or failed, and neither
			// once finished.
			mProgressBar.setVisibility(View.VISIBLE);
			mProgressBar2.setVisibility(View.GONE);
		    break;
		case DownConstants.STATE_TASK_NOT_START:
			mImageButton_Operation.setText(R.string.proceed_continue);
			mProgressBar.setVisibility(View.GONE);
			mProgressBar2.setVisibility(View.VISIBLE);
			break;
		case DownConstants.STATE_TASK_FINISHED:
			// APK files get an install label and all other types get open; a tap in this state
			// builds the same open-file intent for both.
			if("application/vnd.android.package-archive".equals(IOOperation.getMIMEType(getTask().getFileName()))) {
				mImageButton_Operation.setText(R.string.install);
			} else {
				mImageButton_Operation.setText(R.string.webview_MenuOpen);
			}
			// Passing 100 makes _setProgress show only the total size.
			_setProgress(100, total);
			mProgressBar.setVisibility(View.GONE);
			mProgressBar2.setVisibility(View.GONE);
			setType();
			break;
		case DownConstants.STATE_TASK_ABORT:
			mImageButton_Operation.setVisibility(View.VISIBLE);
			mImageButton_Operation.setText(R.string.proceed_continue);			
			mProgressBar.setVisibility(View.GONE);
			mProgressBar2.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	public synchronized void setState(int state) {
		// Only queues the change; mCurViewState keeps its old value until the handler processes
		// the message.
		Message msg = new Message();
		msg.what = MSG_SET_STATE;
		msg.arg1 = state;
		mHandler.sendMessage(msg);
	}
	
	public int getState() {
		return mCurViewState;
	}
	
	/**
	 * pro is a percentage from 0 to 100, and total is converted to megabytes.
	 */
	private void _setProgress(int pro, int total) {
		mProgressBar.setProgress(pro);
		mProgressBar2.setProgress(pro);
		mDownloadItem.setProgress(pro);
		mDownloadItem.setTotal(total);
		DecimalFormat df = new DecimalFormat("0.00");
		// Dropping 10 bits and dividing by 1024 divides by 1,048,576; e.g. total 5,242,880 gives
		// 5120 and then 5.00, and with pro 40 downMb is 2.00, both formatted with two decimals.
		float totalMb = (((float)(total>>10))/1024);
		// At 100 or more, only the total followed by "Mb" is shown.
		if (pro < 100) {
			float downMb = (((float)pro)*totalMb)/100;
			mTextView_Progress.setText(getContext().getString(R.string.download_proccess, df.format(downMb), df.format(totalMb)));
		} else {
			mTextView_Progress.setText(df.format(totalMb) + "Mb");
		}
	}
	
	public void setProgress(int pro, int total) {
		Message msg = new Message();
		msg.what = MSG_SET_PROGRESS;
		msg.arg1 = pro;
		msg.arg2 = total;
		mHandler.sendMessage(msg);
		// mCurViewState is read before the queued messages run, so several calls made before the
		// handler catches up each queue a state message; each state message is queued after its
		// progress message.
		if (mCurViewState != DownConstants.STATE_TASK_DOWNLADING) {
			setState(DownConstants.STATE_TASK_DOWNLADING);
		}
	}
	
	public int getTaskID() {
		return mDownloadItem.getId();
	}
	
	public String getTaskURL() {
		return mDownloadItem.getUrl();
	}
	
	public String getTaskFileName() {
		return mDownloadItem.getFileName();
	}
	
	/**
	 * Passes the item id to the service; a RemoteException is printed and swallowed, and the row
	 * is left unchanged.
	 */
	public void taskStart() {
		try {
			mDownServer.startTask(mDownloadItem.getId());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
	}
	
	public void taskAbort() {
		try {
			mDownServer.abortTask(mDownloadItem.getId());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
	}
	
	public void delTask() {
		try {
			mDownServer.delTask(mDownloadItem.getId());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public DownloadItem getTask(){
		return mDownloadItem;
	}

	View.OnClickListener mOnClickListener_Operation = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// None of these branches changes mCurViewState; the row changes only when setState or
			// setValue later reports the service's new state.
			switch (mCurViewState) {
			case DownConstants.STATE_TASK_DOWNLADING://下载中，点击后可以暂停
				taskAbort();
				break;
			case DownConstants.STATE_TASK_NOT_START://暂停中，点击后可以开始下载
				taskStart();
				break;
			case DownConstants.STATE_TASK_FINISHED://下载完成，点击后可以安装或浏览
		    	// The file is looked up by name inside the download folder for the item's
		    	// subfolder.
		    	Intent intent = IOOperation.getOpenFileIntent(new File(IOOperation.getDownloadFolder(mDownloadItem.getSubFolder()), mDownloadItem.getFileName()));
		    	try {
		    		// Any exception, such as no app handling the intent, is printed and ignored.
		    		getContext().startActivity(intent);
		    	} catch (Exception e) {
		    		e.printStackTrace();
		    	}
		    	
				break;
			// Falls through to default, which does nothing more.
			case DownConstants.STATE_TASK_ABORT://下载失败，点击后可以再次下载
				taskStart();
			default:
				break;
			}
		}
	};

	public void reloadFileName(){
		// Reads the stored record by task id and updates only the item, not the title text.
		String newFile = JKDatabase.getInstance().getDownloadInfo(mDownloadItem.getId()).getFileName();
		mDownloadItem.setFileName(newFile);
	}
	
}
