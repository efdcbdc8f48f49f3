/*
 * Logging helpers under one tag: LOGD, LOGI, LOGW and LOGE write to logcat when debugLevel()
 * reaches their level, and both LOGE forms also append to exception.txt in the application's log
 * directory through log2File. debugLevel returns 100, which passes every threshold from 1 to 4, so
 * all four levels reach logcat.
 */
package com.norteren.goddess;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

public class JKLog {
	private final static String TAG = "jkbrowser";
	public final static int DBG_LOGD = 1;
	public final static int DBG_LOGI = 2;
	public final static int DBG_LOGW = 3;
	public final static int DBG_LOGE = 4;

	public static final String LOG_EXCEPTION_NAME = "exception.txt";
	public static final boolean slog2File = false;

	// 3M
	private static final long MAX_LOG_LEN = 3 * 1024 * 1024;
	/**
	 * Synchronized so concurrent callers do not interleave lines. Writing stops once the file
	 * passes 3,145,728 bytes, and because the size check comes before the append, the last entry
	 * can push it past that size. With a null log directory nothing is written. Each line holds
	 * the date, a space, the text and a newline.
	 */
	public synchronized static void log2File(String strIn, String sFileName)
			throws IOException {
		String dirPath = JKBrowserApplication.getLogDir();

		if (null != dirPath) {
			Date date = new Date();
			File logFile = new File(dirPath + File.separator + sFileName);
			if (!logFile.exists()) {
				logFile.createNewFile();
			} else if (logFile.length() > MAX_LOG_LEN) {
				return;
			}
			StringBuffer sb = new StringBuffer(date.toString());
			sb.append(' ');
			sb.append(strIn);
			sb.append('\n');

			String strLog = sb.toString();

			FileWriter fileWriter = new FileWriter(logFile, true);
			try {
				fileWriter.write(strLog);
				fileWriter.flush();
			} finally {
				fileWriter.close();
			}
		}
	}

	public static int debugLevel() {
		
		return 100;
	}

	public static void LOGE(String strIn) {
		if (null != strIn) {
			if (debugLevel() >= DBG_LOGE) {
				Log.e(TAG, strIn);
			}
			// I/O failures are swallowed, so logging never throws to the caller.
			try {
				log2File(strIn, LOG_EXCEPTION_NAME);
			} catch (IOException e) {			
			}
		}
	}

	public static void LOGE(Throwable t) {
		if (null != t) {
			if (debugLevel() >= DBG_LOGE) {
				t.printStackTrace();
			}
			try {
				// Renders the stack trace into memory so it goes to the file as one entry.
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				PrintWriter pw = new PrintWriter(bout);
				t.printStackTrace(pw);
				pw.flush();
				String strLog = new String(bout.toByteArray());
				bout.close();
				log2File(strLog, LOG_EXCEPTION_NAME);
			} catch (IOException e) {
			}
		}
	}

	public static void LOGD(String strIn) {
		if (null != strIn) {
			if (debugLevel() >= DBG_LOGD) {
				Log.d(TAG, strIn);
			}
		}
	}

	public static void LOGI(String strIn) {
		if (null != strIn) {
			if (debugLevel() >= DBG_LOGI) {
				Log.i(TAG, strIn);
			}
		}
	}

	public static void LOGW(String strIn) {
		if (null != strIn) {
			if (debugLevel() >= DBG_LOGW) {
				Log.w(TAG, strIn);
			}
		}
	}

}
