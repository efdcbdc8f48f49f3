/*
 * Lets the user create a new bookmark folder or rename an existing one through SyncManager. If the
 * launching intent carries a BaseData.Bookmark under EXTRA_EDIT_FOLDER, the screen works in rename
 * mode with the name prefilled; otherwise confirming creates a folder. Confirm finishes with
 * RESULT_OK only when the title is non-blank and SyncManager returns SUCCESS, while the reset
 * button just closes. The heading always uses the create-folder string, in either mode.
 */
package com.norteren.goddess;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.norteren.goddess.database.BookmarkDao;
import com.norteren.goddess.sync.BaseData;
import com.norteren.goddess.sync.SyncManager;

public class JKAddFolderActivity extends BaseAddActivity {

	/**
	 * Intent key for the folder to rename; if the extra is absent, the activity creates a folder
	 * instead.
	 */
	public static String EXTRA_EDIT_FOLDER = "EXTRA_EDIT_FOLDER";
	
	private EditText mFolderTitleEt;
	
	private SyncManager mSyncManager;
	
	private BaseData.Bookmark mBookmark;
	
	protected void findCommonViews(String title) {
		super.findCommonViews(title);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView must come first, since both find-views methods look up views in this
		// layout.
		setContentView(R.layout.jk_add_folder_layout);
		String title = mThemeManager.getString(R.string.createEdit_createFolder);
		findCommonViews(title);
		findOtherViews();
	}

	@Override
	protected void findOtherViews() {

		mFolderTitleEt = (EditText) findViewById(R.id.editText_createEdit_folder_title);
		
		mSyncManager = new SyncManager();
		
		// Null when started for a new folder; this field alone decides between update and insert
		// in doConfirm.
		mBookmark = (BaseData.Bookmark) getIntent().getSerializableExtra(EXTRA_EDIT_FOLDER);
		if(mBookmark != null) {
			mFolderTitleEt.setText(mBookmark.getName());
		}
		
		super.showImm(mFolderTitleEt);
	}

	@Override
	public void onClick(View v) {
		if (v == mConfirmBt) {
			doConfirm();
		} else if (v == mResetBt) {
			doReset();
		}

	}
	
	/**
	 * Finishes without calling setResult, so the caller receives RESULT_CANCELED.
	 */
	private void doReset() {
		finish();
	}
	
	/**
	 * A false result leaves the activity open so the user can correct the title.
	 */
	private void doConfirm() {
		if(mBookmark != null) {
			if(updateFolder()) {
				super.setResult(Activity.RESULT_OK);
				finish();
			}
		} else {
			if(insertFolder()) {
				super.setResult(Activity.RESULT_OK);
				finish();
			}
		}
	}
	
	private boolean insertFolder() {
		
		boolean ret = false;
		
		String title = mFolderTitleEt.getText().toString();
		// Whitespace-only input is rejected, but a valid title is saved untrimmed.
		if (title.trim().length() == 0) {
			Toast.makeText(this,
					getResources().getString(R.string.createEdit_MSG_pleaseInputTitle),
					Toast.LENGTH_SHORT).show();
			ret = false;
		} else {
			BaseData.BookmarkFolder bookmarkFolder = new BaseData.BookmarkFolder();
			bookmarkFolder.setName(title);
			// Return codes other than the two handled below leave ret false and show no toast.
			int code = mSyncManager.addBookmark(bookmarkFolder, null);
			// -11: folder already exists, 1: operation succeeded
			if (code == BookmarkDao.BOOKMARK_FOLDER_EXIST) {
				Toast.makeText(
						this,
						getResources().getString(
								R.string.createEdit_MSG_folder, title)
								+ getResources().getString(
										R.string.createEdit_MSG_folderExist),
						Toast.LENGTH_SHORT).show();
				ret = false;
			} else if (code == BookmarkDao.SUCCESS) {
				Toast.makeText(
						this,
						getResources().getString(
								R.string.createEdit_MSG_folder, title)
								+ getResources().getString(
										R.string.createEdit_MSG_insertSuccess),
						Toast.LENGTH_SHORT).show();
				ret = true;
			}
		}
        
		return ret;
	}
	
	private boolean updateFolder() {
		
		boolean ret = false;
		
		String title = mFolderTitleEt.getText().toString();
		if (title.trim().length() == 0) {
			Toast.makeText(this,
					getResources().getString(R.string.createEdit_MSG_pleaseInputTitle),
					Toast.LENGTH_SHORT).show();
			ret = false;
		} else {
			// Renames the folder held in mBookmark; the same return codes as in insertFolder
			// apply, and only SUCCESS returns true.
			int code = mSyncManager.updateBookmarkFolder(mBookmark, title);
			// -11: folder already exists, 1: operation succeeded
			if (code == BookmarkDao.BOOKMARK_FOLDER_EXIST) {
				Toast.makeText(
						this,
						getResources().getString(
								R.string.createEdit_MSG_folder, title)
								+ getResources().getString(
										R.string.createEdit_MSG_folderExist),
						Toast.LENGTH_SHORT).show();
				ret = false;
			} else if (code == BookmarkDao.SUCCESS) {
				Toast.makeText(
						this,
						getResources().getString(
								R.string.createEdit_MSG_folder, title)
								+ getResources().getString(
										R.string.createEdit_MSG_editSuccess),
						Toast.LENGTH_SHORT).show();
				ret = true;
			}
		}
        
		return ret;
	}
	

}
