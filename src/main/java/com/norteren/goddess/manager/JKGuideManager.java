/*
 * Loads the local navigation-page categories into a GuideNavView. setViews binds the view and
 * starts GuideDataLoadTask. The task makes sure a private copy of the bundled JSON exists, parses
 * it and publishes the result to the view, and can then download a fresh copy to a temp file,
 * parse it and copy it over the private file. mVersion is shared between parses and makes
 * parseJsonFile return null when the version matches the one read last. The manager is a single
 * shared instance from getInstance, and setViews must run before any load so that mGuideView is
 * set when progress is published.
 */
package com.norteren.goddess.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.norteren.goddess.model.GuideCategory;
import com.norteren.goddess.model.GuideSite;
import com.norteren.goddess.utils.JKFileUtils;
import com.norteren.goddess.utils.JKUtils;
import com.norteren.goddess.widget.GuideNavView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地导航页的管理类
 *
 */
public class JKGuideManager implements GuideNavView.OnGuideItemOpenObserver {

	/*****************Guide json匹配名称*****************/
	private static final String GUIDE_FILE_NAME = "true_diaosi.json";
	private static final String GUIDE_TEMP_FILE = "Guide_temp";
	private static final String GUIDE_ID_TAG = "id";
	private static final String GUIDE_NAME_TAG = "name";
	private static final String GUIDE_URL_TAG = "url";
	private static final String GUIDE_CATEGORIES_TAG = "cats";
	private static final String GUIDE_SITES_TAG = "items";
	/*****************************************/

	public static final int CODE_OK = 200;

	/*************Type***********************/
	public static final int CATEGORY = 1;
	public static final int SUBCATEGORY = 2;
	/******************************************/

	private Context mContext;

	private GuideNavView mGuideView;

	private static JKGuideManager mInstance;

	/**
	 * -1 means no version has been read yet, so the first file with a version field is always
	 * parsed.
	 */
	private int mVersion = -1;

	private GuideDataLoadTask mTask;

