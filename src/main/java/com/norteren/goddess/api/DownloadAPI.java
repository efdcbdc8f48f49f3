/*
 * Downloads one item's URL to a local file, resuming from the bytes already recorded. download()
 * decides whether to start a fresh file, requests a byte range from that offset, and picks and
 * creates a file name when needed. It then copies the body in chunks of up to 4096 bytes, writes
 * progress to JKDatabase and reports start, progress, finish, abort or failure to the
 * DownloadItem_Server. The runnable's abort flag is polled between reads, and the item's
 * bytesFinished tracks what has been written, so a later call can continue from there.
 */
package com.norteren.goddess.api;

import android.content.Context;

import com.norteren.goddess.database.JKDatabase;
import com.norteren.goddess.download.DownConstants;
import com.norteren.goddess.download.DownloadItem_Server;
import com.norteren.goddess.download.DownloadRunnable;
import com.norteren.goddess.utils.JKFileUtils;
import com.norteren.mobile.http.APISupport;
import com.norteren.mobile.http.HttpException;
import com.norteren.mobile.http.Response;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

public class DownloadAPI extends APISupport {

	/**
	 * Matches characters stripped from file names: slash, pipe, angle brackets, colon, asterisk,
	 * double quote and question mark.
	 */
	private static final String REG_FILENAME_FORBIT = "[\\/|\\<\\>:\\*\\\"\\?]";
	private static final int BUFFER_SIZE = 4096;

	public DownloadAPI(Context ctx) {
		super(ctx);
	}

