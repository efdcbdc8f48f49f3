/*
 * Builds a static registry of menu items keyed by id from the MENUS table, whose rows hold an id,
 * a drawable and a title resource id. Static setters then change items in place and skip ids they
 * cannot find. Each item keeps an enabled flag, which setStates can push to the view bound with
 * setView, and a level that it passes to its drawable. Until InitAllMenu has run the registry is
 * empty, so lookups return null and the setters change nothing.
 */
package com.norteren.goddess.manager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;

import com.norteren.goddess.R;
import com.norteren.goddess.utils.BrowserConstants;
import com.norteren.goddess.utils.BrowserConstants.Menu;

/**
 * A menu or action-bar item, and the registry of the browser's items by id. A state of 101 or 102
 * enables or disables an item; any other state is the level of its drawable.
 */
public class JKMenuItem {
	public static final int STATE_ENABLE = 101;
	public static final int STATE_DISABLE = 102;

	// id, drawable (0: none), title of each registered item
	private static final int[][] MENUS = {
		{ Menu.MENU_HOME, R.drawable.quickmenu_home, R.string.menu_home },
		{ Menu.MENU_BOOKMARK_HISTORY, 0, R.string.menu_bookmark },
		{ Menu.MENU_HISTORY, 0, R.string.menu_history },
		{ Menu.MENU_DOWNLOAD, 0, R.string.menu_download },
		{ Menu.MENU_SETTING, R.drawable.quickmenu_setting, R.string.menu_setting },
		{ Menu.MENU_PLUGIN, R.drawable.jk_menu_addon_normal, R.string.menu_plugin },
		{ Menu.MENU_MULTI_WIN, R.drawable.jk_menu_multiwin_level, R.string.menu_multiwin },
		{ Menu.MENU_NIGHT_MODE, R.drawable.jk_menu_night_level, R.string.menu_night_mode_on },
		{ Menu.MENU_FONT, 0, R.string.menu_textsize },
		{ Menu.MENU_FULLSCREEN, R.drawable.jk_menu_fullscreen_level, R.string.menu_full },
		{ Menu.MENU_BACKWARD, R.drawable.jk_menu_back_level, R.string.menu_back },
		{ Menu.MENU_FORWARD, R.drawable.quickmenu_forward, R.string.menu_forward },
		{ Menu.MENU_GESTURE, R.drawable.quickmenu_gesture, R.string.menu_gesture },
		{ Menu.MENU_FULL_LEFT, 0, R.string.menu_full },
		{ Menu.MENU_FULL_RIGHT, 0, R.string.menu_nofull },
		{ Menu.MENU_BROWSER, 0, R.string.app_name },
		{ Menu.MENU_PRIVACY, R.drawable.jk_menu_privacy_level, R.string.menu_privacy_mode_on },
		{ Menu.MENU_READIBILITY, 0, R.string.menu_readability },
		{ Menu.MENU_IMAGE, R.drawable.jk_menu_image_level, R.string.menu_image_off },
		{ Menu.MENU_TEXTSIZE, 0, R.string.menu_textsize },
		{ Menu.MENU_EXIT, 0, R.string.menu_exit },
		{ Menu.MENU_UPDATE, R.drawable.jk_menu_checkupdate, R.string.menu_update },
		{ Menu.MENU_ABOUT, 0, R.string.menu_about },
		{ Menu.MENU_FEEDBACK, 0, R.string.menu_feedback },
		{ Menu.MENU_SKIN, R.drawable.jk_menu_skin_normal, R.string.menu_skin },
		{ Menu.MENU_EXTENSION, 0, R.string.menu_plugin },
		{ Menu.MENU_NEWBM, 0, R.string.menu_add_bookmark },
		{ Menu.MENU_USER, 0, R.string.menu_user },
		{ Menu.MENU_VOICE_INPUT, 0, R.string.search_voice },
		{ Menu.MENU_GESTURE_INPUT, R.drawable.quickmenu_gesture, R.string.menu_gesture },
		{ Menu.MENU_VOICE, R.drawable.quickmenu_voice_on, R.string.menu_sound },
		{ Menu.MENU_SHARE, R.drawable.quickmenu_share, R.string.menu_share },
		{ Menu.MENU_MORE, R.drawable.jk_menu_button, R.string.menu_more },
		{ BrowserConstants.ACTIONBAR_HOME, 0, R.string.menu_back },
		{ BrowserConstants.ACTIONBAR_MORE, 0, R.string.menu_more },
	};

	/**
	 * Keyed by menu id; InitAllMenu empties and refills it, and every static accessor reads it.
	 */
	private static SparseArray<JKMenuItem> sMenus = new SparseArray<JKMenuItem>();

	public int id;
	public Drawable mDrawable;
	public CharSequence mText;
	/**
	 * setStates keeps mStates and isEnable in step; both start as enabled.
	 */
	public int mStates = STATE_ENABLE;
	public boolean isEnable = true;
	/**
	 * Null until setView; setStates only touches it when it is set and refreshView is true.
	 */
	public View mView;
	/**
	 * Kept even when the item has no drawable, so getLevel still reports the last level given.
	 */
	private int mLevel = 0;

	public JKMenuItem(int id, Drawable d, String text) {
		this.id = id;
		mDrawable = d;
		mText = text;
	}

	/**
	 * Builds the registry of menu items. It reads no settings, since it runs before they are ready.
	 */
	public static void InitAllMenu(Context ctx) {
		// A repeat call replaces every item, so views bound to the old items no longer follow the
		// static setters.
		sMenus.clear();
		for (int[] m : MENUS) {
			// A zero drawable column gives a null drawable, so later level changes are recorded
			// but draw nothing.
			Drawable d = m[1] == 0 ? null : ctx.getResources().getDrawable(m[1]);
			sMenus.put(m[0], new JKMenuItem(m[0], d, ctx.getString(m[2])));
		}
	}

	/**
	 * Returns null for an id absent from the table, or for any id before InitAllMenu has run.
	 */
	public static JKMenuItem getMenuItem(int id) {
		return sMenus.get(id);
	}

	/**
	 * Always refreshes the bound view. Example: setMenuStates(id, 102) disables the item and its
	 * view, while setMenuStates(id, 1) sets drawable level 1.
	 */
	public static void setMenuStates(int id, int state) {
		JKMenuItem item = sMenus.get(id);
		if (item != null) {
			item.setStates(state, true);
		}
	}

	/**
	 * Changes only the stored text; a view already showing the title is not updated here.
	 */
	public static void setMenuTitle(int id, String title) {
		JKMenuItem item = sMenus.get(id);
		if (item != null) {
			item.mText = title;
		}
	}

	public int getLevel() {
		return mLevel;
	}

	/**
	 * Sets the enabled state (101, 102) or the drawable level (any other value); refreshView
	 * passes an enabled state on to the bound view.
	 */
	public void setStates(int state, boolean refreshView) {
		if (state == STATE_ENABLE || state == STATE_DISABLE) {
			mStates = state;
			isEnable = state == STATE_ENABLE;
			// With refreshView false only the fields change, and the caller has to update the view
			// itself.
			if (refreshView && mView != null) {
				mView.setEnabled(isEnable);
			}
		} else {
			// Example: state 3 leaves isEnable untouched and sets level 3 on the item and on its
			// drawable.
			mLevel = state;
			if (mDrawable != null) {
				mDrawable.setLevel(state);
			}
		}
	}

	public void setView(View view) {
		mView = view;
	}
}
