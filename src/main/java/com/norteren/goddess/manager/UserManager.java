/*
 * Wraps the account and bookmark-sync calls behind one lazily created instance that returns
 * integer status codes instead of throwing. Login, third-party login and registration send a
 * request through AccountAPI, parse the JSON reply and write the results into the shared
 * mUserInfo, which later calls read for the jikepid and credentials. A successful login goes on to
 * fetch the user's id and nickname. Bookmark download always uploads pending local changes first
 * and only then replaces local bookmarks with the server copy and records the server's data
 * version. Any exception becomes a status code.
 */
package com.norteren.goddess.manager;

import android.util.Log;

import com.norteren.goddess.JKBrowserApplication;
import com.norteren.goddess.api.AccountAPI;
import com.norteren.goddess.api.BookmarkAPI;
import com.norteren.goddess.api.UniformRequest;
import com.norteren.goddess.model.UserInfo;
import com.norteren.goddess.sync.BaseData;
import com.norteren.goddess.sync.SyncManager;
import com.norteren.mobile.browser.controller.JKControllers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserManager {
	private final String TAG = "UserManager";

	// 新浪登录的源标识 XL
	public static final String SOURCE_SINA = "XL";
	// 腾讯登录的源标识 TX
	public static final String SOURCE_TENCENT = "TX";
	// 机客登录的源标识 JK
	public static final String SOURCE_JIKE = "JK";
	
	// 第三方账号类型
	public static final int THIRD_SINA = 1;//sina
	public static final int THIRD_TENCENT = 2;//tencent

	// 操作成功
	public static final int CODE_SUCCESS = 0;
	// 操作失败
	public static final int CODE_FAIL = -1;
	/**
	 * No comment of its own: it is returned when the user-info reply's state is "INVALID".
	 */
	public static final int CODE_INVALID = -2;
	public static final int CODE_WARNING = -3;
	// 网络链接不可用
	public static final int CODE_NET_FAULT = -4;
	// 注册频繁
	public static final int CODE_REGISTER_FREQUENCY = -5;
	// 注册名称已存在
	public static final int CODE_REGISTER_NAME_EXIST = -6;
	
	/**
	 * State strings in the server's JSON replies, which the parse methods map onto the CODE_
	 * constants.
	 */
	private final String RESULT_FAIL = "FAIL";
	private final String RESULT_SUCCESS = "SUCCESS";
	private final String RESULT_INVALID = "INVALID";
	private final String RESULT_WARNING = "WARNING";
	private final String RESULT_NET_FAULT = "NET_FAULT";

	/**
	 * Created on the first getInstance call and reused afterwards, so every caller sees the same
	 * mUserInfo and mSyncManager.
	 */
	private static UserManager mInstance = null;
	/**
	 * Filled in step by step by the parse methods (jikepid first, then user id and nickname).
	 * Later requests read it, and setUserInfo replaces it outright.
	 */
	private UserInfo mUserInfo;
	private SyncManager mSyncManager;

	public static boolean hasRegister=false;
	public static boolean hasInitialedBookmarkCount=false;

	private UserManager() {
		mUserInfo = new UserInfo();
		mSyncManager = new SyncManager();
	}

	public static UserManager getInstance() {
		if (mInstance == null) {
			mInstance = new UserManager();
		}
		return mInstance;
	}

	public UserInfo getUserInfo() {
		return mUserInfo;
	}
	
	public void setUserInfo(UserInfo userInfo){
		mUserInfo = userInfo;
	}

	public int login(String userName, String passWd) {

		// Any exception from the request or parsing is turned into CODE_NET_FAULT below, so
		// callers receive a code rather than an exception.
		int code = CODE_FAIL;
		String resultStr = null;
		try {
			AccountAPI accountAPI = new AccountAPI(
					JKBrowserApplication.getApplication());
			resultStr = accountAPI.getLoginJson(userName, passWd);
			System.out.println("login ret = " + resultStr);
			code = parseLoginResult(resultStr);
			if(code == CODE_SUCCESS){
				// Name, password and source are stored only when the reply carried a non-empty
				// jikepid. If the server sends an empty one, the fields keep their earlier values.
				if(!(mUserInfo.getJikePid()==null || mUserInfo.getJikePid().equals("")))
				{
					mUserInfo.setUserName(userName);
					mUserInfo.setPassWord(passWd);
					mUserInfo.setSource(SOURCE_JIKE);
	
				}
			}
		} catch (Exception e) {
			code = CODE_NET_FAULT;
			e.printStackTrace();
		}
		return code;
	}

	/**
	 * login with responsed token
	 */
	public int loginWithThirdAccount(String token,String responsedToken,String openId,String source) {
		String resultStr = null;
		int code = CODE_FAIL;
		try {
			AccountAPI accountAPI = new AccountAPI(
					JKBrowserApplication.getApplication());
			resultStr = accountAPI.getLoginJsonWithThirdAccount(token,responsedToken,openId,source);
			code = parseLoginResult(resultStr);
			if(code == CODE_SUCCESS){
				if(!(mUserInfo.getJikePid()==null || mUserInfo.getJikePid().equals("")))
				{
					// For third-party accounts the openId is stored as the user name, and no
					// password is kept.
					mUserInfo.setUserName(openId);
					mUserInfo.setSource(source);
	
				}
			}
		} catch (Exception e) {
			code = CODE_NET_FAULT;
			e.printStackTrace();
		}
		return code;
	}
	
	private int parseLoginResult(String resultStr) {
		int code = CODE_FAIL;

		try {
			// Reply states map as follows: SUCCESS with a jikepid returns the result of
			// getUserInfoFromNet, and SUCCESS without one stays CODE_FAIL. NET_FAULT gives
			// CODE_NET_FAULT (-4) and WARNING gives CODE_WARNING (-3). Any other state, a missing
			// state or malformed JSON gives CODE_FAIL.
			JSONObject root = new JSONObject(resultStr);
			if (root.has("state")) {
				String state = root.getString("state");
				if (state.equals(RESULT_SUCCESS)) {
					if (root.has("jikepid")) {
						mUserInfo.setJikePid(root.getString("jikepid"));
						// The jikepid must be set on mUserInfo before this call, because
						// getUserInfoFromNet reads it from there.
						code = getUserInfoFromNet();
					}
				} else if (state.equals(RESULT_NET_FAULT)) {
					code = CODE_NET_FAULT;
				} else if (state.equals(RESULT_WARNING)) {
					code = CODE_WARNING;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return code;
	}

	public int register(String userName, String passWd1, String passWd2) {
		int code;
		try {
			AccountAPI accountAPI = new AccountAPI(
					JKBrowserApplication.getApplication());
			String resultStr = accountAPI.getRegisterJson(userName, passWd1,
					passWd2);
			code = parseRegisterResult(resultStr, userName);
		} catch (Exception e) {
			code = CODE_NET_FAULT;
			e.printStackTrace();
		}

		return code;
	}

	private int parseRegisterResult(String resultStr, String userName) {
		try {
			// Registration replies use numeric state strings. For example "-3" becomes
			// CODE_NET_FAULT (-4) and "-5" becomes CODE_REGISTER_NAME_EXIST (-6). An unlisted
			// state, or a "0" reply without a jikepid key, falls through to CODE_FAIL.
			JSONObject root = new JSONObject(resultStr);
			String state = root.getString("state");
			if (state.equals("0")) {
				mUserInfo.setJikePid(root.getString("jikepid"));
				// used for register;
				mUserInfo.setUserName(userName);
				// The user id is set to the user name here, because this path never calls
				// getUserInfoFromNet.
				mUserInfo.setUserId(userName);
				mUserInfo.setSource(SOURCE_JIKE);
				return CODE_SUCCESS;
			} else if (state.equals("-1")) {
				return CODE_REGISTER_FREQUENCY;// 注册频繁
			} else if (state.equals("-3")) {
				return CODE_NET_FAULT;// 网络链接不可用
			} else if (state.equals("-5")) {
				return CODE_REGISTER_NAME_EXIST;// 注册名称已存在
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return CODE_FAIL;
	}

	public int getUserInfoFromNet() {
		int code;
		try {
			AccountAPI accountAPI = new AccountAPI(
					JKBrowserApplication.getApplication());
			String resultStr = accountAPI
					.getUserInfoJsonFromNet(mUserInfo.getJikePid());
			code = parseUserInfoResult(resultStr);
		} catch (Exception e) {
			code = CODE_NET_FAULT;
			e.printStackTrace();
		}
		return code;
	}

	private int parseUserInfoResult(String resultStr) {
		int code = CODE_FAIL;
		try {
			JSONObject root = new JSONObject(resultStr);
			if (root.has("state")) {
				String state = root.getString("state");
				if (state.equals(RESULT_SUCCESS)) {
					// On SUCCESS the "user" object with "userId" and "nickName" is required, and a
					// missing key ends in CODE_FAIL through the JSONException catch.
					JSONObject user = root.getJSONObject("user");
					mUserInfo.setUserId(user.getString("userId"));
					mUserInfo.setNickName(user.getString("nickName"));
					code = CODE_SUCCESS;
				} else if (state.equals(RESULT_INVALID)) {
					code = CODE_INVALID;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return code;
	}

	/**
	 * @return 0 if succeed, an error code otherwise
	 */
	public int uploadData() {

		// The literals -1 and -4 here and in downloadData equal CODE_FAIL and CODE_NET_FAULT.
		int code = -1;
		try {
			String commands = mSyncManager.getUploadCommand();
			StringBuffer uploadCommandsStrBuffer = new StringBuffer();
			// An empty command string returns success without any network call. If the result is
			// null, the buffer stays empty and an empty body is still uploaded.
			if (commands != null) {
				if (commands.length() == 0) {
					Log.i(TAG, "There is no changes");
					return 0;
				} else {
					// Builds {"commands":[C],"currentVersionNum":V}, where C is the comma-joined
					// command text from SyncManager and V is the locally stored data version.
					uploadCommandsStrBuffer.append("{\"commands\":[");
					uploadCommandsStrBuffer.append(commands);
					uploadCommandsStrBuffer.append("]");
					uploadCommandsStrBuffer.append(",\"currentVersionNum\":");
					uploadCommandsStrBuffer.append(JKControllers
							.getSettingController().getUserPreferences()
							.getUserDataVersion());
					uploadCommandsStrBuffer.append("}");
					Log.i(TAG, "Commands = "
							+ uploadCommandsStrBuffer.toString());
				}
			}
			BookmarkAPI bookmarkAPI = new BookmarkAPI(
					JKBrowserApplication.getApplication());
			code = bookmarkAPI.uploadBookmark(mUserInfo,
					uploadCommandsStrBuffer.toString());
			if (code == 0) {
				// Pending commands are cleared and the backup time is recorded only after the
				// server accepted the upload, so a failed upload keeps them for the next attempt.
				mSyncManager.clearCommands();
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date date = new Date();
				String backupDate = sdf.format(date);
				JKControllers.getSettingController().getUserPreferences()
						.setUserDataBackupDate(backupDate);
			}
		} catch (Exception e) {
			code = -4;
			e.printStackTrace();
		}
		return code;
	}

	/**
	 * @return 0 if succeed, an error code otherwise
	 */
	public int downloadData() {

		int code = -1;
		// Uploading first keeps local edits from being overwritten by the server copy. Any upload
		// error is returned as is, and the download is skipped.
		int uploadResult = uploadData();
		if (uploadResult != 0) {
			Log.e(TAG, "upload failed!!");
			code = uploadResult;
		} else {
			try {
				BookmarkAPI bookmarkAPI = new BookmarkAPI(
						JKBrowserApplication.getApplication());
				String bookmarkUrl = UniformRequest.getDownloadBookmarkUrl();
				String result = bookmarkAPI.downloadBookmarkJson(mUserInfo,
						bookmarkUrl);
				code = parseDownloadResult(result);
			} catch (Exception e) {
				code = -4;
				e.printStackTrace();
			}
		}
		return code;
	}

	private int parseDownloadResult(String jsonString) {

		Log.i(TAG, "Info = " + jsonString);
		ArrayList<BaseData.Bookmark> bookmarkList = new ArrayList<BaseData.Bookmark>();
		try {
			JSONObject root = new JSONObject(jsonString);
			// The server version is saved before the bookmark data is parsed. A JSONException
			// later in this method therefore still leaves the new version stored.
			String version = root.getString("currentVersionNum");
			float versionNum = Float.parseFloat(version);
			JKControllers.getSettingController().getUserPreferences()
					.setUserDataVersion(versionNum);
			String data = root.getString("data");
			// The literal text "null" means the server holds no bookmarks. The empty list is still
			// passed to updateBookmark below.
			if(!data.equals("null")){
				JSONObject child = new JSONObject(data);
				JSONArray children = child.getJSONArray("children");
	
				for (int i = 0; i < children.length(); i++) {
					JSONObject item = children.getJSONObject(i);
					String type = item.getString("type");
					if (type.equals("DIR")) {
						BaseData.BookmarkFolder dir = new BaseData.BookmarkFolder();
						dir.setName(item.getString("name"));
	
						// A folder with an empty parent gets "/", while top-level files get "//"
						// below.
						String parent = item.getString("parent");
						if (parent.equals(""))
							parent = "/";
						dir.setParent(parent);
	
						dir.setPosition(item.getInt("position"));
	
						bookmarkList.add(dir);
	
						// Only one level of nesting is read: every entry inside a folder is built
						// as a file, whatever its type.
						JSONArray dirChildren = item.getJSONArray("children");
						for (int j = 0; j < dirChildren.length(); j++) {
							JSONObject dirItem = dirChildren.getJSONObject(j);
							BaseData.BookmarkFile bookmark = new BaseData.BookmarkFile();
	
							bookmark.setName(dirItem.getString("name"));
	
							bookmark.setTitle(dirItem.getString("title"));
	
							bookmark.setUrl(dirItem.getString("url"));
	
							String dirItemParent = dirItem.getString("parent");
							if (dirItemParent.equals(""))
								dirItemParent = "/";
							bookmark.setParent(dirItemParent);
	
							bookmark.setPosition(dirItem.getInt("position"));
	
							bookmarkList.add(bookmark);
						}
	
					} else {
						BaseData.BookmarkFile bookmark = new BaseData.BookmarkFile();
						bookmark.setName(item.getString("name"));
	
						bookmark.setTitle(item.getString("title"));
	
						bookmark.setUrl(item.getString("url"));
	
						// An empty parent is the top level, where files sit under "//".
						String itemParent = item.getString("parent");
						if (itemParent.equals(""))
							itemParent = "//";
						bookmark.setParent(itemParent);
	
						bookmark.setPosition(item.getInt("position"));
	
						bookmarkList.add(bookmark);
	
					}
				}
			}

			// Pending commands are cleared only when the local update succeeds. Otherwise, or
			// after malformed JSON, the method returns -1.
			boolean result = mSyncManager.updateBookmark(bookmarkList);
			if (result == true) {
				mSyncManager.clearCommands();
				return 0;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return -1;
	}
	
	/**
	 * Returns the raw JSON reply text, or null if the request threw.
	 */
	public String getBookmarkCountFromServer(){
		String result=null;
		try {
			BookmarkAPI bookmarkAPI = new BookmarkAPI(
					JKBrowserApplication.getApplication());
			String bookmarkUrl = UniformRequest.getDownloadBookmarkCountUrl();
			result = bookmarkAPI.downloadBookmarkJson(mUserInfo,
					bookmarkUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public String inputStream2String(InputStream is) throws IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		String str = "";
		String result = "";
		// readLine strips line terminators and they are not added back, so a stream holding "a\nb"
		// yields "ab". The stream is read with the platform default charset.
		while ((str = br.readLine()) != null) {
			result += str;
		}
		return result;
	}
	
	/**
	 * @param name
	 *            用户名原始字符
	 * @param word
	 *            用户密码原始字符
	 * @return PBKDF2 hash of the password, salted with the username, in hex
	 */
	public String hashPassword(String name, String word) {
		try {
			// Runs PBKDF2 with HMAC-SHA1, 10000 iterations and the UTF-8 bytes of the name as
			// salt, producing a 256-bit key. That key is 32 bytes, which prints as 64 hex digits.
			PBEKeySpec spec = new PBEKeySpec(word.toCharArray(), name.getBytes("UTF-8"), 10000, 256);
			byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
			// BigInteger drops leading zero bytes, so %064x pads back to the full 64 digits. For
			// example, a hash starting with 0x00 would otherwise print only 62 digits. Any failure
			// returns null.
			return String.format("%064x", new BigInteger(1, hash));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public int changePassWord(String oldPassword, String newPassword) {
		int code = -1;
		try {
			BookmarkAPI bookmarkAPI = new BookmarkAPI(
					JKBrowserApplication.getApplication());
			String changePasswordUrl = UniformRequest.getChangePasswordUrl();
			String result = bookmarkAPI.changePassword(changePasswordUrl,
					oldPassword, newPassword);
			// Only a reply whose integer "state" is 0 counts as success. A null reply, another
			// value or a parse error returns -1.
			if (result != null) {
				JSONObject root = new JSONObject(result);
				int httpResultCode = root.getInt("state");
				if (httpResultCode == 0) {
					code = 0;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return code;
	}

	public int findPassWord(String userName) {
		int code = -1;
		try {
			BookmarkAPI bookmarkAPI = new BookmarkAPI(
					JKBrowserApplication.getApplication());
			String findPasswordUrl = UniformRequest.getFindPasswordUrl();
			String result = bookmarkAPI.findPassword(findPasswordUrl, userName);
			if (result != null) {
				JSONObject root = new JSONObject(result);
				// Unlike changePassWord, this reply signals success with "code" equal to 1, which
				// maps to 0. Everything else returns -1.
				int httpResultCode = root.getInt("code");
				if (httpResultCode == 1) {
					code = 0;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return code;
	}

}
