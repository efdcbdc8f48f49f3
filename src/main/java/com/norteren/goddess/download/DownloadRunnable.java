/*
 * Runs one download for its DownloadItem_Server parent on the thread that executes it. It opens an
 * HTTP connection to the item's url, asks for the bytes after those already recorded, picks a file
 * name that doesn't clash for a new task, and streams the body to disk. After each chunk it stores
 * the byte count in JKDatabase; it tells the parent about the start, each whole-percent rise, and
 * a finish, abort or failure. abort sets a flag that the copy loop checks before each read.
 */
package com.norteren.goddess.download;

import com.norteren.goddess.JKLog;
import com.norteren.goddess.api.DownloadAPI;
import com.norteren.goddess.database.JKDatabase;
import com.norteren.goddess.utils.JKFileUtils;
import com.norteren.mobile.http.HttpException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownloadRunnable implements Runnable
{

	/**
	 * 读取超时定为30s
	 */
	public static final int TIMEOUT = 30000;

	/**
	 * 读取流是缓冲区大小
	 */
	private static final int BUFFER_SIZE = 4096;

	private DownloadItem_Server mParent;

	private boolean mAborted=false;

	public DownloadRunnable(DownloadItem_Server parent)
	{
		mParent = parent;
		mAborted=false;
	}

	public String myFileNameSugges(String url)
	{
		String str = url.replaceAll("https?://", "");
		str = str.substring(str.lastIndexOf("/") + 1);
		if (str == null || str.length() == 0)
			str = url.replaceAll("https?://", "");
		return str.replaceAll(REG_FILENAME_FORBIT,"");
	}

	/**
	 * 文件名中不允许有的字符
	 */
	private static final String REG_FILENAME_FORBIT = "[\\/|\\<\\>:\\*\\\"\\?]";
	
	@Override
	public void run()
	{
		oldRun();
	}
	
	private void oldRun()
	{
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;

		try
		{
			URL url = new URL(mParent.getItem().getUrl());
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setInstanceFollowRedirects(true);
			conn.setAllowUserInteraction(true);
			int totalSize = 0;
			File downloadFile = null;
			int downloadedSize = mParent.getItem().getBytesFinished();
			downloadFile = JKFileUtils.getFile(mParent.getItem()
					.getSubFolder(), mParent.getItem().getFileName());

			// A task in state 1, or one with no file on disk, gets a fresh name and a fresh file,
			// which takes the whole body, whatever was recorded before.
			boolean imRestartTask = mParent.getItem().getState() == DownConstants.STATE_TASK_NOT_START;
			boolean fileNotExist = downloadFile == null || !downloadFile.exists();
			if (imRestartTask || fileNotExist)
				downloadedSize = 0;

			conn.setRequestProperty("Range","bytes=" + downloadedSize + "-");// 设置获取实体数据的范围
			conn.setReadTimeout(TIMEOUT);
			// A server that ignores the range answers with the whole body, which then starts the
			// file again.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL)
				downloadedSize = 0;
			InputStream is = conn.getInputStream();

			// A name is chosen only when the item has none: the Content-Disposition name comes
			// first, then one taken from the url.
			if (imRestartTask || fileNotExist) // 新任务，更改名字
			{
				// 1 设置文件名：优先使用服务器给出的
				if (mParent.getItem().getFileName() == null|| mParent.getItem().getFileName().length() == 0)
				{
					String serverSugg = getSuggestionName(conn);
					if (serverSugg == null)// server没有sugges
					{
						String mySugg = myFileNameSugges(mParent.getItem().getUrl());
						mParent.getItem().setFileName(mySugg);
					} else
						mParent.getItem().setFileName(serverSugg);
				}

				// 2 修改文件名使之不重复
				modifyFileNameAndCreateFile();

				// 3 按修改后的文件名取得文件
				downloadFile = JKFileUtils.getFile(mParent.getItem()
						.getSubFolder(), mParent.getItem().getFileName());
			}

			// The item is saved before writing starts, so the name chosen above is stored even if
			// the transfer fails.
			JKDatabase.getInstance().modifyDownload(mParent.getItem());
			// A resume appends after the bytes already on disk; anything else writes the file anew.
			bos = new BufferedOutputStream(new FileOutputStream(downloadFile, downloadedSize > 0));
			mParent.onStart();
			// Example: resuming at 1000 bytes with a 206 response whose body is 500 bytes gives
			// totalSize 1500.
			totalSize = conn.getContentLength() + downloadedSize;
			int bufferSize = 0;
			double completed = 0;
			double pref = 0;
			bis = new BufferedInputStream(is);
			byte[] buffer = new byte[BUFFER_SIZE];
			boolean isDownLoading = true;
			while (isDownLoading && !mAborted)
			{
				// The buffer shrinks to the bytes still due, so the last read can't pass
				// totalSize; for example, total 10000 with 8192 done gives a 1808-byte buffer.
				if (totalSize - downloadedSize < BUFFER_SIZE
						&& totalSize - downloadedSize > 0)
					buffer = new byte[totalSize - downloadedSize];

				// A read that returns 0 or -1 ends the loop, and the task is treated as finished.
				if ((bufferSize = bis.read(buffer)) > 0)
				{
					bos.write(buffer, 0, bufferSize); // 写入
					downloadedSize += bufferSize;
					mParent.getItem().setBytesFinished(downloadedSize); // 更新已下载大小
					
					bos.flush();
					JKDatabase.getInstance().modifyDownload(mParent.getItem());

					// Example: 1500 of 3000 bytes gives 50.0 percent.
					completed = downloadedSize * 100f / totalSize;
				} else
				{
					isDownLoading = false;
				}
				// The parent is told only when the percentage rises by more than one point: after
				// a report at 50.0, 51.0 is not reported but 51.2 is.
				if (pref + 1.0 < completed) // 每涨1个百分点通知一次UI
				{
					mParent.onProgress((int)completed,totalSize);
					pref = completed;
				}
			}
			// The two checks are separate: an abort that arrives after the loop has ended at
			// stream end leads to both onFinished and onAbort.
			if (!isDownLoading)
			{
				mParent.onFinished();
				bos.flush();
				JKDatabase.getInstance().modifyDownload(mParent.getItem());
			}
			if(mAborted)
			{
				mParent.onAbort();
				bos.flush();
				JKDatabase.getInstance().modifyDownload(mParent.getItem());
			}
		} catch (MalformedURLException e)
		{

		} catch (Exception e)
		{
			// Any other failure, such as a connection or file error, marks the task failed and
			// saves its current state.
			mParent.onFail();
			JKDatabase.getInstance().modifyDownload(mParent.getItem());
		} finally
		{
			if (bis != null)
				try
				{
					bis.close();
				} catch (IOException e)
				{
				}
			if (bos != null)
				try
				{
					bos.close();
				} catch (IOException e)
				{
				}
		}
	}

	private void newRun()
	{
		try
		{
			new DownloadAPI(mParent.getContext()).download(this);
		}catch(HttpException | FileNotFoundException e)
		{
			mParent.onFail();
			JKDatabase.getInstance().modifyDownload(mParent.getItem());
		}
	}
	
	/**
	 * Only a quoted filename in Content-Disposition matches; an unquoted one, or no header at all,
	 * returns null.
	 */
	private String getSuggestionName(URLConnection conn)
	{
		String ret = null;
		String disp = conn.getHeaderField("Content-Disposition");
		if (disp != null)
		{
			Pattern pattern = Pattern.compile("filename[:=]\"([^\"]+)\"");
			Matcher matcher = pattern.matcher(disp);
			if (matcher.find())
			{
				ret = matcher.group(1);
				// 将服务器“Content-Disposition” header
				// field中取到的filename按gbk重新解码
				try
				{
					// The percent-decoded name is read as ISO-8859-1 bytes, and those bytes are
					// then decoded again as GBK.
					ret = new String(URLDecoder.decode(ret, "iso8859-1")
							.getBytes("iso8859-1"), "gbk");
				} catch (UnsupportedEncodingException e)
				{
					JKLog.LOGE(e.getMessage());
				}
				// 只保留文件名部分，去掉目录及不允许的字符
				ret = ret.substring(Math.max(ret.lastIndexOf('/'), ret.lastIndexOf('\\')) + 1)
						.replaceAll(REG_FILENAME_FORBIT, "");
				// A name left empty, or equal to "." or "..", after the directory part and
				// forbidden characters are stripped becomes null, so the caller falls back to the
				// url.
				if (ret.length() == 0 || ".".equals(ret) || "..".equals(ret))
					ret = null;
			}
		}
		return ret;
	}

	/**
	 * With overwrite set to 1, an existing file is deleted; otherwise "__i" is inserted before the
	 * last dot until the name is free, so "a.zip" becomes "a__1.zip", then "a__2.zip", and a name
	 * with no dot gets the suffix at its end. An IOException from createNewFile is only printed.
	 */
	private void modifyFileNameAndCreateFile()
	{
		if (mParent.getItem().getFileName() == null)
		{
			mParent.getItem().setFileName(mParent.getItem().getUrl());
		}
		File filePath = JKFileUtils.getFile(mParent.getItem().getSubFolder(), mParent.getItem().getFileName());
		if (mParent.getParam().overwriteIfFileExist == 1 && filePath.exists())
			filePath.delete();
		else
		{
			StringBuilder file = new StringBuilder(mParent.getItem().getFileName());
			for(int i=1;filePath.exists();i++)
			{
				file = new StringBuilder(mParent.getItem().getFileName());
				int ind = file.lastIndexOf(".");
				if(ind == -1)
					ind = file.length();
				file.insert(ind,"__"+i);
				filePath = JKFileUtils.getFile(mParent.getItem().getSubFolder(), file.toString());
			}
			mParent.getItem().setFileName(file.toString());
		}
		try
		{
			filePath.createNewFile();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The flag is read before each read in the copy loop, so the stop takes effect once the
	 * current read returns; setAbort(false) clears it.
	 */
	public void abort()
	{
		mAborted=true;
	}

	public void setAbort(boolean b)
	{
		mAborted=b;
	}

	public boolean isAbort()
	{
		return mAborted;
	}
	
	public DownloadItem_Server getDownloadItemServer()
	{
		return mParent;
	}
}
