/*
 * Server calls for bookmark sync and password upkeep. Upload and download send the same identity
 * fields taken from a UserInfo. Upload also carries the command string and maps the reply's state
 * to a status code; the other calls return the raw body, or null on a non-OK status.
 * changePassword reads the current user from UserManager rather than taking one as an argument, so
 * a user must be logged in first.
 */
package com.norteren.goddess.api;

import android.content.Context;

import com.norteren.goddess.manager.UserManager;
import com.norteren.goddess.model.UserInfo;
import com.norteren.mobile.http.APISupport;
import com.norteren.mobile.http.HttpException;
import com.norteren.mobile.http.PostParameter;
import com.norteren.mobile.http.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkAPI extends APISupport {

	public BookmarkAPI(Context ctx) {
		super(ctx);
	}

	/**
	 * 返回的 state: 1（请求成功）、-1（请求失败）。
	 * 
	 * @param userInfo
	 * @param commands
	 * @return 0 成功，-2 请求失败，-1 其他错误
	 */

	public int uploadBookmark(UserInfo userInfo, String commands) {
		String urlStr = UniformRequest.getUploadBookmarkUrl();

		PostParameter[] params = new PostParameter[] {
				new PostParameter("format", "json"),
				new PostParameter("jikepid", userInfo.getJikePid()),
				new PostParameter("uid", userInfo.getUserId()),
				new PostParameter("uname", userInfo.getUserName()),
				new PostParameter("source", userInfo.getSource()),
				new PostParameter("command", commands) };

		// Starts at -1, so an HTTP or JSON error, a non-OK status, a missing state or any state
		// other than 1 or -1 returns -1. For example, {"state":1} gives 0 and {"state":-1} gives
		// -2.
		int ret = -1;
		try {
			Response res = this.post(urlStr, params, true);
			if (res.isOK()) {
				String json = res.asString();
				JSONObject o = new JSONObject(json);
				if (o.has("state")) {
					int state = o.getInt("state");
					if (state == 1) {
						ret = 0;
					} else if (state == -1) {
						ret = -2;
					}
				}
			}

		} catch (HttpException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * @param userInfo
	 * @param url
	 * @return
	 */
	public String downloadBookmarkJson(UserInfo userInfo, String url)
			throws HttpException {

		PostParameter[] params = new PostParameter[] {
				new PostParameter("format", "json"),
				new PostParameter("jikepid", userInfo.getJikePid()),
				new PostParameter("uid", userInfo.getUserId()),
				new PostParameter("uname", userInfo.getUserName()),
				new PostParameter("source", userInfo.getSource()) };

		// The URL comes from the caller, not UniformRequest.
		Response res = this.post(url, params);
		return res.isOK() ? res.asString() : null;
	}

	/**
	 * 
	 * @param url
	 *            ...
	 * @param email
	 * @return 请求返回的 json，失败时为 null
	 * @throws HttpException
	 */
	public String findPassword(String url, String email) throws HttpException {

		PostParameter[] params = new PostParameter[] {
				new PostParameter("format", "json"),
				new PostParameter("_ts_", System.currentTimeMillis()),
				new PostParameter("email", email) };
		Response res = this.post(url, params);
		return res.isOK() ? res.asString() : null;
	}

	public String changePassword(String url, String oldPass, String newPass)
			throws HttpException {
		// The jikepid is sent under the token key, and both new-password fields carry the same
		// newPass.
		PostParameter[] params = new PostParameter[] {
				new PostParameter("format", "json"),
				new PostParameter("token", UserManager.getInstance()
						.getUserInfo().getJikePid()),
				new PostParameter("uid", UserManager.getInstance()
						.getUserInfo().getUserId()),
				new PostParameter("oldPasswd", oldPass),
				new PostParameter("newPasswd1", newPass),
				new PostParameter("newPasswd2", newPass) };
		Response res = this.post(url, params);
		return res.isOK() ? res.asString() : null;
	}
}
