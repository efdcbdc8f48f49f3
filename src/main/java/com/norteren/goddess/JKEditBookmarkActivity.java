/*
 * Lets the user create or edit one bookmark: a title field, a URL field and a folder picked from a
 * list, saved through SyncManager and handed back to the caller. onCreate calls findOtherViews,
 * which wires the views and then calls loadFolders. loadFolders fills the fields from the
 * EXTRA_EDIT_BOOKMARK bookmark and builds the folders array that AdapterFolder shows. The edit
 * panel and the folder chooser swap visibility, and the chooser's confirm footer copies
 * folders[folderPosition] into the folder label, whose text becomes the bookmark's parent on save.
 */
package com.norteren.goddess;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norteren.goddess.sync.BaseData;
import com.norteren.goddess.sync.SyncManager;

import java.util.ArrayList;

public class JKEditBookmarkActivity extends BaseAddActivity {

	 public static String EXTRA_CREATE_BOOKMARK_AND_ADDQUICKSTART="EXTRA_CREATE_BOOKMARK_AND_ADDQUICKSTART";
	 public static String EXTRA_EDIT_BOOKMARK="EXTRA_EDIT_BOOKMARK";
	 public static	String EXTRA_CREATE_BOOKMARK="EXTRA_CREATE_BOOKMARK";
	
	/**
	 * Index into folders of the highlighted row; it starts at 0, so confirming the chooser without
	 * a tap picks the first entry.
	 */
	private int folderPosition; 
	private SyncManager mSyncManager;
	/**
	 * Parallel to bookmarkFolders index for index, so a list position names the same folder in
	 * both.
	 */
	private String[] folders;
    /**
     * Entry 0 is a fresh BookmarkFolder, added ahead of the folders that SyncManager returns.
     */
    private ArrayList<BaseData.BookmarkFolder> bookmarkFolders = new ArrayList<BaseData.BookmarkFolder>();
    private AdapterFolder adapter;
    
    
    private LinearLayout mLLEditBookmark;
    private LinearLayout mLLChooseFolder;

	private ImageView mBtnChooseFolder;
	private TextView mResetBtFolder;
	private TextView mConfirmBtFolder;
	private ListView mLVFolder;

	private EditText mBookmarkTitleEt;
	private EditText mBookmarkUrlEt;
	private TextView mBookmarkTVFolder;
    
    
	
