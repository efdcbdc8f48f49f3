/*
 * Holds constants shared by the browser's controller and views: intent action strings, a
 * readability address template, request values, numeric ids for action bar buttons and menu
 * entries, and state codes. The ids let a single switch tell entries apart, while State reuses the
 * same small numbers across groups.
 */
package com.norteren.goddess.utils;

/**
 * include some constants used in the controller and view
 */
public class BrowserConstants {

	/**
	 * Intent actions are matched by exact string, so senders and receivers must use these
	 * constants rather than retyping the values.
	 */
	public static final String ACTION_EDIT_FOLDER = "com.norteren.goddess.EDIT_FOLDER";

	public static final String ACTION_CREATE_FOLDER = "com.norteren.goddess.CREATE_FOLDER";

	public static final String ACTION_EDIT_BOOKMARK = "com.norteren.goddess.EDIT_BOOKMARK";

	public static final String ACTION_CREATE_BOOKMARK = "com.norteren.goddess.CREATE_BOOKMARK";

	public static final String ACTION_EDIT_QUICKACCES = "com.norteren.goddess.EDIT_QUICKACCESS";

	public static final String ACTION_CREATE_QUICKACCESS = "com.norteren.goddess.CREATE_QUICKACCESS";

	public static final String ACTION_CREATE_DOWNLOAD = "com.norteren.goddess.CREATE_DOWNLOAD";

	public static final String ACTION_CREATE_GESTURE_NAME = "com.norteren.goddess.CREATE_GESTURE_NAME";

	public static final String ACTION_EDIT_GESTURE_NAME = "com.norteren.goddess.EDIT_GESTURE_NAME";

    /**
     * The value is spelled "MostVistedChanged", and any receiver must register for exactly that
     * string.
     */
    public static final String ACTION_MOST_VISITED_CHANGED = "com.norteren.goddess.MostVistedChanged";
    
    /**
     * Contains one %s placeholder, meant to be filled with the page address by a format call.
     */
    public static final String READIBILITY_HOST = "http://readability.example/readability/?url=%s";

	public static final String REQUEST_HOST = "";

	public static final String VOLUMEKEY_DEFAULT_ACTION = "DEFAULT";

	public static final int REQUEST_TIMEOUT = 5000;

	/**
	 * MENU_INPUT_BUTTON_GO and MENU_INPUT_BUTTON_SEARCH (0xF, which is 15) use the same 5 and 15
	 * pair as the on and off codes in State.
	 */
	public static final int MENU_INPUT_BUTTON_GO = 5;

	public static final int MENU_INPUT_BUTTON_SEARCH = 0xF;

	/**
	 * FULLSCREEN_OFF_LEVEL equals State.STATE_FULL_NOFULL (15), and FULLSCREEN_ON_LEVEL equals
	 * State.STATE_FULL_ISFULL (5).
	 */
	public static final int FULLSCREEN_OFF_LEVEL = 15;
	public static final int FULLSCREEN_ON_LEVEL = 5;
	
	public static final String ACTION_OPEN_DOWNLOAD_LIST = "com.norteren.goddess.OPEN_BROWSER_DOWNLOAD_LIST";
	public static final String ACTION_STARTSEARCH = "com.norteren.goddess.search";

	public static final String ACTION_OPEN_URL_BACKGROUND = "com.norteren.goddess.OPEN_URL_BACKGROUND";

	/**
	 * Action bar ids lie between 100 and 199 and are all different, so they never clash with the
	 * Menu ids, which run from 1 to 99.
	 */
	public static final int ACTIONBAR_HOME = 100;
	public static final int ACTIONBAR_REFRESHSTOP = 101;
	public static final int ACTIONBAR_MORE = 199;
	public static final int ACTIONBAR_INPUT_CONFIRM = 121;
	public static final int ACTIONBAR_INPUT_VOICE = 122;
	public static final int ACTIONBAR_SEARCH_ENGINE = 123;

	/**
	 * The extension panel id of 154 sits next to the home page group of 151 to 153.
	 */
	public static final int ACTIONBAR_EXTENSION_PANEL = 154;

	// Book mark page action bar
	public static final int ACTIONBAR_BM_DELETE_ALL = 141;
	public static final int ACTIONBAR_BM_NEW_FOLDER = 142;
	public static final int ACTIONBAR_BM_NEW_BM = 143;

	// Web page action bar
	public static final int ACTIONBAR_WEB_ADDTOBOOKMARK = 131;
	public static final int ACTIONBAR_WEB_ADDTOQUICK = 132;
	public static final int ACTIONBAR_WEB_SHARE = 133;
	public static final int ACTIONBAR_WEB_GOTOBOOKMARK = 134;

