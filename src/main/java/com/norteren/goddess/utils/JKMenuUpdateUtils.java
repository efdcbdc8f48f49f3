/*
 * Pushes browser state into shared menu item states through JKMenuItem's static setters, keyed by
 * BrowserConstants menu ids. Callers pass the current tab or the tab count, and the back button is
 * switched into and out of a stop state that updateBackFromStopState detects by its level.
 */
package com.norteren.goddess.utils;

import com.norteren.goddess.manager.JKMenuItem;
import com.norteren.goddess.webpage.Tab;

public class JKMenuUpdateUtils {
	/**
	 * 根据当前Tab中WebView的状态，更新后退和前进按钮的状态
	 * 
	 * @param mCurrentTab
	 *            当前Tab
	 */
	public static void updateBackAndForward(Tab currentTab) {
		// A null tab leaves both buttons in whatever state they already had.
		if (currentTab != null) {
			// 11: 后退按钮, 12: 前进按钮
			JKMenuItem.setMenuStates(BrowserConstants.Menu.MENU_BACKWARD, currentTab
					.canGoBack() ? BrowserConstants.State.STATE_ENABLE
					: BrowserConstants.State.STATE_DISABLE);
			JKMenuItem.setMenuStates(BrowserConstants.Menu.MENU_FORWARD, currentTab
					.canGoForward() ? BrowserConstants.State.STATE_ENABLE
					: BrowserConstants.State.STATE_DISABLE);
		}
	}

	/**
	 * 切换到停止刷新按钮状态
	 */
	public static void updateBackToStopState() {
		JKMenuItem.setMenuStates(BrowserConstants.Menu.MENU_BACKWARD,
				BrowserConstants.State.STATE_ENABLE);
		JKMenuItem.setMenuStates(BrowserConstants.Menu.MENU_BACKWARD,
				BrowserConstants.State.STATE_ACTIONBAR_STOP);
	}

	/**
	 * 切回返回按钮状态
	 */
	public static void updateBackFromStopState() {
		JKMenuItem backButton = JKMenuItem
				.getMenuItem(BrowserConstants.Menu.MENU_BACKWARD);
		// Reverts only when the back button is currently showing the stop level; otherwise its
		// state is left alone.
		if (backButton.getLevel() == BrowserConstants.State.STATE_ACTIONBAR_STOP) {
			JKMenuItem.setMenuStates(BrowserConstants.Menu.MENU_BACKWARD,
					BrowserConstants.State.STATE_BACKWARD);
			JKMenuItem.setMenuStates(BrowserConstants.Menu.MENU_BACKWARD,
					BrowserConstants.State.STATE_DISABLE);
		}
	}

	/**
	 * 根据新打开的多窗口数量，设置多窗口按钮图片
	 * 
	 * @param tabCount
	 *            Tab数量(包含Logo页)
	 */
	public static void updateMultiWinMenu(int tabCount) {
		// The state passed is (tabCount + 1) * 5, e.g. 2 tabs give 15 and 3 tabs give 20, so each
		// extra tab moves the state by 5.
		JKMenuItem.setMenuStates(BrowserConstants.Menu.MENU_MULTI_WIN, (tabCount + 1)
				* 5);
	}

}
