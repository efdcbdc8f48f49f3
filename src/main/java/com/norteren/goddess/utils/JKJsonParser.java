/*
 * Turns JSON text into the app's model objects: nested guide categories and sites read from a file
 * in the app's private storage, a quick-access icon response, app box categories with their items,
 * item update records, and plugin or skin update flags. One shared instance is created by init and
 * returned by getInstance, and its Context is used only to open the guide file. Guide parsing
 * recurses through parseGuideCategory and parseGuideSite, while app box parsing passes each array
 * element on as its string form to a single-item parser. Most public methods catch errors and
 * return null or false, but parseGuideCategoryFile lets JSONException and FileNotFoundException
 * reach its caller.
 */
package com.norteren.goddess.utils;

import android.content.Context;

import com.norteren.goddess.JKLog;
import com.norteren.goddess.model.AppboxCategoryItem;
import com.norteren.goddess.model.AppboxItem;
import com.norteren.goddess.model.GuideCategory;
import com.norteren.goddess.model.GuideSite;
import com.norteren.goddess.model.QuickAccessItem;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JKJsonParser {
	/**
	 * Assigned only by init, so getInstance returns null until init has run.
	 */
	private static JKJsonParser sInstance;
	/**
	 * Held for the life of the instance and read only by parseGuideCategoryFile to open files.
	 */
	private Context mContext;
	// ----------------------------------------------------------------------
	// 1、Guide Catetories Json
	private static final String GUIDE_CATEGORIES_NAMES = "CategorieNames";
	private static final String GUIDE_CATEGORIES_TAG = "Categories";
	private static final String GUIDE_ID_TAG = "Id";
	private static final String GUIDE_URL_TAG = "Url";
	private static final String GUIDE_NAME_TAG = "Name";
	private static final String GUIDE_SITES_TAG = "Sites";

	// ----------------------------------------------------------------------
	// 2、Quick Access json
	public static final String TAG_QUICK_ACCESS_URL = "url";
	public static final String TAG_QUICK_ACCESS_TITLE = "title";
	public static final String TAG_QUICK_ACCESS_ICON_URL = "imgUrl";

	/**
	 * Read by parseQuickAccessIcon, where 0 means success; the guide file is checked against a
	 * separate capitalised "Code" key and 200 instead.
	 */
	public static final String TAG_CODE = "code";
	public static final String TAG_VALUE = "value";

	// ----------------------------------------------------------------------
	// 3、应用盒子Json
	public static final String TAG_APPBOXCATEGORY_LIST = "itemList";
	public static final String TAG_APPBOXCATEGORY_IMG = "img";
	public static final String TAG_APPBOXCATEGORY_ID = "id";
	public static final String TAG_APPBOXCATEGORY_TITLE = "name";

	// 当前url内顶部应用各项内容
	public static final String TAG_APPBOXITEM_CUR_URL = "url";
	public static final String TAG_APPBOXITEM_CUR_IMG = "imgUrl";
	public static final String TAG_APPBOXITEM_CUR_TITLE = "title";

	public static final String TAG_APPBOXITEM_ID = "id";
	public static final String TAG_APPBOXITEM_IMG = "img";
	public static final String TAG_APPBOXITEM_DESC = "desc";
	public static final String TAG_APPBOXITEM_TOP = "top";
	public static final String TAG_APPBOXITEM_NAME = "name";

	// ----------------------------------------------------------------------
	// 4、应用盒子默认文件
	public static final String APPBOX_DEFAULT_FILE = "allapp.json";
	// ----------------------------------------------------------------------
	// 5、Guide Sites json
	public static final String GUIDE_DEFAULT_FILE_NAME = "true_diaosi.json";

	public JKJsonParser(Context context) {
		mContext = context;
	}

	/**
	 * 解析默认的GuideSites json文件
	 * 
	 * @return 集合
	 */
	public List<GuideCategory> parseDefaultGuideCategoryFile() {
		List<GuideCategory> pList = null;
		// Any failure, including a missing file or malformed JSON, is swallowed here, so callers
		// get null and no exception.
		try {
			pList = parseGuideCategoryFile(GUIDE_DEFAULT_FILE_NAME);
		} catch (Exception e) {
		}
		return pList;
	}

	/**
	 * 解析GuideSites的json文件
	 * 
	 * @param guideCategoryFile
	 *            文件名
	 * @return List集合
	 * @throws JSONException
	 * @throws FileNotFoundException
	 */
	public List<GuideCategory> parseGuideCategoryFile(String guideCategoryFile)
			throws JSONException, FileNotFoundException {
		List<GuideCategory> returnLi;
		// openFileInput reads from the app's private files directory and throws
		// FileNotFoundException if the name is absent there.
		InputStream in = mContext.openFileInput(guideCategoryFile);
		String jsonStr = JKUtils.convertStreamToString(in);
		JSONObject rootMenuJSON = new JSONObject(jsonStr);
		// A root without "Code" is treated as success; only a present code other than 200 gives a
		// null result.
		if (rootMenuJSON.has("Code")
				&& rootMenuJSON.getInt("Code") != 200) {
			returnLi = null;
		} else {
			JSONArray categoryArray = rootMenuJSON
					.getJSONArray(GUIDE_CATEGORIES_NAMES);
			int categoryArraySize = categoryArray.length();
			JSONObject obj;
			for (int i = 0; i < categoryArraySize; ++i) {
				obj = categoryArray.getJSONObject(i);
				obj.getString(GUIDE_NAME_TAG);
				obj.getInt(GUIDE_ID_TAG);
			}

			// The "Categories" array drives the result list; each entry becomes one top-level
			// GuideCategory in array order.
			categoryArray = rootMenuJSON.getJSONArray(GUIDE_CATEGORIES_TAG);
			int size = categoryArray.length();

			returnLi = new ArrayList<GuideCategory>(size);
			for (int i = 0; i < size; i++) {
				JSONObject category = categoryArray.getJSONObject(i);
				returnLi.add(parseGuideCategory(category));
			}
		}
		return returnLi;
	}

	/**
	 * Builds one category; "Name" and "Id" are required and throw JSONException if missing, while
	 * "Url" defaults to the empty string.
	 */
	private GuideCategory parseGuideCategory(JSONObject rootCategoryJSON)
			throws JSONException {
		String categoryName = rootCategoryJSON.getString(GUIDE_NAME_TAG);
		String categoryUrl = "";
		if (rootCategoryJSON.has(GUIDE_URL_TAG)) {
			categoryUrl = rootCategoryJSON.getString(GUIDE_URL_TAG);
		}
		GuideCategory cate = new GuideCategory(categoryName, categoryUrl);
		cate.mId = rootCategoryJSON.getInt(GUIDE_ID_TAG);
		// Nested "Categories" are parsed by calling this method again, so the category tree can be
		// any depth and an error anywhere fails the whole file.
		if (rootCategoryJSON.has(GUIDE_CATEGORIES_TAG)) {
			JSONArray categoryArray = rootCategoryJSON
					.getJSONArray(GUIDE_CATEGORIES_TAG);
			int size = categoryArray.length();
			for (int i = 0; i < size; i++) {
				JSONObject category = categoryArray.getJSONObject(i);
				cate.addSubCategory(parseGuideCategory(category));
			}
		}

		// Sites are attached after subcategories; a category may have both, either or neither.
		if (rootCategoryJSON.has(GUIDE_SITES_TAG)) {
			JSONArray siteArray = rootCategoryJSON.getJSONArray(GUIDE_SITES_TAG);
			int size = siteArray.length();
			for (int i = 0; i < size; i++) {
				JSONObject site = siteArray.getJSONObject(i);
				cate.addSites(parseGuideSite(site));
			}
		}

		return cate;
	}

	/**
	 * Both "Name" and "Url" are required here, so a site missing either fails the entire file
	 * parse.
	 */
	private GuideSite parseGuideSite(JSONObject siteJson) throws JSONException {
		String siteName = siteJson.getString(GUIDE_NAME_TAG);
		String siteUrl = siteJson.getString(GUIDE_URL_TAG);
		int strLen = siteName.length();
		// Names longer than four UTF-16 chars are cut to the first four, e.g. "ABCDEFG" becomes
		// "ABCD"; shorter names are kept whole.
		if (strLen > 4) {
			siteName = siteName.substring(0, 4);
		}
		return new GuideSite(siteName, siteUrl);
	}

	/**
	 * 解析网络请求返回的快速访问图标文件
	 * 
	 * @param jsonStr
	 *            json串
	 * @return 解析出的快速访问项；失败返回null
	 */
	public QuickAccessItem parseQuickAccessIcon(String jsonStr) {
		QuickAccessItem ret = null;
		try {
			JSONObject rootMenuJSON = new JSONObject(jsonStr);
			// An item is built only when "code" exists and equals 0; a missing code, another code
			// or a JSON error all give null.
			if (rootMenuJSON.has(JKJsonParser.TAG_CODE)
					&& rootMenuJSON.getInt(JKJsonParser.TAG_CODE) == 0) {// 请求成功返回
				ret = new QuickAccessItem();
				ret.setTitle(rootMenuJSON.getString(TAG_QUICK_ACCESS_TITLE));
				ret.setIconUrl(rootMenuJSON
						.getString(TAG_QUICK_ACCESS_ICON_URL));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	// ----------------------------------------------------------------------
	// 应用轮盘json解析函数
	// ----------------------------------------------------------------------

	/**
	 * 解析出所有应用轮盘目录数据
	 * 
	 * @param jsonStr
	 *            服务器返回字符串（json格式）
	 * @return 如果成功，返回解析后目录列表；不成功，返回null
	 */
	public List<AppboxCategoryItem> parseAppboxCategoryItems(String jsonStr) {
		List<AppboxCategoryItem> retAppboxCategoryItems = null;
		try {
			JSONObject rootObject = new JSONObject(jsonStr);// 根节点对象
			// (key,value):("catList": 对应的应用目录数组JSONArray对象)
			JSONArray appboxCategoryArray = rootObject
					.getJSONArray("catList");// 应用目录JSON数组
			int categorySize = appboxCategoryArray.length();
			retAppboxCategoryItems = new ArrayList<AppboxCategoryItem>(
					categorySize);
			// getString re-serialises each array element, which parseAppboxCategoryItem then
			// parses again as a standalone object.
			for (int i = 0; i < categorySize; ++i) {
				AppboxCategoryItem item = parseAppboxCategoryItem(appboxCategoryArray
						.getString(i));
				// Categories that fail to parse come back as null and are skipped, so the list can
				// be shorter than "catList".
				if (null != item) {
					retAppboxCategoryItems.add(item);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// An error at the root level, such as no "catList" array, discards any partial list
			// and returns null.
			retAppboxCategoryItems = null;
		}
		return retAppboxCategoryItems;

	}

	/**
	 * 解析出一个应用轮盘目录数据
	 * 
	 * @param jsonStr
	 *            服务器返回字符串（json格式）
	 * @return 如果成功，返回解析后目录；不成功，返回null
	 */
	public AppboxCategoryItem parseAppboxCategoryItem(String jsonStr) {
		AppboxCategoryItem item = null;
		try {
			JSONObject appboxCategoryObject = new JSONObject(jsonStr);// 某个目录json对象
			item = new AppboxCategoryItem();
			// "id", "name", "img" and "itemList" are all required; any one missing makes the whole
			// category null.
			item.setId(appboxCategoryObject.getInt(TAG_APPBOXCATEGORY_ID));
			item.setTitle(appboxCategoryObject.getString(TAG_APPBOXCATEGORY_TITLE));
			item.setImgUrl(appboxCategoryObject.getString(TAG_APPBOXCATEGORY_IMG));
			JSONArray itemsArray = appboxCategoryObject
					.getJSONArray(TAG_APPBOXCATEGORY_LIST);// 该目录对应的应用数组json对象
			int itemSize = itemsArray.length();
			List<AppboxItem> itemList = new ArrayList<AppboxItem>(itemSize);// 应用列表
			for (int j = 0; j < itemSize; ++j) {
				AppboxItem wrap_item = parseAppboxItem_Info(itemsArray
						.getString(j));
				if (null != wrap_item) {
					// Each item is stamped with its parent's id after the category id is set
					// above, tying items back to their category.
					wrap_item.setCategoryID(item.getId());
					itemList.add(wrap_item);
				}
			}
			item.setItems(itemList);
		} catch (Exception e) {
			e.printStackTrace();
			item = null;
		}
		return item;

	}

	/**
	 * 解析出所有应用轮盘update数据
	 * 
	 * @param jsonStr
	 *            服务器返回字符串（json格式）
	 * @return 如果成功，返回解析后目录列表；不成功，返回null
	 */
	public List<AppboxItem> parseAppboxItems_Update(String jsonStr) {
		List<AppboxItem> retAppboxItem = null;

		try {
			// The input must be a top-level JSON array; an object or malformed text makes this
			// method return null.
			JSONArray jsonDataList = new JSONArray(jsonStr);
			int itemsize = jsonDataList.length();
			retAppboxItem = new ArrayList<AppboxItem>(itemsize);
			for (int i = 0; i < itemsize; ++i) {
				AppboxItem item = parseAppboxItem_Update(jsonDataList
						.getString(i));
				if (null != item) {
					retAppboxItem.add(item);
				}
			}

		} catch (Exception E) {
			retAppboxItem = null;
		}

		return retAppboxItem;
	}

	/**
	 * 解析出一个应用轮盘update数据
	 * 
	 * @param jsonObject
	 *            单个JSONObject
	 * @return 解析完成后的AppboxItem
	 */
	public AppboxItem parseAppboxItem_Update(String jsonObject) {
		AppboxItem ret = null;

		try {
			JSONObject jsonData = new JSONObject(jsonObject);

			ret = new AppboxItem();

			// "id", "title", "imgUrl" and "url" are all required; if any is missing the item is
			// discarded as null.
			ret.setId(jsonData.getInt(TAG_APPBOXITEM_ID));
			ret.setCurTitle(jsonData.getString(TAG_APPBOXITEM_CUR_TITLE));
			ret.setCurImgUrl(jsonData.getString(TAG_APPBOXITEM_CUR_IMG));

			ret.setCurUrl(jsonData.getString(TAG_APPBOXITEM_CUR_URL));

		} catch (Exception e) {
			e.printStackTrace();
			ret = null;
		}

		return ret;
	}

	/**
	 * 解析出一个应用轮盘info数据
	 * 
	 * @param jsonObject
	 *            单个JSONObject
	 * @return 解析完成后的AppboxItem
	 */
	public AppboxItem parseAppboxItem_Info(String jsonObject) {
		AppboxItem ret = null;
		try {
			JSONObject jsonData = new JSONObject(jsonObject);

			ret = new AppboxItem();

			// Reads the item's name, description and image plus its "top" flag.
			ret.setId(jsonData.getInt(TAG_APPBOXITEM_ID));
			ret.setItemName(jsonData.getString(TAG_APPBOXITEM_NAME));
			ret.setItemDesc(jsonData.getString(TAG_APPBOXITEM_DESC));
			ret.setItemImgUrl(jsonData.getString(TAG_APPBOXITEM_IMG));
			// Only the integer 1 marks an item as top-suggested; 0, 2 or any other number gives
			// false.
			int topSuggest = jsonData.getInt(TAG_APPBOXITEM_TOP);
			ret.setTopSuggest((topSuggest == 1));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	// ----------------------------------------------------------------------

	// Instance

	public static void init(Context context) {
		// Each call replaces the shared instance, so the Context passed last is the one used for
		// file reads.
		sInstance = new JKJsonParser(context);
	}

	public static JKJsonParser getInstance() {
		return sInstance;
	}

	// ----------------------------------------------------------------------
	class Request_QuickAccess {
		/**
		 * The base address comes from the "goddess.portal" system property when set, else from the
		 * built-in default, and a fixed download path is appended.
		 */
		static final String URL = System.getProperty("goddess.portal", "http://203.0.113.10:8080") + "/browser/download.do?file=quickAccess.txt";

		String url;

		Request_QuickAccess() {
		}

		Map<String, String> toParam() {
			// Produces a single-entry map keyed "url"; the value is null if url was never
			// assigned.
			Map<String, String> retMap = new HashMap<String, String>();
			retMap.put("url", url);
			return retMap;
		}
	}

	/******************************* 处理皮肤更新相关 Start ********************************/

	/**
	 * 检查程序内置插件是否有更新
	 * 
	 * @param jsonStr
	 * @return 是否有更新
	 */
	public boolean parseCheckExtensionHasNewVer(String jsonStr) {
		boolean hasNewVer = false;
		try {
			JSONObject rootObject = new JSONObject(jsonStr);
			// Only a value of 1 reports an update; other numbers give false, and a missing key or
			// bad JSON is logged and also gives false.
			int iVerFlag = rootObject.getInt("updatePlug");
			hasNewVer = iVerFlag == 1 ? true : false;
		} catch (Exception e) {
			JKLog.LOGE(e.toString());
		}
		return hasNewVer;
	}

	/**
	 * 检查皮肤是否有新版本
	 * 
	 * @param jsonStr
	 * @return 是否有更新
	 */
	public boolean parseCheckSkinHasNewVer(String jsonStr) {
		boolean hasNewVer = false;
		try {
			JSONObject rootObject = new JSONObject(jsonStr);
			// Same rule as the plugin check, keyed on "updateSkin": 1 means a new skin version,
			// anything else or a parse error means none.
			int iVerFlag = rootObject.getInt("updateSkin");
			hasNewVer = iVerFlag == 1 ? true : false;
		} catch (Exception e) {
			JKLog.LOGE(e.toString());
		}

		return hasNewVer;
	}

	/********************************** 处理皮肤更新相关 End *********************************/
}
