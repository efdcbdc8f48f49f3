/*
 * Static helpers for a browser app: Umeng analytics events, short toasts, relative-time labels,
 * clipboard access, device identifiers, download file names, media-extension checks and blocking
 * Apache HttpClient requests. Each request method sends a GET or POST and returns the response
 * body stream only for status 200 with an entity whose length is not zero; in every other case it
 * returns null. All of them except getStreamWithPost get their client from getDefaultHttpClient.
 * getQueryString and getDeviceUniqueID compute device data once and reuse it: the first keeps it
 * in a static field, the second in the settings preference. initSpeedTest and testSpeed share
 * lastTime and count to log the milliseconds between steps.
 */
package com.norteren.goddess.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.norteren.goddess.JKBrowserApplication;
import com.norteren.goddess.R;
import com.norteren.mobile.browser.controller.JKControllers;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class JKUtils {
	/**
	 * 点击某个功能按钮
	 * */
	public static void doMobEvent(String evtName) {
		// The application context is used, so callers need no Context of their own.
		MobclickAgent.onEvent(JKBrowserApplication.getApplication(), evtName);
	}

	/**
	 * evt2 is handed to MobclickAgent.onEvent together with evt1, as the extra argument of that
	 * call.
	 */
	public static void doMobEvent(String evt1, String evt2) {
		MobclickAgent.onEvent(JKBrowserApplication.getApplication(), evt1, evt2);
	}

	/**
	 * 判断是否是模拟器
	 * */
	public static boolean isSimulator() {
		// Two checks run in order: first the device ID against a fixed string, ignoring case.
		TelephonyManager telmgr = (TelephonyManager) JKBrowserApplication.getApplication().getSystemService(
				Context.TELEPHONY_SERVICE);
		final String deviceID = telmgr.getDeviceId();
		boolean isEmulator = "000000000000000".equalsIgnoreCase(deviceID);
		// This is reached only when the ID did not match; an operator name of "Android", in any
		// case, then marks an emulator. A null name counts as a real device.
		if (!isEmulator) {
			String op = telmgr.getNetworkOperatorName();
			if (op != null && op.equalsIgnoreCase("Android")) {
				isEmulator = true;
			} else
				isEmulator = false;
		}
		return isEmulator;
	}

	/**
	 * Both overloads use the application context, so they work without an Activity, with the short
	 * duration from TOASTLENGTH.
	 */
	public final static void toast(String text) {
		Toast.makeText(JKBrowserApplication.getApplication(), text, TOASTLENGTH).show();
	}

	public final static void toast(int textId) {
		Toast.makeText(JKBrowserApplication.getApplication(), textId, TOASTLENGTH).show();
	}

	private final static int TOASTLENGTH = Toast.LENGTH_SHORT;

	/**
	 * Durations are in seconds: a minute is 60, an hour 3600 and a day 86400.
	 */
	private final static int SEC_MINUTE = 60;
	private final static int SEC_HOUR = 60 * SEC_MINUTE;
	private final static int SEC_DAY = 24 * SEC_HOUR;

	/**
	 * The unit is chosen by strict thresholds on the elapsed seconds. For example, 7500 s is not
	 * over 86400 but is over 3600, so it gives 7500/3600 = 2 hours. Exactly 3600 s is not over an
	 * hour, so it shows 60 minutes.
	 */
	public final static String calTimePassed(Context context, long time) {
		// time is a millisecond timestamp. The division by 1000 happens before the cast to int, so
		// only whole seconds count.
		int duration = (int) ((System.currentTimeMillis() - time) / 1000);
		Resources res = context.getResources();
		String string;

		// A day or more gives the day string alone. Every shorter span is wrapped in
		// tab_last_open.
		if (duration > SEC_DAY) {
			// 几天前
			string = res.getString(R.string.tab_time_day, duration / SEC_DAY);
		} else {
			String text = "";
			if (duration > SEC_HOUR) {
				int hour = duration / SEC_HOUR;
				text += res.getString(R.string.tab_time_hour, hour);
			} else if (duration > SEC_MINUTE) {
				int minute = duration / SEC_MINUTE;
				text += res.getString(R.string.tab_time_min, minute);
			} else {
				int second = duration;
				// Under one second would show as 0, so it is raised to 1.
				if (second == 0) {
					second++;
				}
				text += res.getString(R.string.tab_time_sec, second);
			}
			string = res.getString(R.string.tab_last_open, text);
		}
		return string;
	}

	/**
	 * 获取剪切板的内容
	 * */
	public final static String getCCPText(Context context) {
		ClipboardManager clipman = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		CharSequence sequence = clipman.getText();
		// An empty clipboard yields "" instead of null, so callers can use the result directly.
		return (sequence == null ? "" : sequence.toString());
	}

	/**
	 * 将输入流转换成字符串
	 * */
	public static String convertStreamToString(InputStream is) {
		/*
		 * To convert the InputStream to String we use the
		 * BufferedReader.readLine() method. We iterate until the BufferedReader
		 * return null which means there's no more data to read. Each line will
		 * appended to a StringBuilder and returned as String.
		 */
		BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8192);
		// Each line is appended with "\n". The result therefore ends in a newline, and "\r\n" line
		// ends become "\n". The reader uses the platform default charset.
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			// A read failure returns null. The finally block still closes the stream.
			Log.e("JKBrowser", "Caught IOException in convertStreamToString()", e);
			return null;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				Log.e("JKBrowser", "Caught IOException in convertStreamToString()", e);
				// A return in finally replaces the normal result, so a failed close gives null
				// even after a full read.
				return null;
			}
		}
		return sb.toString();
	}

	public static DefaultHttpClient getDefaultHttpClient(int timeoutMilliseconds) {
		// HttpParams and HttpClient are the Apache components which covers
		// arrangements, like timeout,user agent, etc.
		// Only used in this method, so it is created here instead of the class
		// level. This makes this method thread-safe as well.
		HttpParams httpParams;
		httpParams = new BasicHttpParams();
		// A zero or negative timeout leaves the HttpClient defaults in place for both the connect
		// and read timeouts.
		if (timeoutMilliseconds > 0) {
			// a timeout for being connected
			HttpConnectionParams.setConnectionTimeout(httpParams, timeoutMilliseconds);
			// a timeout for a connected client receiving data.
			HttpConnectionParams.setSoTimeout(httpParams, timeoutMilliseconds);
		}
		HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
		return new DefaultHttpClient(httpParams);
	}

	/**
	 * 用apache的方式获取url的内容，并以流的形式返回
	 * */
	public static InputStream getStreamFromNetwork(String url, int timeoutMilliseconds)
			throws ClientProtocolException, IOException {
		// The User-Agent header is sent with an empty value.
		return getStreamFromNetwork(url, "", timeoutMilliseconds);
	}

	/**
	 * 用apache的方式获取url的内容，并以流的形式返回
	 * */
	public static InputStream getStreamFromNetwork(String url, String userAgent, int timeoutMilliseconds)
			throws ClientProtocolException, IOException {
		// execute is a blocking call, it might be a good idea to run it in an
		// own thread

		HttpGet httpget = new HttpGet(url);
		// The header is added even when userAgent is empty.
		httpget.addHeader("User-Agent", userAgent);
		HttpClient httpclient = getDefaultHttpClient(timeoutMilliseconds);
		HttpResponse response = httpclient.execute(httpget);
		HttpEntity entity = response.getEntity();

		// A length of -1 (unknown, for example a chunked reply) still returns the stream. Only a
		// declared length of 0 gives null. The caller reads and closes the returned stream.
		if (response.getStatusLine().getStatusCode() == 200 && entity != null) {
			if (entity.getContentLength() != 0) {
				return entity.getContent();
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * 用apache的方式获取url的内容，并以流的形式返回,带head
	 * */
	public static InputStream getStreamFromNetworkWithHeader(String url, String userAgent,
			int timeoutMilliseconds, Map<String, String> map) throws ClientProtocolException, IOException {
		// execute is a blocking call, it might be a good idea to run it in an
		// own thread

		HttpGet httpget = new HttpGet(url);
		httpget.addHeader("User-Agent", userAgent);
		// Map entries are appended as extra headers after User-Agent. addHeader does not replace,
		// so a "User-Agent" key produces a second header. The map must not be null.
		Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			httpget.addHeader(entry.getKey(), entry.getValue());
		}
		HttpClient httpclient = getDefaultHttpClient(timeoutMilliseconds);

		HttpResponse response = httpclient.execute(httpget);
		HttpEntity entity = response.getEntity();

		if (response.getStatusLine().getStatusCode() == 200 && entity != null) {
			if (entity.getContentLength() != 0) {
				return entity.getContent();
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * 用apache的方式获取url的内容，并以流的形式返回,带head post
	 * */
	public static InputStream getStreamFromNetworkWithHeaderPost(String url, int timeoutMilliseconds,
			Map<String, String> map) throws ClientProtocolException, IOException {

		HttpPost httpPost = new HttpPost(url);
		// Only headers are set; this POST carries no body.
		Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			httpPost.addHeader(entry.getKey(), entry.getValue());
		}
		HttpClient httpclient = getDefaultHttpClient(timeoutMilliseconds);
		HttpResponse response = httpclient.execute(httpPost);
		HttpEntity entity = response.getEntity();

		if (response.getStatusLine().getStatusCode() == 200 && entity != null) {
			if (entity.getContentLength() != 0) {
				return entity.getContent();
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * 用apache的方式获取url的内容，并以流的形式返回,post方式
	 * */
	public static InputStream getStreamWithPost(String url, Map<String, String> map)
			throws ClientProtocolException, IOException {
		// 创建一个http请求对象
		HttpPost httpRequest = new HttpPost(url);
		// 创建一个POST数据的封包数据传输的键值对（NameValuePair）
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// 向参数列表中添加要传递的数据
		Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
		// Each map entry becomes one form field. Unlike the other requests, the client here does
		// not come from getDefaultHttpClient, so no timeout is set.
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		// 设置这个请求的编码为UTF-8，防止出现乱码
		httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		// 创建一个客户端对象，用于发送请求
		DefaultHttpClient httpClient = new DefaultHttpClient();
		// 用客户端向服务器发送请求，并用客户端接受服务器返回的数据
		HttpResponse response = httpClient.execute(httpRequest);
		HttpEntity entity = response.getEntity();

		if (response.getStatusLine().getStatusCode() == 200 && entity != null) {
			if (entity.getContentLength() != 0) {
				return entity.getContent();
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * The cache is filled on the first getQueryString call and returned unchanged after that, even
	 * when a different Context is passed later. Setting it back to null makes the next call
	 * rebuild it.
	 */
	public static String QUERYSTRING = null;

	/**
	 * 获取拼接到json的字符串
	 * */
	public static String getQueryString(Context context) {
		if (QUERYSTRING == null) {
			StringBuilder sb = new StringBuilder();
			int appVersion = 0;
			String versionName = "";
			try {
				PackageInfo packageInfo;
				packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
						PackageManager.GET_META_DATA);
				// If the package lookup fails, version code 0 and an empty version name are sent.
				appVersion = packageInfo.versionCode;
				versionName = packageInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			sb.append("&appversion=" + appVersion);
			// Values from the device are URL-encoded: a model "Pixel 5" goes as "Pixel%205".
			sb.append("&versionname=" + Uri.encode(versionName));
			sb.append("&platform=android");
			// osversion carries Build.DEVICE and ov carries the release string; op below sends the
			// release again.
			sb.append("&osversion=" + Uri.encode(Build.DEVICE) + "&ov=" + Uri.encode(Build.VERSION.RELEASE));

			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			sb.append("&width=" + dm.widthPixels);
			sb.append("&height=" + dm.heightPixels);
			// scaledDensity is a float, so it appears with a decimal part, for example "2.0".
			sb.append("&size=" + dm.scaledDensity);

			String deviceName = Uri.encode(Build.MODEL);
			String deviceOSVersion = Uri.encode(Build.VERSION.RELEASE);
			sb.append("&dn=" + deviceName);
			sb.append("&op=" + deviceOSVersion);

			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			// A device that reports no Wi-Fi MAC sends "mac" alone.
			String macAddress = wifiInfo.getMacAddress();
			String wifiMac = "mac" + (macAddress == null ? "" : macAddress.replaceAll(":", ""));

			String deviceId = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);

			// The imei parameter carries the ANDROID_ID setting, not the telephony device ID.
			sb.append("&imei=" + deviceId);
			sb.append("&wifi=" + wifiMac);

			QUERYSTRING = sb.toString();
		}
		return QUERYSTRING;
	}

	public static String getLocaldeviceId(Context context) {
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// 取出IMEI
		String deviceId = tm.getDeviceId();
		// A null or all-blank device ID falls back to the Wi-Fi MAC, which may itself be null.
		if (deviceId == null || deviceId.trim().length() == 0) {
			deviceId = getLocalMacAddress(context);
		}
		return deviceId;
	}

	public static String getLocalMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	/**
	 * lastTime and count are shared by initSpeedTest and testSpeed; 0 in lastTime means no step
	 * has been timed yet.
	 */
	private static long lastTime = 0;
	private static int count = 0;

	/**
	 * 测速步骤重置
	 * */
	public static void initSpeedTest() {
		lastTime = System.currentTimeMillis();
		count = 0;
	}

	/**
	 * 测速 顺序id
	 * */
	public static void testSpeed() {
		// Without a prior initSpeedTest call, the first call only records the start time. Every
		// later call logs its step number and the milliseconds since the previous call.
		if (lastTime == 0) {
			lastTime = System.currentTimeMillis();
		} else {
			Log.d("speedup", "step " + count++ + " " + (System.currentTimeMillis() - lastTime));
			lastTime = System.currentTimeMillis();
		}
	}

	/**
	 * 获取下载文件的默认名称
	 * */
	public static String getDefaultFileName(String url) {
		if (url == null) {
			return "";
		}
		String defaultFileName = url.substring(url.lastIndexOf("/") + 1);
		Log.i("download url", defaultFileName);
		// A name that starts with "?" splits into an empty first part, so the result is "".
		defaultFileName = defaultFileName.split("\\?")[0];
		if (defaultFileName.contains("%")) {
			try {
				defaultFileName = java.net.URLDecoder.decode(defaultFileName, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				// A "%" without two hex digits after it: the name stays as it is.
				e.printStackTrace();
			}
		}
		return defaultFileName;
	}

	/**
	 * 验证 url是不是合法的资源文件
	 * */
	public static boolean hasFilePostFix(String fileName) {
		// With no dot, lastIndexOf gives -1 and the whole name is compared. The check ignores
		// case, so "Song.MP3" matches "mp3".
		String postFix = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
		if (postFix.equals("m4a") || postFix.equals("mp3") || postFix.equals("mid") || postFix.equals("xmf")
				|| postFix.equals("ogg") || postFix.equals("wav") || postFix.equals("3gp")
				|| postFix.equals("mp4") || postFix.equals("jpg") || postFix.equals("gif")
				|| postFix.equals("png") || postFix.equals("jpeg") || postFix.equals("bmp")
				|| postFix.equals("apk")) {
			return true;
		}
		return false;
	}

	/**
	 * 设置activity 全屏或者显示（非全屏）
	 * */
	public static void setStatusBarVisibility(Activity activity, boolean visible) {
		// FLAG_FULLSCREEN is also the mask, so only that flag changes: hiding the status bar sets
		// it and showing it clears it.
		int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
		activity.getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@SuppressWarnings("deprecation")
	public static void copyTextToClipboard(Context ctx, String text) {
		ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
		// The success toast is shown right after setText, without checking the result.
		clipboard.setText(text);
		Toast.makeText(ctx, R.string.MSG_copyToClipboardSuccess, Toast.LENGTH_SHORT).show();
	}

	public static String getDeviceUniqueID(final Context context) {
		// 首先从缓存中取，如果能获取到值，那么就直接用
		String deviceUniqueID = JKControllers.getSettingController()
				.getDefaultPreference().getDeviceUniqueID();
		// A stored non-empty ID is returned at once, so the value stays the same across calls.
		if (!android.text.TextUtils.isEmpty(deviceUniqueID)) {
			return deviceUniqueID;
		}
		deviceUniqueID = "";

		// 先根据IMEI来获取，如果获取不到，那么再根据mac地址来获取
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = telephonyManager.getDeviceId();
		// Without an IMEI the ID takes the form "null_" plus the MAC without colons. For example,
		// "aa:bb:cc:dd:ee:ff" gives "null_aabbccddeeff".
		if (!android.text.TextUtils.isEmpty(deviceId)) {
			deviceUniqueID += deviceId;
		} else {
			deviceUniqueID += "null_";

			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			String mac = info.getMacAddress();
			if (!android.text.TextUtils.isEmpty(mac)) {
				deviceUniqueID += mac.replace(":", ""); // 去掉mac中的冒号，用一串字符串表示
			} else {

				deviceUniqueID += "null_";
				// 如果mac地址既获取不到，那么就再根据android
				// id来获取，如果连android id都获取不到，那么就直接用一个UUID
				String androidId = Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
				// A null ANDROID_ID, or one equal in lower case to this fixed value, is replaced
				// by a random UUID. That gives "null_null_" followed by the UUID.
				if (androidId == null || "9774d56d682e549c".equals(androidId.toLowerCase())) {
					deviceUniqueID += UUID.randomUUID();
				} else {
					deviceUniqueID += androidId;
				}
			}
		}
		// The ID is stored so that a randomly generated one is also reused on later calls.
		JKControllers.getSettingController().getDefaultPreference().setDeviceUniqueID(deviceUniqueID);
		return deviceUniqueID;
	}

}