	@Override
	protected void findCommonViews(String title)
	{
		super.findCommonViews(title);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jk_add_bookmark_layout);
		String title=mThemeManager.getString(R.string.createEdit_createBookmark);
		findCommonViews(title);
		findOtherViews();
	}

	/**
	 * Bookmark passed in through EXTRA_EDIT_BOOKMARK, or null when none is passed; both save paths
	 * write the entered values into it.
	 */
	private BaseData.Bookmark mBookmark;

	/**
	 * Must run after the EditTexts are found, since it writes the bookmark's name and URL into
	 * them. Each call appends to bookmarkFolders, so a second call would list every folder twice.
	 */
	private void loadFolders() {

		mBookmark=(BaseData.Bookmark)getIntent().getSerializableExtra(EXTRA_EDIT_BOOKMARK);
		
		if (mBookmark!=null && mBookmark instanceof BaseData.BookmarkFile) {
			mBookmarkTitleEt.setText(((BaseData.BookmarkFile) mBookmark).getName());
			mBookmarkUrlEt.setText(((BaseData.BookmarkFile) mBookmark).getUrl());
		}
		if (mSyncManager == null) {
			mSyncManager = new SyncManager();
		}

		bookmarkFolders.add(new BaseData.BookmarkFolder());
		bookmarkFolders.addAll(mSyncManager.getFolderList());

		// Example: with two stored folders the list holds three entries, so folders.length is 3
		// and the adapter shows three rows.
		folders = new String[bookmarkFolders.size()];
		for (int i = 0; i < folders.length; i++) {
			folders[i] = bookmarkFolders.get(i).getDir();
		}
	}


	@Override
	protected void findOtherViews() {
		mLLChooseFolder = (LinearLayout) this.findViewById(R.id.bookmark_ll_edit_folder);

		mLVFolder = (ListView) this.findViewById(R.id.bookmark_lv_edit_folder);
		mLVFolder.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Records the tap only, since the label changes when the footer confirm is
				// pressed; invalidating makes getView redraw the rows so the highlight moves.
				folderPosition = position;
				adapter.notifyDataSetInvalidated();

			}
		});
		// The footer is added before setAdapter, which older ListView versions require.
		addFooter2ListFolder();
		mBtnChooseFolder = (ImageView) this.findViewById(R.id.bookmark_btn_choose_folder);

		// mLLEditBookmark is looked up further down, which works because it is read only when the
		// button is clicked.
		mBtnChooseFolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLLChooseFolder.setVisibility(View.VISIBLE);
				mLLEditBookmark.setVisibility(View.GONE);
			}
		});

		mLLEditBookmark = (LinearLayout) this.findViewById(R.id.bookmark_ll_edit_bookmark);

		mBookmarkTitleEt = (EditText) this.findViewById(R.id.editText_createEdit_bookmark_title);
		mBookmarkUrlEt = (EditText) this.findViewById(R.id.editText_createEdit_bookmark_url);


		mBookmarkTVFolder = (TextView) this.findViewById(R.id.bookmark_tv_edit_folder);

		// Must come before the adapter is built, because getCount reads folders.length.
		loadFolders();
		adapter = new AdapterFolder();

		mLVFolder.setAdapter(adapter);

		showImm(mBookmarkTitleEt);
		

		// In edit mode the label shows the bookmark's current parent and the row with the same
		// name is highlighted; if no name matches, folderPosition stays 0 while the label keeps
		// the parent.
		if (mBookmark!=null) {
			String parent=mBookmark.getParent();
			mBookmarkTVFolder.setText(parent);
			for (int i = 0; i < folders.length; i++) {
				if (parent.equals(folders[i])) {
					folderPosition = i;
					adapter.notifyDataSetInvalidated();
					break;
				}
			}
		}

	}

	private void addFooter2ListFolder() {
		View footerView = LayoutInflater.from(this).inflate(R.layout.jk_add_bookmark_list_footer, null);
		mConfirmBtFolder = (TextView) footerView.findViewById(R.id.bookmark_btn_edit_confirm_folder);

		mResetBtFolder = (TextView) footerView.findViewById(R.id.bookmark_btn_edit_cancel_folder);

		mConfirmBtFolder.setOnClickListener(mClickListener);
		mResetBtFolder.setOnClickListener(mClickListener);
		// not selectable, so a tap on its background picks no folder
		mLVFolder.addFooterView(footerView, null, false);
	}

	/**
	 * Handles the two footer buttons: confirm applies the highlighted folder to the label and
	 * returns to the edit panel, while cancel returns without changing the label.
	 */
	View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == mConfirmBtFolder) {
				mLLChooseFolder.setVisibility(View.GONE);
				mLLEditBookmark.setVisibility(View.VISIBLE);
				mBookmarkTVFolder.setText(folders[folderPosition]);
			} else if (v == mResetBtFolder) {
				mLLEditBookmark.setVisibility(View.VISIBLE);
				mLLChooseFolder.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * The shared top buttons act only while the edit panel is on screen, so they do nothing while
	 * the folder chooser is open.
	 */
	@Override
	public void onClick(View v) {
		if (v == mConfirmBt) {
			if (mLLEditBookmark.isShown()) {
				doConfirm();
			}
		}
		else if (v == mResetBt) {
			if (mLLEditBookmark.isShown()) {
				doReset();
			}
		}
	}

	/**
	 * Finishes with RESULT_OK and mBookmark attached rather than a cancelled result.
	 */
	private void doReset() {
		Intent i = new Intent();
		i.putExtra(EXTRA_EDIT_BOOKMARK, mBookmark);
		super.setResult(RESULT_OK,i);
		finish();
	}

	/**
	 * With EXTRA_CREATE_BOOKMARK set, a successful insert finishes with no data. Otherwise,
	 * including when the insert returns false, editBookmark is tried and on success the updated
	 * bookmark is returned. The toast shows only when that attempt fails too.
	 */
	private void doConfirm() {
		if (getIntent().getBooleanExtra(EXTRA_CREATE_BOOKMARK, false) && insertBookmark())
		{
			super.setResult(RESULT_OK);
			finish();
		}
		else if(editBookmark())
		{
			Intent intent = new Intent();
			intent.putExtra(EXTRA_EDIT_BOOKMARK, mBookmark);
			super.setResult(RESULT_OK,intent);
			finish();
		}
		else
		{
			Toast.makeText(this, R.string.bm_MSG_addFailed, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Both fields must hold non-blank text, and the title is checked first; a URL of only spaces
	 * trims to length 0 and shows the URL prompt. The values go into mBookmark before the store
	 * call, and success means addBookmark returned more than 0.
	 */
	private boolean insertBookmark() {
		boolean ret = false;
		String bmTitle = mBookmarkTitleEt.getText().toString();
		String bmUrl = mBookmarkUrlEt.getText().toString();
		if (bmTitle.trim().length() == 0) {
			Toast.makeText(this, mThemeManager.getString(R.string.createEdit_MSG_pleaseInputTitle), Toast.LENGTH_SHORT).show();
		} else if (bmUrl.trim().length() == 0) {
			Toast.makeText(this, mThemeManager.getString(R.string.createEdit_MSG_pleaseInputURL), Toast.LENGTH_SHORT).show();
		} else {
			String parent = mBookmarkTVFolder.getText().toString();

			((BaseData.BookmarkFile)mBookmark).setName(bmTitle);
			((BaseData.BookmarkFile)mBookmark).setTitle(bmTitle);
			((BaseData.BookmarkFile)mBookmark).setUrl(bmUrl);
			((BaseData.BookmarkFile)mBookmark).setParent(parent);
			
			if (mSyncManager.addBookmark(mBookmark, null) > 0) {
				ret = true;
			}
		
	
		}
		return ret;

	}
	
	/**
	 * Runs the same checks as insertBookmark, but asks SyncManager to update first and copies the
	 * new values into mBookmark only when the result is above 0. result starts at -1, so a null
	 * mBookmark counts as failure.
	 */
	private boolean editBookmark(){
		boolean ret = false;
		int result = -1;
		String bmTitle = mBookmarkTitleEt.getText().toString();
		String bmUrl = mBookmarkUrlEt.getText().toString();
		if (bmTitle.trim().length() == 0) {
			Toast.makeText(this, mThemeManager.getString(R.string.createEdit_MSG_pleaseInputTitle), Toast.LENGTH_SHORT).show();
		} else if (bmUrl.trim().length() == 0) {
			Toast.makeText(this, mThemeManager.getString(R.string.createEdit_MSG_pleaseInputURL), Toast.LENGTH_SHORT).show();
		} else {
			String parent = mBookmarkTVFolder.getText().toString();
			if (mBookmark!=null) {
				result = mSyncManager.updateBookmarkFile(mBookmark, bmTitle, bmUrl, parent);
			}
			if (result > 0) {
				ret = true;
				((BaseData.BookmarkFile)mBookmark).setName(bmTitle);
				((BaseData.BookmarkFile)mBookmark).setTitle(bmTitle);
				((BaseData.BookmarkFile)mBookmark).setUrl(bmUrl);
				((BaseData.BookmarkFile)mBookmark).setParent(parent);
			}
		}
		return ret;
	}

	/**
	 * 隐藏软键盘
	 */
	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromInputMethod(mCurInputView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Shows one row per folders entry; getItem and getItemId both return the position itself.
	 */
	class AdapterFolder extends BaseAdapter {

		LayoutInflater inflater = LayoutInflater.from(JKEditBookmarkActivity.this);

		@Override
		public int getCount() {
			return folders.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated on every call instead of reusing convertView, so no row
			// carries an old highlight; only the folderPosition row gets the focused background.
			TextView v = (TextView) inflater.inflate(R.layout.spinner, null);
			v.setText(folders[position]);
			if (folderPosition == position) {
				v.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_listview_manager_item_bg_focused));	
			}

			return v;
		}
	}


}
