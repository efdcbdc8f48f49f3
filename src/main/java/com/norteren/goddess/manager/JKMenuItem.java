package com.norteren.goddess.manager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;

import com.norteren.goddess.R;

/**
 * A menu or action-bar item, and the registry of the browser's items by id. A state of 101 or 102
 * enables or disables an item; any other state is the level of its drawable.
 */
public class JKMenuItem {
	public static final int STATE_ENABLE = 101;
	public static final int STATE_DISABLE = 102;

	// id, drawable (0: none), title of each registered item
	private static final int[][] MENUS = {
		{ 1, R.drawable.quickmenu_home, R.string.menu_home },
		{ 2, 0, R.string.menu_bookmark },
		{ 3, 0, R.string.menu_history },
		{ 4, 0, R.string.menu_download },
		{ 5, R.drawable.quickmenu_setting, R.string.menu_setting },
		{ 6, R.drawable.jk_menu_addon_normal, R.string.menu_plugin },
		{ 7, R.drawable.jk_menu_multiwin_level, R.string.menu_multiwin },
		{ 8, R.drawable.jk_menu_night_level, R.string.menu_night_mode_on },
		{ 9, 0, R.string.menu_textsize },
		{ 10, R.drawable.jk_menu_fullscreen_level, R.string.menu_full },
		{ 11, R.drawable.jk_menu_back_level, R.string.menu_back },
		{ 12, R.drawable.quickmenu_forward, R.string.menu_forward },
		{ 15, R.drawable.quickmenu_gesture, R.string.menu_gesture },
		{ 16, 0, R.string.menu_full },
		{ 17, 0, R.string.menu_nofull },
		{ 18, 0, R.string.app_name },
		{ 19, R.drawable.jk_menu_privacy_level, R.string.menu_privacy_mode_on },
		{ 20, 0, R.string.menu_readability },
		{ 21, R.drawable.jk_menu_image_level, R.string.menu_image_off },
		{ 22, 0, R.string.menu_textsize },
		{ 23, 0, R.string.menu_exit },
		{ 24, R.drawable.jk_menu_checkupdate, R.string.menu_update },
		{ 25, 0, R.string.menu_about },
		{ 26, 0, R.string.menu_feedback },
		{ 27, R.drawable.jk_menu_skin_normal, R.string.menu_skin },
		{ 28, 0, R.string.menu_plugin },
		{ 29, 0, R.string.menu_add_bookmark },
		{ 30, 0, R.string.menu_user },
		{ 31, 0, R.string.search_voice },
		{ 32, R.drawable.quickmenu_gesture, R.string.menu_gesture },
		{ 33, R.drawable.quickmenu_voice_on, R.string.menu_sound },
		{ 34, R.drawable.quickmenu_share, R.string.menu_share },
		{ 99, R.drawable.jk_menu_button, R.string.menu_more },
		{ 100, 0, R.string.menu_back },
		{ 199, 0, R.string.menu_more },
	};

	private static SparseArray<JKMenuItem> sMenus = new SparseArray<JKMenuItem>();

	public int id;
	public Drawable mDrawable;
	public CharSequence mText;
	public int mStates = STATE_ENABLE;
	public boolean isEnable = true;
	public View mView;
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
		sMenus.clear();
		for (int[] m : MENUS) {
			Drawable d = m[1] == 0 ? null : ctx.getResources().getDrawable(m[1]);
			sMenus.put(m[0], new JKMenuItem(m[0], d, ctx.getString(m[2])));
		}
	}

	public static JKMenuItem getMenuItem(int id) {
		return sMenus.get(id);
	}

	public static void setMenuStates(int id, int state) {
		JKMenuItem item = sMenus.get(id);
		if (item != null) {
			item.setStates(state, true);
		}
	}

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
			if (refreshView && mView != null) {
				mView.setEnabled(isEnable);
			}
		} else {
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
