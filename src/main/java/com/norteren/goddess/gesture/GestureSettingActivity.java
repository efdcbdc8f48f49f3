/*
 * Lists the gesture library's entries, with custom gestures sorted by name first and then the
 * default gestures that have strokes stored. A URL typed into the edit box is checked and passed
 * to GestureEditActivity, and the result that comes back is merged into mCurrentGestures by name.
 * Delete, enable and disable go through GestureManager by name, and the list is refreshed after
 * each. The adapter reads mCurrentGestures directly, so every change to that list must be followed
 * by a notify call. Thumbnails are drawn once per name and kept in a soft cache until they are
 * edited or cleared.
 */
package com.norteren.goddess.gesture;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureLibrary;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norteren.goddess.BaseActivity;
import com.norteren.goddess.R;
import com.norteren.goddess.manager.JKMenuItem;
import com.norteren.goddess.utils.ApplicationUtils;
import com.norteren.goddess.utils.BrowserConstants;
import com.norteren.goddess.utils.JKUtils;
import com.norteren.goddess.utils.MetricsUtils;
import com.norteren.goddess.utils.TextUtils;
import com.norteren.goddess.utils.UrlUtils;
import com.norteren.goddess.widget.ActionBarLayout;
import com.norteren.goddess.widget.QuickMenuView;
import com.norteren.goddess.widget.SortableListView;
import com.norteren.mobile.browser.controller.GestureManager;
import com.norteren.mobile.browser.controller.JKControllers;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Set;

/**
 * 管理自定义手势，显示所有手势列表
 */
