/*
 * Holds the server endpoints and request constants in one place. Each address is built once, when
 * the class loads, by joining a host to a fixed path. Callers get it through a getter or as a
 * public constant. The host comes from a JVM property read during class initialization, so the
 * property must be set before any member here is first used; setting it later changes nothing.
 * Request codes, parameter names and the content TYPE enum sit beside the addresses so that
 * callers share one set of keys.
 */
package com.norteren.goddess.api;

public class UniformRequest {
    public enum TYPE {APP,SKIN,EXTENSION,DLC,BOOKMARK,PREFERENCE,APPBOX}
    public static int CODE_GET_DOWNLOADABLECONTENT=200;//扩展,主题接口
    public static int CODE_UPLOAD_SYNCHRONIZATION=300;
    public static int CODE_GET_SYNCHRONIZATION=301;
    public final static String START_PARAM_CHECKPLUG_URL = "com.norteren,";//检查版本更新需要传递的参数

    // The JVM property goddess.portal points every server address at another host (e.g. the stand-in).
    private static final String URL_HOST = System.getProperty("goddess.portal", "https://www.browser-portal.example");
    static String BASE_URL;

    private static final String URL_LOGIN = URL_HOST + "/br/login/userLogin";
    public static String getLoginUrl() {
        return URL_LOGIN;
    }

    private static final String URL_LOGIN_THIRD = URL_HOST + "/br/login/oauth";
    public static String getLoginThirdUrl(){
        return URL_LOGIN_THIRD;
    }

    private static final String URL_REGISTER = URL_HOST + "/br/login/reg";
    public static String getRegisterUrl() {
        return URL_REGISTER;
    }

    private static final String URL_GET_USER_INFO = URL_HOST + "/br/login/getUserInfo";
    public static String getUserInfoUrl() {
        return URL_GET_USER_INFO;
    }

    private static final String URL_UPLOAD_BOOKMARK = URL_HOST + "/br/sync/backup";
    public static String getUploadBookmarkUrl() {
        return URL_UPLOAD_BOOKMARK;
    }

    private static final String URL_DOWNLOAD_BOOKMARK = URL_HOST + "/br/sync/download";
    public static String getDownloadBookmarkUrl() {
        return URL_DOWNLOAD_BOOKMARK;
    }

    private static final String URL_DOWNLOAD_BOOKMARK_COUNT = URL_HOST + "/br/sync/getFavoNum";
    public static String getDownloadBookmarkCountUrl() {
        return URL_DOWNLOAD_BOOKMARK_COUNT;
    }

    /**
     * Unlike the other addresses, this one reads goddess.portal itself with its own default. When
     * the property is unset it points at a different host from URL_HOST; when the property is set
     * it uses the same host as the rest.
     */
    private static final String URL_FIND_PASSWORD = System.getProperty("goddess.portal", "https://passport.browser-portal.example") + "/ajax/findPwd";
    public static String getFindPasswordUrl() {
        return URL_FIND_PASSWORD;
    }

    private final static String URL_CHANGE_PASSWORD = URL_HOST + "/br/login/changePwd";//修改密码
    public static String getChangePasswordUrl(){
        return URL_CHANGE_PASSWORD;
    }

    //皮肤和扩展
    public final static String URL_CHECKPLUG=URL_HOST+"/br/plug/detect/16,22/";//检查版本更新
    /**
     * The category number in each detect path matches the categoryId in
     * getDownloadableContentRequestUrl: 16 for skins and 22 for extensions. The combined check
     * above asks for both in one request.
     */
    public final static String URL_CHECKSKIN=URL_HOST+"/br/plug/newDetect/16?format=json";//检查皮肤更新
    public final static String URL_CHECKEXTENSION=URL_HOST+"/br/plug/newDetect/22?format=json";//检查扩展更新
    /**
     * Chooses the listing address by type. EXTENSION and SKIN map to their category query, and
     * every other TYPE yields null, so callers must check the result before making a request.
     */
    public static String getDownloadableContentRequestUrl(int jVersion,TYPE type) {
        if (type==TYPE.EXTENSION)
            return URL_HOST+"/br/extension/get_Item_by_category_json.do?categoryId=22";//扩展url
        else if (type==TYPE.SKIN)
            return URL_HOST+"/br/extension/get_Item_by_category_json.do?categoryId=16";//皮肤url
        else
            return null;
    }

	// 搜索建议
    public final static String URL_SEARCHSUGGESTION = URL_HOST + "/br/sug/get?format=json";
    public final static String URL_HOTWORD = URL_HOST + "/br/hotword/getHotWords?format=json";
    /**
     * Holds a %s slot for the query, so it must go through String.format or similar before use.
     */
    public final static String JIKE_SEARCH_URL="http://m.browser-portal.example/so?q=%s";

	// 获取默认上网导航
    public final static String URL_WEBGUIDE = URL_HOST + "/br/navigation/item/arealist/diaosi/?format=json";
    
    //获取语音搜索apk
    public final static String URL_VOICE_SEARCH_APK = URL_HOST + "/br/update/GoogleVoiceSearch.apk";

    // 获取应用
    public final static String URL_APPBOX_GETALL = URL_HOST + "/br/appbox/category/list/all/?format=json";
    public final static String URL_APPBOX_GETUPDATEITEM = URL_HOST + "/br/appbox/get_item_json.do";
    public final static String PARAM_APPBOX_ITEMID = "appboxItemIdString";//应用更新接口需要传递的参数
    public final static String PARAM_APPBOX_LAST_UPDATE_TIME = "lastUpdateTime";//应用更新接口需要传递的(上次更新时间)
    public final static String PARAM_APPBOX_IMG_SIZE = "size";//应用更新接口需要传递的(icon大小)
    //快速访问
    public static final String PARAM_QUICKACCESS_URL = "webUrl";//快速访问需要传递的参数
}