	/**
	 * 从已下载的字节处继续下载
	 * 
	 * @param runnable
	 * @throws HttpException
	 * @throws FileNotFoundException
	 */
	public void download(DownloadRunnable runnable) throws HttpException,
			FileNotFoundException {
		DownloadItem_Server server = runnable.getDownloadItemServer();
		
		String subFolder = server.getItem().getSubFolder();
		String fileName = server.getItem().getFileName();
		String url = server.getItem().getUrl();
		
		int downloaded = server.getItem().getBytesFinished();
		File downloadFile = JKFileUtils.getFile(subFolder,fileName);
		// A name is chosen and a file created when the task has not started or the target file is
		// missing; that new file takes the whole body. Otherwise the bytes are appended to the
		// existing file.
		boolean newFile = server.getItem().getState() == DownConstants.STATE_TASK_NOT_START || downloadFile == null
				|| !downloadFile.exists();
		// A fresh file restarts the range at 0, so the full body is requested.
		if (newFile)
			downloaded = 0;
		// The range bytes=N- asks for everything from offset N; for example, 1000 bytes already
		// written requests bytes=1000-.
		Response res = this.get(server.getItem().getUrl(),"bytes="+downloaded+"-");
		// Any other response leaves the method with no callbacks and no database change.
		if (res.isPartialContentOk()) {
			if (newFile) {

				// 得到文件名
				if (fileName == null || fileName.length() == 0) {
					String serverSugg = res.getFileNameByContentDisposition();
					if (serverSugg != null) {
						// 去掉文件名中非法字符
						serverSugg = serverSugg.replaceAll(REG_FILENAME_FORBIT, "");
						// After stripping, a bare . or .. would name a directory, so it is dropped
						// and the URL-based name is used instead.
						if (serverSugg.equals(".") || serverSugg.equals("..")) {
							serverSugg = "";
						}
					}
					if (serverSugg == null || serverSugg.length() == 0) {
						String mySugg = myFileNameSugges(url);
						server.getItem().setFileName(mySugg);
					} else
						server.getItem().setFileName(serverSugg);
				}
				// 创建文件
				modifyFileNameAndCreateFile(server);
				// Resolved again because modifyFileNameAndCreateFile may have renamed the item.
				downloadFile = JKFileUtils.getFile(
						server.getItem().getSubFolder(), server.getItem()
								.getFileName());
				
			}
			// Saves the chosen name and the reset state before any bytes arrive.
			JKDatabase.getInstance().modifyDownload(server.getItem());
			// 开始下载

			server.onStart();

			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(downloadFile, true));

			InputStream is = res.asStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			boolean downLoading = true;

			// 总长度 = content-length + 已经下载的字节数
			final int size = (int) (res.getContentLength() + downloaded);

			double oldCompleted = 0, completed = 0;
			byte[] buffer = new byte[BUFFER_SIZE];
			try {
				while (downLoading && !runnable.isAbort()) {
					// Near the end the buffer shrinks to exactly the bytes left; for example, size
					// 10000 with 9000 downloaded gives a 1000-byte buffer.
					if ((size - downloaded) < BUFFER_SIZE
							&& size - downloaded > 0) {
						buffer = new byte[size - downloaded];
					}

					// 这里如果中断的话，异常就会抛出来

					int iReadByte = bis.read(buffer);

					// A read returning no bytes ends the loop and counts as finished.
					if (iReadByte > 0) {
						bos.write(buffer, 0, iReadByte);
						downloaded += iReadByte;
						// Each chunk is flushed and then stored in the database before the next
						// read, so the saved count never runs ahead of the bytes on disk.
						server.getItem().setBytesFinished(downloaded);
						bos.flush();
						JKDatabase.getInstance().modifyDownload(
								server.getItem());
						completed = downloaded * 100.f / size;
					} else {
						downLoading = false;
					}
					// Progress is reported only after it has grown by more than one percent; for
					// example, after a report at 3.0% the next comes once completed passes 4.0%.
					if (oldCompleted + 1 < completed) {
						server.onProgress((int) completed,size);
						oldCompleted = completed;
					}
				}
				// downLoading turns false only when the stream ran out.
				if (!downLoading) {
					server.onFinished();
					bos.flush();
					JKDatabase.getInstance().modifyDownload(server.getItem());
				}
				if (runnable.isAbort()) {
					server.onAbort();
					bos.flush();
					JKDatabase.getInstance().modifyDownload(server.getItem());
				}
			} catch (MalformedURLException mue) {
			} catch (Exception e) {
				// Any other exception during the copy reports failure and saves the item.
				server.onFail();
				JKDatabase.getInstance().modifyDownload(server.getItem());
			} finally {
				// 释放资源的时候需要注意顺序
				if (bis != null) {
					try {
						bis.close();
					} catch (IOException ex) {

					}
				}

				if (bos != null) {
					try {
						bos.close();
					} catch (IOException ex) {

					}
				}
			}
		}
	}

	/**
	 * Removes the scheme, then keeps the text after the last slash; a URL ending in /a/b.zip gives
	 * b.zip. A URL ending in a slash has an empty tail, so the scheme-less URL is used and its
	 * slashes are stripped, turning host/dir/ into hostdir.
	 */
	public String myFileNameSugges(String url) {

		// 把http or https 去掉
		String str = url.replaceAll("https?://", "");

		// 去掉最后面的/
		str = str.substring(str.lastIndexOf("/") + 1);

		if (str == null || str.length() == 0) {
			str = url.replaceAll("https?://", "");
		}
		// 去掉文件名中非法字符
		return str.replaceAll(REG_FILENAME_FORBIT, "");
	}

	/**
	 * With overwriteIfFileExist equal to 1, an existing file is deleted. Otherwise __1, __2 and so
	 * on are inserted before the last dot until a free name is found, e.g. a.rar, a__1.rar,
	 * a__2.rar, or at the end when there is no dot. The empty file is then created.
	 */
	private void modifyFileNameAndCreateFile(DownloadItem_Server parent) {
		// A null name falls back to the whole URL.
		if (parent.getItem().getFileName() == null) {
			parent.getItem().setFileName(parent.getItem().getUrl());
		}
		File filePath = JKFileUtils.getFile(parent.getItem().getSubFolder(),
				parent.getItem().getFileName());
		// 如果文件存在得话，这里考虑两种情况
		if (parent.getParam().overwriteIfFileExist == 1 && filePath.exists()) {

			filePath.delete();
		} else {
			// 如果不覆盖的话，名字改为：name__1.rar
			StringBuilder file = new StringBuilder(parent.getItem()
					.getFileName());
			int i = 1;
			while (filePath.exists()) {
				// Rebuilt from the original name on each pass, so suffixes do not pile up.
				file = new StringBuilder(parent.getItem().getFileName());
				int ind = file.lastIndexOf(".");
				if (ind == -1) // 没有扩展名
					ind = file.length();
				file.insert(ind, "__" + i);
				filePath = JKFileUtils.getFile(parent.getItem()
						.getSubFolder(), file.toString());
				i++;
			}
			// 新修改的名字
			parent.getItem().setFileName(file.toString());
		}
		// 尝试创建文件
		try {
			// A failure here is only printed.
			filePath.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
