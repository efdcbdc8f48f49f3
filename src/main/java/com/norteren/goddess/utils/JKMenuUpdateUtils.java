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
	public static void updateBackAndFoward(Tab mCurrentTab) {
		// A null tab leaves both buttons unchanged.
		if (mCurrentTab != null) {
			// 11: 后退按钮, 12: 前进按钮
			JKMenuItem.setMenuStates(11, mCurrentTab
					.canGoBack() ? 101
					: 102);
			JKMenuItem.setMenuStates(12, mCurrentTab
					.canGoForward() ? 101
					: 102);
		}
	}

	/**
	 * 切换到停止刷新按钮状态
	 */
	public static void updateBackToStopState() {
		JKMenuItem.setMenuStates(11,
				101);
		// The second value on item 11 is what updateBackFromStopState checks with getLevel.
		JKMenuItem.setMenuStates(11,
				15);
	}

	/**
	 * 切回返回按钮状态
	 */
	public static void updateBackFromStopState() {
		JKMenuItem backButton = JKMenuItem
				.getMenuItem(11);
		// Acts only after updateBackToStopState has set level 15. Otherwise nothing changes.
		if (backButton.getLevel() == 15) {
			JKMenuItem.setMenuStates(11,
					5);
			JKMenuItem.setMenuStates(11,
					102);
		}
	}

	/**
	 * 根据新打开的多窗口数量，设置多窗口按钮图片
	 * 
	 * @param tabCount
	 *            Tab数量(包含Logo页)
	 */
	public static void updateMultiWinMenu(int tabCount) {
		// The level steps by 5 per tab, e.g. 2 tabs give (2 + 1) * 5 = 15.
		JKMenuItem.setMenuStates(7, (tabCount + 1)
				* 5);
	}

}
