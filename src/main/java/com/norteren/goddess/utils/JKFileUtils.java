/*
 * File helpers for the app's private storage: copying an asset or a private file, checking that a
 * file exists, writing a stream to a file, running chmod, reading a raw text resource with comment
 * lines dropped, and building a path under the download folder. The copy methods share copyStream,
 * which moves data in 1 KB chunks and flushes but leaves closing to the caller.
 */
package com.norteren.goddess.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.norteren.goddess.JKLog;
import com.norteren.goddess.download.IOOperation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class JKFileUtils {

	public static boolean copyAssetsToFile(Context c, String assets, String file) {
		AssetManager assetManager = c.getAssets();
		InputStream is = null;
		OutputStream os = null;
		boolean result = false;
		try {
			is = assetManager.open(assets);
			os = c.openFileOutput(file, Context.MODE_PRIVATE);
			copyStream(is, os);
			is.close();
			os.close();
			// Returns true only if the copy and both closes finished without an exception.
			result = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null)
					is.close();
				if (os != null)
					os.close();
			} catch (Exception e) {
			}
		}

		return result;
	}

	public static boolean copyFile(Context context, String fromfile,
			String tofile) {
		InputStream is = null;
		OutputStream os = null;
		boolean result = false;
		try {
			is = context.openFileInput(fromfile);
			os = context.openFileOutput(tofile, Context.MODE_PRIVATE);
			copyStream(is, os);
			is.close();
			os.close();
			result = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// Only an IOException reaches this cleanup; the streams are closed before the trace is
			// printed.
			try {
				if (is != null)
					is.close();
				if (os != null)
					os.close();
			} catch (Exception ex) {
			}
			e.printStackTrace();
		}
		return result;
	}

	public static boolean fileExist(Context c, String name) {
		// Matches exact names among the files in the app's private directory.
		String[] names = c.fileList();
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(name))
				return true;
		}
		return false;
	}

	/**
	 * Replaces any existing file. The input stream is closed only on success. Any exception gives
	 * false, and closes and deletes the partly written file.
	 */
	public static boolean writeStream(Context context, InputStream is,
			String fileName) {
		OutputStream os = null;
		try {
			os = context.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			byte[] buffer = new byte[1024];
			int bytesRead = 0;
			while ((bytesRead = is.read(buffer)) != -1) {
				os.write(buffer, 0, bytesRead);
			}
			is.close();
			os.flush();
			os.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			if (os != null) {
				try {
					os.close();
				} catch (Exception ex) {
				}
				// Deletes the file only when the output was opened; if opening it failed, nothing
				// was created to remove.
				context.deleteFile(fileName);
			}
		}
		return false;
	}

	public static void copyStream(InputStream is, OutputStream os)
			throws IOException {
		byte[] buffer = new byte[1024];
		int bytesRead = 0;
		// read returns -1 at the end of the stream, and only bytesRead bytes are written, e.g. a
		// 2500-byte stream is written as 1024, 1024 and 452.
		while ((bytesRead = is.read(buffer)) != -1) {
			os.write(buffer, 0, bytesRead);
		}
		// Flushes but does not close; both streams stay owned by the caller.
		os.flush();
	}

	/**
	 * 修改文件权限
	 */
	public static boolean chmod(String name) {
		boolean result = true;
		try {
			String[] command = { "chmod", "755", name };
			Runtime runtime = Runtime.getRuntime();
			// exec starts the process without waiting for it, so true means chmod was launched,
			// not that it succeeded.
			runtime.exec(command);
		} catch (IOException e) {
			Log.d("test", "failed chmod " + name);
			result = false;
		}
		return result;
	}

	private static final String CHAR_SET = "UTF-8";

	public static String getStringFromRaw(Context context,  int resourceID) {
		// isNightMode is always true, so the else branch never runs.
		boolean isNightMode = true;
		if (isNightMode) {
			InputStream is = context.getResources().openRawResource(
					resourceID);
			String ret = "";
			if (is != null) {
				try {
					StringBuilder sb = new StringBuilder();
					try {
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(is, CHAR_SET));
						for (String line = reader.readLine(); line != null; line = reader
								.readLine()) {

							// Drops empty lines and lines starting with "//", and ends each kept
							// line with "\n", e.g. "a", "", "// x", "b" gives "a\nb\n"; indented
							// comment lines are kept.
							if ((line.length() > 0) && (!line.startsWith("//"))) {
								sb.append(line).append("\n");
							}
						}
					} catch (IOException e) {
						// After a read error, the lines read so far are still returned.
						JKLog.LOGW("Unable to load chgColorString: "
								+ e.getMessage());
					}

					ret = sb.toString();

				} finally {
					try {
						is.close();
					} catch (IOException e) {
						JKLog.LOGW("Unable to load chgColorString: "
								+ e.getMessage());
					}
				}
			}
			return ret;
		} else {
			return "";
		}
	}

	public static File getFile(String subDir, String fileName) {
		File targetFile = null;
		if (fileName != null) {
			// Uses "jkdownloads" when subDir is null or empty; the result is null if fileName is
			// null or no download folder is returned.
			String downloadPath = "jkdownloads";
			if (subDir != null && subDir.length() != 0)
				downloadPath = subDir;
			File dir = IOOperation.getDownloadFolder(downloadPath);
			if (dir != null) {
				targetFile = new File(dir, fileName);
			}
		}
		return targetFile;
	}
}