public class GestureSettingActivity extends BaseActivity implements ActionBarLayout.ActionBarListener,
		SortableListView.RemoveListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Shared with the adapter: list positions from clicks and menus index straight into it, so its
	 * order is the order on screen.
	 */
	private ArrayList<NamedGesture> mCurrentGestures = new ArrayList<NamedGesture>();			// 当前手势列表

	private ListView mListView = null;						// 列表
	private GestureListAdapter mGestureListAdapter = new GestureListAdapter();

	private EditText mInput = null;
	private TextView mCreateButton = null;
	private GestureManager mGestureManager = null;			// 手势管理器

	/**
	 * Context-menu item IDs, 2 to 5, matched by onContextItemSelected; long clicks on list items
	 * use QuickMenuView instead.
	 */
	private static final int ACTION_DEL_ID = 2;				// 删除手势
	private static final int ACTION_EDIT_ID = ACTION_DEL_ID + 1;	// 编辑手势
	private static final int ACTION_DISABLE_ID = ACTION_DEL_ID + 2;	// 禁用手势
	private static final int ACTION_ENABLE_ID = ACTION_DEL_ID + 3;	// 启用手势
	
	 /**
	  * Side length of the square thumbnail in dip; getGestureImage converts it to pixels for each
	  * render.
	  */
	 private static final int GESTURE_ICON_DIP = 40;			// 手势图标

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);					// 不显示标题
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jk_gesture_setting_layout);
		mGestureManager = JKControllers.getGestureController();
		findViewById(R.id.root).setBackgroundDrawable(getResources().getDrawable(R.drawable.jk_home_bg));

		// The list is filled before the adapter is attached, so the first layout already shows
		// every entry.
		loadGestureFromLib();
		initialInputEdit();									// 初始化编辑框
		mCreateButton = (TextView) findViewById(R.id.btn_ok);
		mCreateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {			// 点击新建按钮后
				createNewGesture();
			}
		});

		setJKTitle(R.string.gesture_list_title);
		mListView = (ListView) findViewById(R.id.listview);
		mListView.setAdapter(mGestureListAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
	}

	/**
	 * 初始化编辑框
	 */
	private void initialInputEdit() {
		mInput = (EditText) findViewById(R.id.edit);
		mInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				boolean handled = false;
				// Only the IME "Go" action creates a gesture; other actions return false so their
				// default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					createNewGesture();
					handled = true;
				}
				return handled;
			}
		});
		// 编辑框获焦后，若为空，编辑框内自动添加"http://"
		mInput.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mInput.getText().length() == 0) {		// 编辑框内容为空时
					mInput.setText("http://");				// 前面添加"http://"
					mInput.setSelection(7);					// 光标放到最后
				}
			}
		});
		// 编辑框获焦后，若为空，编辑框内自动添加"http://"
		mInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (mInput.getText().length() == 0) {	// 编辑框内容为空时
						mInput.setText("http://");			// 前面添加"http://"
						mInput.setSelection(7);				// 光标放到最后
					}
				}
			}
		});
		mInput.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void afterTextChanged(Editable s) {
				// Only warns; the text is neither changed nor blocked.
				if (TextUtils.containsChineseCharacter(s)) {		// 包含中文
					JKUtils.toast(R.string.gesture_input_not_english_toast);
				}
			}
		});
	}

	/*
	 * 新建手势
	 */
	private void createNewGesture() {
		String input = mInput.getText().toString();
		if (null == input || input.length() == 0 || input.equals("http://") || input.equals("https://")) {	// 编辑框为空时
			JKUtils.toast(R.string.gesture_input_empty_toast);
		} else if (UrlUtils.isUrl(input)) {				// 是网址
			if (find(input) >= 0) {						// 列表中已存在
				JKUtils.toast(R.string.gesture_create_already_exist);
			} else {
				goToCreateScreen(input);
			}
		} else {
			// For input UrlUtils rejected, a dot anywhere picks the message: "hello" gets the
			// no-dot toast, while a string with a dot gets the invalid-URL toast.
			int length = input.length();
			boolean hasDot = false;
			for (int i = length - 1; i >= 0; i--) {
				if (input.charAt(i) == '.') {
					hasDot = true;
					break;
				}
			}
			if (!hasDot) {					// 不包含点号，一定不是网址
				JKUtils.toast(R.string.gesture_url_no_dot_toast);
			} else {
				JKUtils.toast(R.string.gesture_url_invalid);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Create and edit results share one merge path; a cancelled result leaves the list
		// unchanged.
		if (resultCode == Activity.RESULT_OK
				&& (requestCode == GestureConstants.GESTURE_CREATE_REQUEST_CODE ||
				requestCode == GestureConstants.GESTURE_EDIT_REQUEST_CODE)) {
			NamedGesture namedGesture = data.getParcelableExtra(GestureConstants.NAMED_GESTURE_KEY);
			updateCurrentGestures(namedGesture);
		}
	}

	/**
	 * 更新当前手势
	 * @param namedGesture
	 */
	private void updateCurrentGestures(NamedGesture namedGesture) {
		String name = namedGesture.getName();
		// Merges by name: a name already present is replaced at its position, while a new name
		// goes in at index 0, above the sorted custom gestures, until the next load.
		int index = find(name);
		if (index >= 0) {								// 修改原来已存在的手势
			mCurrentGestures.set(index, namedGesture);
			// onEdit drops the cached thumbnail for this name first; without that, the old bitmap
			// would still be shown.
			mGestureListAdapter.onEdit(index);
		} else {										// 添加新手势
			mCurrentGestures.add(0, namedGesture);
			mGestureListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 查找名字等于name的手势
	 * @return
	 */
	private int find(String name) {
		// Linear scan with exact name equality, returning the first match or -1 when absent; name
		// must not be null.
		int size = mCurrentGestures.size();
		for (int i = 0; i < size; i++) {
			if (name.equals(mCurrentGestures.get(i).getName())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 从手势库中读取手势
	 */
	private void loadGestureFromLib() {
		GestureLibrary lib = GestureManager.library();
		// 加载创建的手势
		Set<String> actions = lib.getGestureEntries();
		for (String action : actions) {
			ArrayList<Gesture> gestures = lib.getGestures(action);
			// Entries with no stored strokes are skipped, and only the first gesture of each entry
			// is kept.
			if (gestures != null && gestures.size() > 0) {
				if (!DefaultGestures.isDefaultGesture(action)) {
					// 非默认手势，表明是自定义手势
					NamedGesture namedGesture = new NamedGesture(action, gestures.get(0));
					mCurrentGestures.add(namedGesture);
				}
			}
		}
		// 用户自定义的手势，按名称排序
		Collections.sort(mCurrentGestures, new Comparator<NamedGesture>() {
			public int compare(NamedGesture object1, NamedGesture object2) {
				return object1.getAction().compareTo(object2.getAction());
			}
		});
		// 加载默认的手势，默认的手势在排序后，放在用户自定义的手势后面
		String[] defaultActions = DefaultGestures.allDefaultActionsInOrder();
		// Defaults keep the order DefaultGestures gives, and one is shown only if the library
		// holds a gesture for it.
		for (String action : defaultActions) {
			ArrayList<Gesture> gestures = lib.getGestures(action);
			if (gestures != null && gestures.size() > 0) {
				NamedGesture namedGesture = new NamedGesture(action, gestures.get(0));
				mCurrentGestures.add(namedGesture);
			}
		}
	}

	@Override
	public void remove(int which) {
		// which must be a valid index; the gesture is removed from the manager by name before the
		// list entry at that index is dropped.
		NamedGesture namedGesture = mCurrentGestures.get(which);
		mGestureManager.removeGesture(namedGesture.getName());			// 移除手势
		mCurrentGestures.remove(which);										// 从列表中移除
		mGestureListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onMenuClicked(JKMenuItem menuItem, int x) {
		// Only the home item is handled; other action-bar items are ignored.
		if (menuItem.id == BrowserConstants.ACTIONBAR_HOME) {										// 返回
			this.finish();
		}
	}

	@Override
	public void onMoreTitleClicked(int x) {
		// Do nothing
	}

	/**
	 * 跳转到手势编辑界面
	 */
	private void goToCreateScreen(String action) {
		Intent intent = new Intent(this, GestureEditActivity.class);
		// The create path sends only a name; its gesture stays null, and writeToParcel records
		// that with a 0 flag.
		NamedGesture namedGesture = new NamedGesture(action);
		intent.putExtra(GestureConstants.NAMED_GESTURE_KEY, namedGesture);
		startActivityForResult(intent, GestureConstants.GESTURE_CREATE_REQUEST_CODE);
	}

	/**
	 * 跳转到编辑界面
	 */
	private void goToEditScreen(NamedGesture gestureToEdit) {
		Intent intent = new Intent(this, GestureEditActivity.class);
		intent.putExtra(GestureConstants.NAMED_GESTURE_KEY, gestureToEdit);
		// Only the edit path also puts the request code into the intent as an extra.
		intent.putExtra(GestureConstants.GESTURE_REQUEST_KEY, GestureConstants.GESTURE_EDIT_REQUEST_CODE);
		startActivityForResult(intent, GestureConstants.GESTURE_EDIT_REQUEST_CODE);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final NamedGesture namedGesture = mCurrentGestures.get(position);
		// An enabled gesture opens the editor; a disabled one shows a yes/no dialog whose confirm
		// action only enables it and redraws the list, without opening the editor.
		if (mGestureManager.isGestureEnable(namedGesture.getName())) {
			goToEditScreen(namedGesture);
		} else {
			// 如果手势已经被禁用，弹出对话框，需要解锁
			DialogInterface.OnClickListener clicker = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mGestureManager.enableGesture(namedGesture.getName());
					mGestureListAdapter.notifyDataSetChanged();
				}
			};
			ApplicationUtils.showYesNoDialog(this, R.drawable.icon, R.string.enable_gesture_title,
					R.string.enable_gesture_msg, clicker);
		}
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		final int[] resources;
		// resources serves both as the menu labels and as the dispatch key: a clicked index is
		// mapped back to its string ID.
		final int select = position;
		// An enabled gesture offers disable, a disabled one enable. Default gestures cannot be
		// deleted.
		int toggle = mGestureManager.isGestureEnable(mCurrentGestures.get(position).getName()) ? R.string.disable : R.string.enable;
		// Default gestures get no delete entry, so their menu has two items instead of three.
		if (!mCurrentGestures.get(position).isDefaultGesture()) {
			resources = new int[] { R.string.edit,toggle,R.string.delete };
		} else {
			resources = new int[] { R.string.edit,toggle };
		}

		QuickMenuView quickMenuView = new QuickMenuView(this, resources, new QuickMenuView.OnQuickMenuItemClickListener() {
			public void onQuickMenuItemClick(int index) {
				// Switching on the string ID rather than the index keeps the meanings right when
				// the delete entry is missing.
				switch (resources[index]) {
					case R.string.delete:
						remove(select);
						break;
					case R.string.edit:
						goToEditScreen(mCurrentGestures.get(select));
						break;
					case R.string.enable:
						enableItem(select);
						break;
					case R.string.disable:
						disableItem(select);
						break;
				}
			}
		});

		quickMenuView.show();

		return true;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// info.position indexes mCurrentGestures directly.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		boolean handled = false;
		switch (item.getItemId()) {
			case ACTION_DEL_ID:
				remove(info.position);
				handled = true;
				break;
			case ACTION_EDIT_ID:
				goToEditScreen(mCurrentGestures.get(info.position));
				handled = true;
				break;
			case ACTION_DISABLE_ID:
				disableItem(info.position);
				handled = true;
				break;
			case ACTION_ENABLE_ID:
				enableItem(info.position);
				handled = true;
				break;
		}
		// Unknown IDs fall back to the base class so other context menus still work.
		if (!handled) {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * 禁用手势
	 * @param position
	 */
	private void disableItem(int position) {
		final NamedGesture namedGesture = mCurrentGestures.get(position);
		// Disabled state lives in the manager by name; the list entry is not touched, and the
		// refresh swaps its icon to the lock.
		mGestureManager.disableGesture(namedGesture.getName());
		mGestureListAdapter.notifyDataSetChanged();
	}

	/**
	 * 启用手势
	 * @param position
	 */
	private void enableItem(int position) {
		final NamedGesture namedGesture = mCurrentGestures.get(position);
		mGestureManager.enableGesture(namedGesture.getName());
		mGestureListAdapter.notifyDataSetChanged();
	}

	private class GestureListAdapter extends BaseAdapter {

		/**
		 * Thumbnails keyed by gesture name; soft references let memory pressure clear bitmaps,
		 * which getGestureImage then draws again.
		 */
		private HashMap<String, SoftReference<Bitmap>> mGestureImages;			// 手势图片

		GestureListAdapter() {
			mGestureImages = new HashMap<String, SoftReference<Bitmap>>();
		}

		public int getCount() {
			return mCurrentGestures.size();
		}

		public Object getItem(int position) {
			return mCurrentGestures.get(position);
		}

		public long getItemId(int position) {
			// The ID is the position, so it changes whenever an entry is inserted at the top or
			// removed.
			return position;
		}

		/**
		 * Called after an edit result replaces the entry at position, so the next bind draws the
		 * new gesture.
		 */
		public void onEdit(int position) {
			String action = mCurrentGestures.get(position).getName();
			if (mGestureImages.containsKey(action)) {
				mGestureImages.remove(action);
			}
			this.notifyDataSetChanged();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			Activity activity = GestureSettingActivity.this;
			// Inflates only when no recycled view is given; the ViewHolder in the tag saves
			// repeated findViewById calls.
			if (view == null) {
				view = activity.getLayoutInflater().inflate(R.layout.jk_gesture_listitem, null);
				ViewHolder holder = new ViewHolder();
				holder.gestureImageView = (ImageView) view.findViewById(R.id.gesture_image);
				holder.gestureNameView = (TextView) view.findViewById(R.id.gesture_name);
				holder.accessView = (ImageView) view.findViewById(R.id.gesture_access);
				holder.gestureImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.jk_gesture_thumb_bg));
				view.setTag(holder);
			}

			ViewHolder holder = (ViewHolder) view.getTag();
			NamedGesture namedGesture = (NamedGesture) getItem(position);

			holder.gestureNameView.setText(namedGesture.getLocaleName(activity));
			holder.gestureImageView.setImageBitmap(getGestureImage(namedGesture));
			// Enabled state is asked for on every bind, so a notifyDataSetChanged after a toggle
			// updates the icon.
			if (mGestureManager.isGestureEnable(namedGesture.getName())) {
				holder.accessView.setImageDrawable(getResources().getDrawable(R.drawable.jk_gesture_edit));
			} else {
				holder.accessView.setImageDrawable(getResources().getDrawable(R.drawable.jk_gesture_locked));
			}
			return view;
		}

		private Bitmap getGestureImage(NamedGesture namedGesture) {
			String actionName = namedGesture.getName();
			// Returns a cached bitmap if it is still alive; a cleared reference is removed and the
			// bitmap is drawn again below.
			if (mGestureImages.containsKey(actionName)) {
				SoftReference<Bitmap> reference = mGestureImages.get(actionName);
				Bitmap bitmap = reference.get();
				if (bitmap != null) { // Not Collected
					return bitmap;
				} else {
					mGestureImages.remove(actionName);
				}
			}
			int gestureIconDimen = MetricsUtils.dip2px(GestureSettingActivity.this, GESTURE_ICON_DIP);
			Gesture gesture = namedGesture.getGesture();
			// Draws a square of the converted size with a 10-pixel inset, in the browser color,
			// and caches the result under the gesture name.
			Bitmap bitmap = gesture.toBitmap(gestureIconDimen, gestureIconDimen, 10, getResources()
					.getColor(R.color.browser_color));	// 将手势转换为图片

			SoftReference<Bitmap> refer = new SoftReference<Bitmap>(bitmap);
			mGestureImages.put(actionName, refer);
			return bitmap;
		}

		private class ViewHolder {

			ImageView gestureImageView;
			TextView gestureNameView;
			ImageView accessView;
		}
	}

}
