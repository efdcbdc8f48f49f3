/*
 * Basic settings screen whose volume-key preference opens a dialog of four radio buttons, one per
 * behaviour value. The dialog checks the button that matches the stored value, and its confirm
 * button writes the checked button's value back through the setting controller.
 */
package com.norteren.goddess;

import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.view.View;
import android.widget.RadioButton;

import com.norteren.goddess.widget.JKAlertDialog;
import com.norteren.mobile.browser.controller.JKControllers;

/**
 * 基础设置
 */
public class PrefsBasicActivity extends BasePrefsActivity{
	private RadioButton[] mButtons=null;
	/**
	 * Parallel to mButtons by index: default, scroll screen, switch tab and go back map to
	 * DEFAULT, SCROLL, SWITCH and MOVE, so checking the third button (index 2) saves SWITCH.
	 */
	private String[] values={"DEFAULT","SCROLL","SWITCH","MOVE"};
	private JKAlertDialog mVolumeButtonAlertDialog;
	private  View.OnClickListener mOnClickListener=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Saves the value of each checked button. The click handlers keep at most one checked,
			// and when none is checked nothing is saved but the dialog still closes.
			for(int i=0;i<mButtons.length;i++){
				if(mButtons[i].isChecked()){
					JKControllers.getSettingController().getDefaultPreference().setVolumeKeysBehavior(values[i]);
				}
			}
			
			mVolumeButtonAlertDialog.dismiss();
		}
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preference_list_content);
		setTopText(R.string.basic_preferences);
		addPreferencesFromResource(R.xml.preferences_basic);
		findPreferenceByStrId(R.string.key_volume_button_preference).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			@Override
			public boolean onPreferenceClick(Preference preference) {
				showVolumeDialog();
				return true;
			}
		});
	}
	
	protected void showVolumeDialog() {
		Context ctx=getApplicationContext();
		
		// Any earlier dialog is closed and a new one built, so mButtons is rebuilt each time from
		// the new dialog's views.
		if(mVolumeButtonAlertDialog!=null)
		{
			mVolumeButtonAlertDialog.dismiss();
		}
		mVolumeButtonAlertDialog=new JKAlertDialog(this);
		mVolumeButtonAlertDialog.showDialog();
		mVolumeButtonAlertDialog.findView(R.layout.jk_volume_confirm);
		
		mVolumeButtonAlertDialog.setTitle(ctx.getResources().getString(R.string.dialog_title_volume_button_preference));
		mVolumeButtonAlertDialog.setBackground(R.color.transparent);
		
		mVolumeButtonAlertDialog.setPositiveButtonClickListener(mOnClickListener);
		
		
		
		mButtons=new RadioButton[]{
		(RadioButton)mVolumeButtonAlertDialog.findViewById(R.id.radio_default),
		(RadioButton)mVolumeButtonAlertDialog.findViewById(R.id.radio_scroll_screen),
		(RadioButton)mVolumeButtonAlertDialog.findViewById(R.id.radio_switch_tab),
		(RadioButton)mVolumeButtonAlertDialog.findViewById(R.id.radio_go_back)
		};
		String value= JKControllers.getSettingController().getDefaultPreference().getVolumeKeysBehavior();
		for(int i=0;i<mButtons.length;i++)
		{
			// Copied to a final local so the anonymous listener can use it.
			final int index = i;
			mButtons[index].setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// only the clicked button stays checked
					for(int i=0;i<mButtons.length;i++){
						if(i==index){
							mButtons[i].setChecked(true);
						}else
						{
							mButtons[i].setChecked(false);
						}
					}
				}
				
			});
			// A stored value matching none of the four leaves every button unchecked.
			if(values[index].equals(value))
			{
				mButtons[index].setChecked(true);
			}
		}
		mVolumeButtonAlertDialog.show();
	}
	
	
	
	
			
}
