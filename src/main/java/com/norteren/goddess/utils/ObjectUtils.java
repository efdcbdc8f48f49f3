/*
 * Saves and loads single objects with Java serialization, either at a full path or under a name in
 * a private app directory from Context.getDir. The root/filename overloads build that path and
 * delegate to the path-based methods. Read and write errors are logged and give a null result or
 * no write, rather than being thrown.
 */
package com.norteren.goddess.utils;

import android.content.Context;

import com.norteren.goddess.JKBrowserApplication;
import com.norteren.goddess.JKLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ObjectUtils {
	/**
	 * 从文件中获取对象
	 * */
	public static Object getObject(String path) {
		// A missing file, an unreadable stream or an unknown class all end as null.
		Object obj = null;
		File file = new File(path);
		if (file.exists()) {
			ObjectInputStream ois = null;
			try {
				ois = new ObjectInputStream(new FileInputStream(file));
				obj = ois.readObject();// translate the byte[] to obj
			} catch (Exception e) {
				JKLog.LOGW("cat get obj: " + e.toString());
			} finally {
				if (ois != null) {
					try {
						ois.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return obj;
	}

	/**
	 * 从文件中获取对象
	 * */
	public static Object getObject(String root, String filename) {
		Object obj = null;
		if (filename != null) {
			Context ctx = JKBrowserApplication.getApplication();
			// getDir with MODE_PRIVATE gives a private app directory and creates it if needed.
			String path = ctx.getDir(root, Context.MODE_PRIVATE).getAbsolutePath() + "/" + filename;
			obj = getObject(path);
			if (obj != null) {
				JKLog.LOGD("get obj: " + filename + " -> " + obj.getClass().getSimpleName());
			}
		}
		return obj;
	}

	/**
	 * These are directory names for the root parameter of the overloads below.
	 */
	public static final String bookmarkDir = "bookmark";
	public static final String objDir = "object";

	/**
	 * 保存一个对象到文件中
	 * */
	public static void saveObject(String path, Object obj) {
		// A null object is not written, and any existing file is left unchanged.
		if (obj == null) {
			return;
		}
		File file = new File(path);
		try {
			if (!file.exists()) {
				// A file that cannot be created stops the save before any stream is opened.
				if (!file.createNewFile()) {
					JKLog.LOGE("create file: " + path);
					return;
				}
			}
		} catch (IOException exception) {
			JKLog.LOGE("save file: " + path);
			return;
		}
		ObjectOutputStream oos = null;
		try {
			// FileOutputStream truncates the file, so the new object replaces the old contents.
			oos = new ObjectOutputStream(new FileOutputStream(file));
			oos.writeObject(obj);

		} catch (Exception e) {
			JKLog.LOGW("cat save obj: " + e.toString());
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 保存一个对象到文件中
	 * */
	public static void saveObject(String root, String filename, Object obj) {
		if (obj == null) {
			return;
		}
		Context ctx = JKBrowserApplication.getApplication();
		String path = ctx.getDir(root, Context.MODE_PRIVATE).getAbsolutePath() + "/" + filename;
		saveObject(path, obj);
	}

	/**
	 * 删除指定路径的文件
	 * */
	public static void removeObject(String path) {
		File file = new File(path);
		// The result of delete is ignored, so a missing file is not an error.
		file.delete();
	}

	public static void removeFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			// Files are deleted at every depth. Directories are only walked, so the folder
			// structure remains.
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File[] files = file.listFiles();
				for (File f : files) {
					removeFile(f.getAbsolutePath());
				}
			}
		}
	}

	/**
	 * 删除序列化到Dir中的对象文件
	 * */
	public static void removeObject(String root, String filename) {
		// A null filename skips the removal entirely.
		if (filename != null) {
			Context ctx = JKBrowserApplication.getApplication();
			String path = ctx.getDir(root, Context.MODE_PRIVATE).getAbsolutePath() + "/" + filename;
			removeObject(path);
		}
	}

}
