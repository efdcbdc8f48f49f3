/*
 * Keeps the fixed set of built-in gesture actions and maps each action string to a string resource
 * holding its display name. A static map, built once by initGestures, backs the membership test,
 * the display-name lookup and the unordered action list. A separate array gives the same nine
 * actions in a fixed order. Action strings missing from the map are passed through unchanged as
 * their own display name.
 */
package com.norteren.goddess.gesture;

import android.content.Context;

import com.norteren.goddess.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class DefaultGestures {

    public static final String ACTION_CLOSE = "Close";

    public static final String ACTION_REFRESH = "Refresh";

    public static final String ACTION_FORWARD = "Forward";

    public static final String ACTION_BACKWARD = "Backward";

    public static final String ACTION_NEWTAB = "NewTab";

    public static final String ACTION_TOP = "Top";

    public static final String ACTION_BOTTOM = "Bottom";

    public static final String ACTION_STOP = "Stop";

    public static final String ACTION_WEIBO = "http://m.weibo.cn";

    /**
     * map 存放默认手势，以及对应的名称字符串资源
     */
    private static HashMap<String, Integer> mDefaultMap = initGestures();

    /** 判断手势是否为默认手势 */
    public static boolean isDefaultGesture(String gestureName) {
        return mDefaultMap.containsKey(gestureName);
    }

    /**
     * Resolves the text shown for an action. A null or empty action gives an empty string, and a
     * built-in action gives its resource string through the context. Anything else is returned
     * unchanged, so the context is only read in the built-in case and may be null otherwise.
     */
    public static String getLocaleGestureName(Context context, String action) {
        String actionName;
        if (action == null || action.length() == 0) {
            actionName = "";
        } else if (mDefaultMap.containsKey(action)) {
            actionName = context.getString(mDefaultMap.get(action));
        } else {
            actionName = action;
        }
        return actionName;
    }

    private static String[] defaultActions = new String[] { ACTION_WEIBO, ACTION_FORWARD, ACTION_BACKWARD, ACTION_TOP,
            ACTION_BOTTOM, ACTION_REFRESH, ACTION_STOP, ACTION_CLOSE, ACTION_NEWTAB };

    /**
     * Returns the shared array itself, not a copy, so a caller that writes into it changes the
     * order every later caller sees.
     */
    public static String[] allDefaultActionsInOrder() {
        return defaultActions;
    }

    public static List<String> allDefaultActions() {
        return allDefaultActions(null, false);
    }

    /**
     * 返回所有默认手势的动作
     *
     * @param locale
     *            如果为true，则返回的字符串是动作（手势）的文字名称，如果为false，则返回命令
     * @param context
     *            当locale为true时，必须传context，如果locale为false，context可以传空
     */
    public static List<String> allDefaultActions(Context context, boolean locale) {
        List<String> defaultaction = new ArrayList<String>();
        // The result follows the HashMap's key iteration order, which is not the declaration
        // order; allDefaultActionsInOrder gives a fixed order.
        Set<String> actionSet = mDefaultMap.keySet();
        for (String str : actionSet) {
            if (locale) {
                defaultaction.add(getLocaleGestureName(context, str));
            } else {
                defaultaction.add(str);
            }
        }
        return defaultaction;
    }

    /**
     * Each of the nine actions maps to one distinct string resource. An action added to the
     * constants must also be put here, or isDefaultGesture and the name lookup will not know it.
     */
    private static HashMap<String, Integer> initGestures() {
        HashMap<String, Integer> defaultMap = new HashMap<String, Integer>();
        defaultMap.put(ACTION_CLOSE, R.string.gesture_action_close);
        defaultMap.put(ACTION_REFRESH, R.string.gesture_action_refresh);
        defaultMap.put(ACTION_FORWARD, R.string.gesture_action_forward);
        defaultMap.put(ACTION_BACKWARD, R.string.gesture_action_backward);
        defaultMap.put(ACTION_NEWTAB, R.string.gesture_action_newtab);
        defaultMap.put(ACTION_TOP, R.string.gesture_action_top);
        defaultMap.put(ACTION_BOTTOM, R.string.gesture_action_bottom);
        defaultMap.put(ACTION_STOP, R.string.gesture_action_stop);
        defaultMap.put(ACTION_WEIBO, R.string.gesture_action_weibo);

        return defaultMap;
    }

}