	// Text selection action bar
	public static final int ACTIONBAR_SELECT_SHARE = 137;
	public static final int ACTIONBAR_SELECT_SEARCH = 138;
	public static final int ACTIONBAR_SELECT_COPY = 139;
	public static final int ACTIONBAR_SELECT_CLOSE = 140;

	// Delete all action bar
	public static final int ACTIONBAR_DELETE_ALL = 145;

	/**
	 * The find bar uses 110 to 112, the lowest of the action bar ids after home and refresh.
	 */
	public static final int ACTIONBAR_FIND_NEXT = 110;
	public static final int ACTIONBAR_FIND_PREV = 111;
	public static final int ACTIONBAR_FIND_CLOSE = 112;

	public static final int ACTIONBAR_HOME_EDIT = 151;
	public static final int ACTIONBAR_HOME_AS_FRONTPAGE = 152;
	public static final int ACTIONBAR_HOME_ADD = 153;

	/**
	 * 155 continues the action bar numbering directly after ACTIONBAR_EXTENSION_PANEL.
	 */
	public static final int ACTION_ADD_ID = 155;

	public static final int LONG_PRESS_VIBRATE_TIME = 100;

	/**
	 * Menu ids run from 1 to 34 and skip 13 and 14. Each value is different, so a switch on them
	 * has no duplicate cases.
	 */
	public static class Menu {
		public static final int MENU_HOME = 1;
		public static final int MENU_BOOKMARK_HISTORY = 2;
		public static final int MENU_HISTORY = 3;
		public static final int MENU_DOWNLOAD = 4;
		public static final int MENU_SETTING = 5;
		public static final int MENU_PLUGIN = 6;
		public static final int MENU_MULTI_WIN = 7;
		public static final int MENU_NIGHT_MODE = 8;
		public static final int MENU_FONT = 9;
		public static final int MENU_FULLSCREEN = 10;
		public static final int MENU_BACKWARD = 11;
		public static final int MENU_FORWARD = 12;
		public static final int MENU_GESTURE = 15;
		public static final int MENU_FULL_LEFT = 16;
		public static final int MENU_FULL_RIGHT = 17;
		public static final int MENU_BROWSER = 18;
		public static final int MENU_PRIVACY = 19;
		public static final int MENU_READIBILITY = 20;
		public static final int MENU_IMAGE = 21;
		public static final int MENU_TEXTSIZE = 22;
		public static final int MENU_EXIT = 23;
		public static final int MENU_UPDATE = 24;
		public static final int MENU_ABOUT = 25;
		public static final int MENU_FEEDBACK = 26;
		public static final int MENU_SKIN = 27;
		public static final int MENU_EXTENSION = 28;
		public static final int MENU_NEWBM = 29;
		public static final int MENU_USER = 30;

		public static final int MENU_VOICE_INPUT = 31;
		public static final int MENU_GESTURE_INPUT = 32;
		public static final int MENU_VOICE = 33;
		public static final int MENU_SHARE = 34;

		/**
		 * 99 stays below the action bar range, which starts at 100.
		 */
		public static final int MENU_MORE = 99;
	}

	/**
	 * State codes are compared only within their own group, because values repeat across groups.
	 * For example, STATE_ON, STATE_ACTIONBAR_STOP and STATE_NIGHT_ON are all 15.
	 */
	public static class State {
		public static final int STATE_OFF = 5;
		public static final int STATE_ON = 15;

		/**
		 * The action bar state has three values, 1, 8 and 15, unlike the two-value groups around
		 * it.
		 */
		public static final int STATE_ACTIONBAR_SEARCH = 1;
		public static final int STATE_ACTIONBAR_REFRESH = 8;
		public static final int STATE_ACTIONBAR_STOP = 15;

		public static final int STATE_FULL_ISFULL = 5;
		public static final int STATE_FULL_NOFULL = 15;

		public static final int STATE_NIGHT_ON = 15;
		public static final int STATE_NIGHT_OFF = 5;

		/**
		 * Here 5 is the edit-mode value and 15 the other, the same numbers as the off and on pair
		 * above.
		 */
		public static final int STATE_EDITABLE_DEITMODE = 5;
		public static final int STATE_EDITABLE_UNDEITMODE = 15;

		/**
		 * 101 and 102 share numbers with ACTIONBAR_REFRESHSTOP and later action bar ids, but they
		 * belong to a separate namespace.
		 */
		public static final int STATE_DISABLE = 102;
		public static final int STATE_ENABLE = 101;

		/**
		 * STATE_BACKWARD has no paired value; it uses the same 5 as the off codes.
		 */
		public static final int STATE_BACKWARD = 5;

		public static final int STATE_IMAGE_SHOWIMAGE = 15;
		public static final int STATE_IMAGE_NOIMAGE = 5;
	}
}
