/*
 * Resolves and creates the app's storage folders, saves and loads icon bitmaps, builds view
 * intents with a MIME type guessed from the file extension, and deletes downloaded files. Folder
 * lookups prefer a "jike" folder on writable external storage and otherwise fall back to the app's
 * private "downloads" directory. The exceptions are the two methods that return the external
 * folder itself, which give null when it is not writable. The icon and delete helpers build on
 * these lookups, so their files land wherever the fallback points.
 */
package com.norteren.goddess.download;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.norteren.goddess.JKBrowserApplication;
import com.norteren.goddess.JKLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOOperation {
	public static final String DIR_SD_APPLICATION_FOLDER = "jike";
	public static final String DIR_SD_APPBOX_ICON = "appbox";
	public static final String DIR_SD_QUICK_ACCESS = "quick_start";
	public static final String DIR_SD_EXTENSIONS = "extensions";
	public static final String DIR_SD_DOWNLOAD = "jkdownloads";
	public static final String DIR_MOBILE_DOWNLOAD = "downloads";

	public static final String MIME_TYPE_IMAGE = "image/*";
	public static final String MIME_TYPE_AUDIO = "audio/*";
	public static final String MIME_TYPE_VIDEO = "video/*";
	public static final String MIME_TYPE_UNKNOWN = "*/*";
	public static final String MIME_TYPE_APK = "application/vnd.android.package-archive";

	/**
	 * Icons are decoded from a single read into a buffer of this size (512000 bytes), so at most
	 * that many bytes from one read call are used.
	 */
	private static final int BUF_SIZE_IMAGE = 500 * 1024;

	// 获取程序目录
	public static File getApplicationFolder() {
		File ret = null;

		File sdDirectory = Environment.getExternalStorageDirectory();
		// Gives null rather than a fallback when external storage is not writable; getFolder and
		// getAppboxFolder supply the fallback themselves.
		if (sdDirectory.canWrite()) {
			File applicationFolder = new File(sdDirectory,
					DIR_SD_APPLICATION_FOLDER);
			if (!applicationFolder.exists())
				applicationFolder.mkdir();
			ret = applicationFolder;
		}
		return ret;
	}

	// 获取程序目录下的子目录
	public static File getFolder(String path) {
		File ret = getApplicationFolder();
		if (ret != null) {
			File qfolder = new File(ret, path);
			// mkdirs lets path hold several levels such as "a/b", which the single-level mkdir
			// used elsewhere would not create.
			if (!qfolder.exists())
				qfolder.mkdirs();
			ret = qfolder;
		} else {
			ret = JKBrowserApplication.getApplication().getDir(
					DIR_MOBILE_DOWNLOAD, Context.MODE_PRIVATE);
		}
		return ret;
	}

	/**
	 * Returns the same result as getApplicationFolder: the "jike" folder on writable external
	 * storage, else null.
	 */
	public static File getSDCardFolder() {
		File ret = null;
		File sdcardDir = Environment.getExternalStorageDirectory();
		if (sdcardDir.canWrite()) {
			ret = new File(sdcardDir, DIR_SD_APPLICATION_FOLDER);// create
																	// Application
																	// folder
			if (!ret.exists())
				ret.mkdir();
		}
		return ret;
	}

	public static File getDownloadFolder() {
		File ret = getSDCardFolder();// get Application folder
		if (ret != null) {
			File downFolder = new File(ret, DIR_SD_DOWNLOAD);
			if (!downFolder.exists())
				downFolder.mkdir();
			ret = downFolder;
		} else {
			ret = JKBrowserApplication.getApplication().getDir(
					DIR_MOBILE_DOWNLOAD, Context.MODE_PRIVATE);
		}
		return ret;
	}

	/**
	 * Unlike the no-argument form, the child is created directly under "jike", not under
	 * "jkdownloads"; without writable external storage every child name maps to the same private
	 * "downloads" directory.
	 */
	public static File getDownloadFolder(String childfolder) {
		File ret = getSDCardFolder();

		if (ret != null) {
			File downFolder = new File(ret, childfolder);
			if (!downFolder.exists())
				downFolder.mkdir();
			ret = downFolder;
		} else {
			ret = JKBrowserApplication.getApplication().getDir(
					DIR_MOBILE_DOWNLOAD, Context.MODE_PRIVATE);
		}
		return ret;
	}

	public static File getAppboxFolder() {
		File ret = null;
		File appFolder = getApplicationFolder();
		if (appFolder != null) {
			File qfolder = new File(appFolder, DIR_SD_APPBOX_ICON);
			if (!qfolder.exists())
				qfolder.mkdir();
			ret = qfolder;
		} else {
			ret = JKBrowserApplication.getApplication().getDir(
					DIR_MOBILE_DOWNLOAD, Context.MODE_PRIVATE);
		}
		return ret;
	}

	// Save AppBox Icons to the appbox folder
	public static int saveAppboxIcon(Bitmap bitmap, String packName) {
		// Returns 0 on success and -1 on any IOException; an existing file is overwritten by the
		// new FileOutputStream.
		int result = -1;
		File fdir = getAppboxFolder();
		File fpath = new File(fdir, packName);
		try {
			if (!fpath.exists())
				fpath.createNewFile();

			BufferedOutputStream fStream = new BufferedOutputStream(
					new FileOutputStream(fpath));

			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fStream);
			fStream.flush();
			fStream.close();

			result = 0;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	// Read the AppBox icon from the appbox folder
	public static Bitmap openAppboxIcon(String packName) {

		Bitmap ret = null;
		File fdir = getAppboxFolder();
		File fpath = new File(fdir, packName);

		// Any exception, such as an unreadable file, is caught and yields null, the same as a
		// missing file.
		try {
			if (!fpath.exists()) {
				ret = null;
			} else {
				FileInputStream fStream = new FileInputStream(fpath);
				byte[] buf = new byte[BUF_SIZE_IMAGE];
				int len = fStream.read(buf);
				ret = BitmapFactory.decodeByteArray(buf, 0, len);

				fStream.close();

			}

		} catch (Exception e) {
			e.printStackTrace();
			ret = null;
		}

		return ret;
	}

	public static String hostToFileName(String host) {

		// Names the file after the host's hash in hex: "a" hashes to 97, giving "61"; negative
		// hashes give eight hex digits in two's complement, and hosts with equal hashes share one
		// file.
		int hashCode = host.hashCode();
		return Integer.toHexString(hashCode);
	}

	// Save Quick Access Icons to the quick access folder
	public static int saveQuickAccessIcon(Bitmap bitmap, String host) {
		int result = -1;
		String packName = hostToFileName(host);

		File fdir = getFolder(DIR_SD_QUICK_ACCESS);
		File fpath = new File(fdir, packName);
		try {
			if (!fpath.exists())
				fpath.createNewFile();

			BufferedOutputStream fStream = new BufferedOutputStream(
					new FileOutputStream(fpath));

			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fStream);
			fStream.flush();
			fStream.close();

			result = 0;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	// Read the Quick Access icon from the assets, or from the quick access folder if it is not in the assets
	public static Bitmap openQuickAccessIcon(String host) {

		Bitmap ret = null;
		String packName = hostToFileName(host);
		try {
			// Bundled assets are looked up by the raw host under "icon/", while saved icons use
			// the hashed name; only an IOException on this path falls back to the saved file, so
			// an empty asset returns null without checking the folder.
			InputStream inAsset = JKBrowserApplication.getApplication()
					.getAssets().open("icon" + File.separator + host);
			byte[] buf = new byte[BUF_SIZE_IMAGE];
			int len = inAsset.read(buf);
			if (len < 0) {
				inAsset.close();
			} else {
				ret = BitmapFactory.decodeByteArray(buf, 0, len);
			}
		} catch (IOException e) {
			File fdir = getFolder(DIR_SD_QUICK_ACCESS);
			File fpath = new File(fdir, packName);
			try {
				if (fpath.exists()) {
					FileInputStream fStream = new FileInputStream(fpath);
					byte[] buf = new byte[BUF_SIZE_IMAGE];
					int len = fStream.read(buf);
					if (len < 0) {
						fStream.close();
						throw new IOException();
					}
					ret = BitmapFactory.decodeByteArray(buf, 0, len);

				}
			} catch (Exception ex) {
				ret = null;
			}
		} catch (OutOfMemoryError e) {
			// Running out of memory while decoding is only logged, and the method returns null.
			JKLog.LOGW("openQuickAccessIcon oom");
		}

		return ret;
	}

	// Open Folder intent
	public static Intent getOpenFolderIntent(File f) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.fromFile(f));
		return intent;
	}

	// Open File intent
	public static Intent getOpenFileIntent(File f) {
		Intent intent = new Intent();
		// NEW_TASK lets the intent be started from a non-Activity context such as a service.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		String type = getMIMEType(f);
		intent.setDataAndType(Uri.fromFile(f), type);

		return intent;
	}

	// Generate the MIME type ,used in Intent
	public static String getMIMEType(File f) {
		String fName = f.getName();
		return getMIMEType(fName);
	}

	public static String getMIMEType(String fName) {
		String type = "";

		// get the MIME type
		if (null == fName) {
			type = MIME_TYPE_UNKNOWN;
		} else {
			// 获取后缀名前的分隔符"."在fName中的位置
			int dotIndex = fName.lastIndexOf(".");
			String end = fName.substring(dotIndex + 1, fName.length())
					.toLowerCase();
			// 匹配文件扩展名和MIME_TYPE
			if (end.equals("m4a") || end.equals("mp3") || end.equals("mid")
					|| end.equals("xmf") || end.equals("ogg")
					|| end.equals("wav"))
				type = MIME_TYPE_AUDIO;
			else if (end.equals("3gp") || end.equals("mp4"))
				type = MIME_TYPE_VIDEO;
			else if (end.equals("jpg") || end.equals("gif")
					|| end.equals("png") || end.equals("jpeg")
					|| end.equals("bmp"))
				type = MIME_TYPE_IMAGE;
			else if (end.equals("apk"))
				type = MIME_TYPE_APK;
			else
				type = MIME_TYPE_UNKNOWN;
		}

		return type;
	}

	/**
	 * Delete the file in a folder
	 * 
	 * @return - 0 : sucessed -1: not exits -2: unknow errors -3: can't delete.
	 */
	public static int delFile(String fileFolder, String filepath) {
		int ret = -1;
		try {
			File downFolder = getDownloadFolder(fileFolder);
			File path = new File(downFolder, filepath);
			// Checked before anything is deleted: a name such as "../x" resolves outside the
			// folder and returns -3 without touching that file.
			if (!isInsideFolder(downFolder, path)) {
				ret = -3;
			} else if (path.exists()) {
				boolean resu = path.delete();
				if (resu)
					ret = 0;
				else
					ret = -3;
			} else {
				ret = -1;
			}
		} catch (Exception e) {
			ret = -2;
		}

		return ret;
	}

	private static boolean isInsideFolder(File folder, File file)
			throws IOException {
		String base = folder.getCanonicalPath();
		// The trailing separator stops a sibling with a longer name from passing; without it, base
		// "/sdcard/jike/music" would accept "/sdcard/jike/music2/a".
		if (!base.endsWith(File.separator))
			base = base + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Creates the appbox, application and download folders up front and ignores the returned
	 * paths.
	 */
	public static void init() {
		getAppboxFolder();
		getApplicationFolder();
		getDownloadFolder();
	}

}
