/*
 * Wraps the account HTTP calls: registration, password login, third-party login, profile lookup,
 * and fetching a display name from the Sina or TX user-info services. Each method builds a
 * PostParameter array or a query string and sends it through the inherited post or get of
 * APISupport. The first four hand back the raw response body, or null on a non-OK status, and
 * leave JSON parsing to callers. The two name lookups parse out a single field themselves and
 * report failures as exceptions. Addresses for the app's own server come from UniformRequest.
 */
package com.norteren.goddess.api;

import android.content.Context;

import com.norteren.goddess.JKLog;
import com.norteren.goddess.accounts.SinaException;
import com.norteren.goddess.accounts.TXException;
import com.norteren.goddess.utils.HttpUtils;
import com.norteren.mobile.http.APISupport;
import com.norteren.mobile.http.HttpException;
import com.norteren.mobile.http.PostParameter;
import com.norteren.mobile.http.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountAPI extends APISupport {

	/**
	 * The host is read from the goddess.portal system property when it is set, otherwise the
	 * built-in default is used; the path is appended either way.
	 */
	private static final String URL_GET_SINA_USERINFO = System.getProperty("goddess.portal", "https://api.weibo.com") + "/2/users/show.json";

	/**
	 * Built the same way as URL_GET_SINA_USERINFO, with its own default host.
	 */
	private static final String URL_GET_TX_USERINFO = System.getProperty("goddess.portal", "http://open.t.qq.com") + "/api/user/info";

	public AccountAPI(Context ctx) {
		super(ctx);
	}

	/**
	 * Both password fields are posted as entered, so any check that they match is left to the
	 * server. Returns the body on an OK status and null otherwise; transport errors propagate as
	 * HttpException.
	 */
	public String getRegisterJson(String userName, String passWd1,
			String passWd2) throws HttpException {
		String urlStr = UniformRequest.getRegisterUrl();
		PostParameter[] params = new PostParameter[] {
				new PostParameter("format", "json"),
				new PostParameter("userName", userName),
				new PostParameter("passwd", passWd1),
				new PostParameter("passwd2", passWd2) };
		String json = null;

		Response res = this.post(urlStr, params, true);
		if (res.isOK()) {
			json = res.asString();
		}
		return json;
	}

	/**
	 * 
	 * @param userName
	 * @param passWd
	 * @return 登录返回的 json，请求失败时为 null
	 * @throws HttpException
	 */
	public String getLoginJson(String userName, String passWd)
			throws HttpException {
		PostParameter[] params = new PostParameter[] {
				new PostParameter("format", "json"),
				new PostParameter("userName", userName),
				new PostParameter("passwd", passWd) };
		Response res = this.post(UniformRequest.getLoginUrl(), params);
		System.out.println("getLoginUrl = " + UniformRequest.getLoginUrl());
		return res.isOK() ? res.asString() : null;
	}

	/**
	 * 
	 * @param token
	 * @param uid
	 * @param info
	 * @param source
	 *            sina / tx
	 * @return 登录返回的 json，请求失败时为 null
	 * @throws HttpException
	 */
	public String getLoginJsonWithThirdAccount(String token, String uid,
			String info, String source) throws HttpException {
		// source is passed through unchecked, the javadoc lists sina or tx, and info is sent under
		// the uname key.
		PostParameter[] params = new PostParameter[] {
				new PostParameter("format", "json"),
				new PostParameter("uid", uid),
				new PostParameter("uname", info),
				new PostParameter("source", source),
				new PostParameter("token", token) };
		Response res = this
				.post(UniformRequest.getLoginThirdUrl(), params, true);
		return res.isOK() ? res.asString() : null;
	}

	/**
	 * The session id is sent under the jikepid key; a non-OK status gives null.
	 */
	public String getUserInfoJsonFromNet(String sid) throws HttpException {
		String urlStr = UniformRequest.getUserInfoUrl();
		PostParameter[] params = new PostParameter[] {
				new PostParameter("format", "json"),
				new PostParameter("jikepid", sid) };
		Response res = this.post(urlStr, params);
		return res.isOK() ? res.asString() : null;
	}

	/***
	 * 返回新浪用户的 screen_name，没有时返回 null
	 * 
	 * @throws SinaException
	 *             HTTP 状态码不正常时抛出
	 */
	public String getSinaUserInfo(String token, long uid) throws SinaException,JSONException {
		// The token is appended as-is, so it must already be URL-safe; uid is a long and needs no
		// encoding.
		StringBuffer sb = new StringBuffer(URL_GET_SINA_USERINFO);
		sb.append("?access_token=").append(token).append("&uid=").append(uid);

		try {
			// A non-OK status becomes a SinaException carrying the code. An HttpException from the
			// transport is caught below and ends in a null return, so callers see two failure
			// shapes.
			Response res = this.get(sb.toString(), true);
			if (!res.isOK()) {
				throw new SinaException("error status code:",
						res.getStatusCode());
			}
			String json = res.asString();
			JSONObject jo = new JSONObject(json);
			// A missing screen_name gives null; a body that is not JSON throws JSONException to
			// the caller.
			if (jo.has("screen_name"))
				return jo.getString("screen_name");

		} catch (HttpException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 返回腾讯用户的 nick，没有时返回 null
	 */
	public String getTXUserInfo(String id, String okey, String key, String token)
			throws HttpException,TXException,JSONException {

		// Values are concatenated into the query as-is; oauth_version and scope are fixed, and
		// clientip comes from HttpUtils.getIP() at call time.
		StringBuffer sb = new StringBuffer(URL_GET_TX_USERINFO);
		sb.append("?format=json")							//数据返回的格式
		.append("&openid=").append(id)							//QQ登录的openid号码
		.append("&openkey=").append(okey)				
		.append("&oauth_consumer_key=").append(key)				//第三方在开放平台注册的app key 
		.append("&access_token=").append(token)
		.append("&oauth_version=2.a")
		.append("&scope=all")
		.append("&clientip=").append(HttpUtils.getIP());

		Response res = this.get(sb.toString());
		if (!res.isOK()) {
			// An HTTP failure carries ret and errcode of 0, which sets it apart from the
			// service-level failures below, where ret is non-zero.
			throw new TXException(0, 0, "error net code:" + res.getStatusCode());
		}
		String content= res.asString();
		JSONObject jo= new JSONObject(content);
	
		// The service reports errors in the body. Any non-zero ret is logged with the whole body
		// and thrown as a TXException with errcode and msg; getInt throws JSONException if a key
		// is absent.
		int iret=jo.getInt("ret");
		if(iret!=0){
			JKLog.LOGW("bad request: "+content);
		
			int errCode=jo.getInt("errcode");
			String msg=jo.getString("msg");
			throw new TXException(iret,errCode, msg);
		}
		
		// On success the profile sits under data, which is read as text and parsed a second time;
		// an absent nick gives null.
		content=jo.getString("data");
		jo= new JSONObject(content);
		if (jo.has("nick")) {
			return jo.getString("nick");
		}
		return null;

	}
}