	/**
	 * Keeps the application context until setViews replaces it with the view's context.
	 */
	private JKGuideManager(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * Returns this so that it can be chained after getInstance; it always loads with network
	 * access.
	 */
	public JKGuideManager setViews(View view) {
		mContext = view.getContext();
		mGuideView = (GuideNavView) view;
		mGuideView.setManager(this);
		mGuideView.setPadding(0, 4, 0, 10);
		// a new view shows the local file whatever version was read before
		mVersion = -1;
		load(true);
		return this;
	}

	/**
	 * Builds a category recursively: name is required, url defaults to empty, nested cats become
	 * subcategories and items become sites. A bad site or a non-integer id is skipped, but a bad
	 * subcategory throws and so aborts the whole category.
	 */
	private GuideCategory parseCategory(JSONObject obj) throws JSONException {
		String name = obj.getString(GUIDE_NAME_TAG);
		String url = "";
		if (obj.has(GUIDE_URL_TAG)) {
			url = obj.getString(GUIDE_URL_TAG);
		}
		GuideCategory cate = new GuideCategory(name, url);
		if (obj.has(GUIDE_CATEGORIES_TAG)) {
			JSONArray array = obj.getJSONArray(GUIDE_CATEGORIES_TAG);
			int size = array.length();
			for (int i = 0; i < size; i++) {
				cate.addSubCategory(parseCategory(array.getJSONObject(i)));
			}
		}
		if (obj.has(GUIDE_SITES_TAG)) {
			JSONArray array = obj.getJSONArray(GUIDE_SITES_TAG);
			int size = array.length();
			for (int i = 0; i < size; i++) {
				try {
					GuideSite site = parseSite(array.getJSONObject(i));
					cate.addSites(site);
				} catch (Exception e) {
				}
			}
		}
		if (obj.has(GUIDE_ID_TAG)) {
			try {
				String idstr = obj.getString(GUIDE_ID_TAG);
				// The id is read as a string and then parsed, so both "12" and 12 in the JSON give
				// 12.
				cate.mId = Integer.parseInt(idstr);
			} catch (Exception e) {
			}
		}
		return cate;
	}

	private GuideSite parseSite(JSONObject obj) throws JSONException {
		String name = obj.getString(GUIDE_NAME_TAG);
		String url = obj.getString(GUIDE_URL_TAG);
		GuideSite site = new GuideSite(name, url);
		return site;
	}

	/**
	 * Returns null when the data has errorCode, has the same version as mVersion, or lacks
	 * wcat.cats; otherwise it returns the top-level categories that parsed. A new version is
	 * stored before parsing, so a later call with that version returns null. A missing file or
	 * invalid JSON throws.
	 */
	private List<GuideCategory> parseJsonFile(String fileName)
			throws JSONException, FileNotFoundException {
		InputStream is = mContext.openFileInput(fileName);
		String jsonStr = JKUtils.convertStreamToString(is);
		JSONObject json = new JSONObject(jsonStr);
		boolean parseOk = true;
		if (json.has("errorCode")) {
			// 带错误码的数据一律不解析
			json.getInt("errorCode");
			parseOk = false;
		}
		if (parseOk) {
			if (json.has("version")) {
				int version = json.getInt("version");
				// For example, with mVersion 3, a file at version 3 returns null, while version 4
				// sets mVersion to 4 and is parsed.
				if (version == mVersion) {
					return null;
				} else {
					mVersion = version;
				}
			}
			JSONArray categories = null;
			if (json.has("wcat")) {
				JSONObject obj = json.getJSONObject("wcat");
				if (obj.has(GUIDE_CATEGORIES_TAG)) {
					categories = obj.getJSONArray(GUIDE_CATEGORIES_TAG);
				}
			}
			if (categories != null) {
				int size = categories.length();
				List<GuideCategory> list = new ArrayList<GuideCategory>(size);
				for (int i = 0; i < size; i++) {
					try {
						GuideCategory cate = parseCategory(categories.getJSONObject(i));
						list.add(cate);
					} catch (Exception e) {
					}
				}
				return list;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Searches the app's private file list for the guide file by exact name.
	 */
	private boolean guideJsonFileExist() {
		boolean exist = false;
		String[] files = mContext.fileList();
		for (String s : files) {
			if (s.equals(GUIDE_FILE_NAME)) {
				exist = true;
				break;
			}
		}
		return exist;
	}

	/**
	 * Keeps the first caller's application context; later context arguments are ignored.
	 */
	public static JKGuideManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new JKGuideManager(context);
		}
		return mInstance;
	}
	
	/**
	 * Each call replaces mTask with a new task, so cancel reaches only the most recent one.
	 */
	public void load(boolean accessNetwork) {
		mTask = new GuideDataLoadTask();
		mTask.execute(accessNetwork);
	}
	
	/**
	 * Requires that load has run, since mTask is assigned only there.
	 */
	public void cancel() {
		mTask.cancel(true);
	}

	@Override
	public void onGuideItemOpen(GuideCategory category, GuideSite item) {
	}

	private class GuideDataLoadTask extends
			AsyncTask<Boolean, List<GuideCategory>, List<GuideCategory>> {
		@Override
		protected void onProgressUpdate(List<GuideCategory>... values) {
			// Runs on the UI thread; the list is null when parsing failed or the version was
			// unchanged.
			List<GuideCategory> list = values[0];
			mGuideView.setGuideCategoryList(list);
		}

		@Override
		protected List<GuideCategory> doInBackground(Boolean... params) {
			boolean accessNetwork = params[0];
			List<GuideCategory> result = null;
			List<GuideCategory> categories = null;
			// 本地不存在json文件时，从assets复制
			boolean isFileExist = guideJsonFileExist();
			if (!isFileExist) {
				JKFileUtils.copyAssetsToFile(mContext, GUIDE_FILE_NAME, GUIDE_FILE_NAME);
			}
			try {
				// If parsing throws, the file is deleted, copied again from assets and parsed once
				// more; a second failure leaves categories null.
				categories = parseJsonFile(GUIDE_FILE_NAME);
			} catch (Exception e) {
				e.printStackTrace();
				mContext.deleteFile(GUIDE_FILE_NAME);
				JKFileUtils.copyAssetsToFile(mContext, GUIDE_FILE_NAME, GUIDE_FILE_NAME);
				try {
					categories = parseJsonFile(GUIDE_FILE_NAME);
				} catch (Exception ee) {
					ee.printStackTrace();
				}
			}
			// The local list is shown before any network work starts.
			publishProgress(categories);
			// Without network access the result stays null, because result is assigned only inside
			// this branch.
			if (accessNetwork && !isCancelled()) {
				InputStream is = null;
				// The base address comes from the goddess.portal system property when it is set.
				// Protocol or I/O failures leave the stream null, and the download is skipped.
				try {
					is = JKUtils.getStreamFromNetwork(
							System.getProperty("goddess.portal", "http://guide.example") + "/br/navigation/item/arealist/diaosi/?format=json", null, 5000);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (is != null) {
					// Any earlier temp file is removed so that the download starts from an empty
					// file.
					mContext.deleteFile(GUIDE_TEMP_FILE);
					try {
						OutputStream os = mContext.openFileOutput(GUIDE_TEMP_FILE,
								Context.MODE_PRIVATE);
						byte[] buffer = new byte[1024];
						int read;
						while (true) {
							// Cancellation is checked before each 1024-byte read; a cancelled
							// download deletes the partial temp file and gives a null result.
							if (isCancelled()) {
								os.close();
								is.close();
								mContext.deleteFile(GUIDE_TEMP_FILE);
								categories = null;
								break;
							}
							read = is.read(buffer);
							if (read != -1) {
								os.write(buffer, 0, read);
							} else {
								is.close();
								os.flush();
								os.close();
								try {
									// The temp file is parsed before it replaces the guide file,
									// so a download with errorCode, no categories or an unchanged
									// version is dropped. If the copy fails, the bundled asset is
									// restored instead.
									categories = parseJsonFile(GUIDE_TEMP_FILE);
									if(categories!=null) {
										boolean state = JKFileUtils.copyFile(mContext, GUIDE_TEMP_FILE, GUIDE_FILE_NAME);
										if(!state) JKFileUtils.copyAssetsToFile(mContext, GUIDE_FILE_NAME, GUIDE_FILE_NAME);
									} else {
										mContext.deleteFile(GUIDE_TEMP_FILE);
									}
								} catch (Exception e) {
									// A temp file that fails to parse is deleted, and the loop
									// ends with a null result.
									categories = null;
									mContext.deleteFile(GUIDE_TEMP_FILE);
									break;
								}
								JKFileUtils.copyFile(mContext, GUIDE_TEMP_FILE, GUIDE_FILE_NAME);
								break;
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				result = categories;
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<GuideCategory> categories) {
		}
	}

	public boolean onAddNew() {
		showAddDialog();
		return true;
	}

	private void showAddDialog() {
	}
}
