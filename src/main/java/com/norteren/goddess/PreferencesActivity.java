/*
 * System settings screen built from R.xml.preferences with two custom actions: resetting every
 * setting to its default after a confirmation dialog, and opening the Umeng feedback screen.
 */
package com.norteren.goddess;

import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.view.View;
import android.widget.Toast;

import com.norteren.goddess.widget.JKAlertDialog;
import com.norteren.mobile.browser.controller.JKControllers;
import com.umeng.fb.UMFeedbackService;

public class PreferencesActivity extends BasePrefsActivity{
	/**
	 * Confirm action of the reset dialog: the reset runs through the setting controller, then a
	 * toast reports success and the dialog closes.
	 */
	private View.OnClickListener mOnClickListener=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			//设置回默认
			JKControllers.getSettingController().setToDefault();
			
			Toast.makeText(PreferencesActivity.this,PreferencesActivity.this.getString(R.string.reset_settings_success_message),Toast.LENGTH_SHORT).show();
			
			mAlertDialog.dismiss();
		}
		
	};
	
	private JKAlertDialog mAlertDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preference_list_content);
		setTopText(R.string.system_settings);
		addPreferencesFromResource(R.xml.preferences);
		
		Preference resetSettings=findPreferenceByStrId(R.string.key_ResetSettings);
		resetSettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			@Override
			public boolean onPreferenceClick(Preference preference) {
				showDialog();
				// Returning false reports the click as not handled, so the preference's default
				// handling still runs after the dialog opens.
				return false;
			}
		});
		
		
		
		Preference feedback=findPreferenceByStrId(R.string.key_feedback);
		feedback.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			@Override
			public boolean onPreferenceClick(Preference preference) {
				//start the feedback UI
				UMFeedbackService.openUmengFeedbackSDK(PreferencesActivity.this);
				// Returning true marks the click as handled.
				return true;
			}
			
		});

	}

	
	protected void showDialog() {
		Context ctx=getApplicationContext();
		
		// A dialog left over from an earlier tap is dismissed before a new one replaces it, so
		// only one stays open.
		if(mAlertDialog!=null)
		{
			mAlertDialog.dismiss();
		}
		mAlertDialog=new JKAlertDialog(this);
		mAlertDialog.showDialog();
		mAlertDialog.findView(R.layout.jk_reset_confirm);
		
		
		mAlertDialog.setTitle(ctx.getResources().getString(R.string.reset_confirm_title));
		mAlertDialog.setBackground(R.color.transparent);
		mAlertDialog.setPositiveButtonClickListener(mOnClickListener);
		mAlertDialog.show();
		
	}



}
