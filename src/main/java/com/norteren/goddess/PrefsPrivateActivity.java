/*
 * Tapping the clear preference shows a managed dialog through showDialog, and the framework builds
 * it once in onCreateDialog. Its confirm listener reads the check boxes at click time and runs one
 * clear step for each checked box. It then shows a toast and dismisses the dialog.
 */
package com.norteren.goddess;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.CheckBox;
import android.widget.Toast;

import com.norteren.goddess.database.HistoryDao;
import com.norteren.goddess.database.JKDatabase;
import com.norteren.goddess.utils.BrowserConstants;
import com.norteren.goddess.webpage.TabManager;
import com.norteren.goddess.widget.JKAlertDialog;

/**
 * Privacy settings: history, cache, cookies and most visited are cleared through check boxes in a
 * confirmation dialog.
 */
public class PrefsPrivateActivity extends BasePrefsActivity{
	private JKAlertDialog mClearHistoryAlertDialog;
	private  View.OnClickListener mOnClickListener_ClearHistory=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// The boxes are read on every confirm, so their current states decide which steps run;
			// with none checked, the toast still reports completion.
			CheckBox cbHistory=(CheckBox)mClearHistoryAlertDialog.findViewById(R.id.checkBox_clearHistory);
			CheckBox cbCache=(CheckBox)mClearHistoryAlertDialog.findViewById(R.id.checkBox_clearCache);
			CheckBox cbCookies=(CheckBox)mClearHistoryAlertDialog.findViewById(R.id.checkBox_clearCookies);
			CheckBox cbMostVisited=(CheckBox)mClearHistoryAlertDialog.findViewById(R.id.checkBox_clearMostVisited);
			if(cbHistory.isChecked())
			{
				new HistoryDao().deleteHistoryItems(HistoryDao.HISTORY_SCOPE_ALL);
			}
			if(cbCache.isChecked())
			{
				// The WebView cache is shared, so any open tab clears it for all.
				if(TabManager.getInstance()!=null)
				{
					TabManager.getInstance().clearCache();
				}
			}
			if(cbCookies.isChecked())
			{
				CookieManager cm = CookieManager.getInstance();
				cm.removeAllCookie();
			}
			if(cbMostVisited.isChecked())
			{
				JKDatabase.getInstance().clearMostVisited();
				// Receivers of this action are told the most-visited list has been emptied, so
				// they can reload it.
				sendBroadcast(new Intent(BrowserConstants.ACTION_MOST_VISITED_CHANGED));
			}
			
			Toast.makeText(PrefsPrivateActivity.this, R.string.clear_completed ,Toast.LENGTH_SHORT).show();
			mClearHistoryAlertDialog.dismiss();
		}
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preference_list_content);
		setTopText(R.string.private_preferences);
		addPreferencesFromResource(R.xml.preferences_private);
		
		
		Preference clearHistory=findPreferenceByStrId(R.string.key_PrivacyClear);
		clearHistory.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			@Override
			public boolean onPreferenceClick(Preference preference) {
					// id of the clear-history dialog
					showDialog(PRIVACY_CLEAR_DIALOG_ID);
				// Returning false leaves the click marked unhandled, so default preference
				// handling still runs.
				return false;
			}
		});
	}
	
	/**
	 * Activity calls this once per id and keeps the returned dialog, so later showDialog calls
	 * reuse the same JKAlertDialog and its check boxes keep their last states. Other ids fall
	 * through to the base class.
	 */
	@Override
	protected Dialog onCreateDialog(int id,Bundle args)
	{
		Dialog result=null;
		switch(id)
		{
		case PRIVACY_CLEAR_DIALOG_ID:
			Context ctx=getApplicationContext();
			
			mClearHistoryAlertDialog=new JKAlertDialog(this);
			mClearHistoryAlertDialog.showDialog();
			mClearHistoryAlertDialog.findView(R.layout.jk_clear_confirm);
			
			
			mClearHistoryAlertDialog.setTitle(ctx.getResources().getString(R.string.clear_history_confirm_title));
			mClearHistoryAlertDialog.setBackground(R.color.transparent);
			mClearHistoryAlertDialog.setPositiveButtonClickListener(mOnClickListener_ClearHistory);
			result=mClearHistoryAlertDialog;
			
			break;
		default:
			result=super.onCreateDialog(id,args);
			break;
		}
		return result;
	}
}
