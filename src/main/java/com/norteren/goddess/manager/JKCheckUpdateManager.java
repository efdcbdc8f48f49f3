/*
 * Plugs into the controller lifecycle. onInit starts an update check through the Umeng update
 * agent, whose listener records in the default preferences whether a newer version exists.
 * onPostInit registers a background task with setBackTask and then starts it.
 */
package com.norteren.goddess.manager;

import android.content.Context;

import com.norteren.mobile.browser.controller.BackTask;
import com.norteren.mobile.browser.controller.JKBaseController;
import com.norteren.mobile.browser.controller.JKControllers;
import com.norteren.mobile.browser.preferences.SettingManager;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class JKCheckUpdateManager extends  JKBaseController{

	private static final String PARAMNAME = "plugs";

	@Override
	protected void onInit(Context context) {
		super.onInit(context);
		checkIfAppHasNewVersion(context);
	}

	@Override
	protected void onPostInit() {
		super.onPostInit();
		// The task's background work returns null at once; it is registered with setBackTask
		// before execute is called.
		BackTask checkNewExtensionTask = new BackTask(){

			@Override
			protected Void doInBackground(Void... v) {
				return null;
			}
			
		};
		setBackTask(checkNewExtensionTask);
		checkNewExtensionTask.execute();
	}
	
	/*************************************************
	 * 功能描述 检查新版本
	 * 输入参数 @param context 上下文，用于配置更新组件
	 * 
	 *************************************************/
	private void checkIfAppHasNewVersion(Context context) {
		// The check runs on any network type and lets the agent show its own prompt. The listener
		// is registered before update is called so that it receives this check's result.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateAutoPopup(true);
		UmengUpdateListener updateListener = new UmengUpdateListener() {
			
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				// Only status 0 sets the flag; any other status, including a failed check, clears
				// it. If the setting controller or its default preference is missing, nothing is
				// written.
				switch (updateStatus) {
					case 0: // has update
						SettingManager settings = JKControllers.getSettingController();
						if(settings != null && settings.getDefaultPreference() != null) {
							settings.getDefaultPreference().setAppHasNew(true);
						}
						break;
					default:
						settings = JKControllers.getSettingController();
						if(settings != null && settings.getDefaultPreference() != null) {
							settings.getDefaultPreference().setAppHasNew(false);
						}
						break;
				}
				
			}
		};
		UmengUpdateAgent.setUpdateListener(updateListener);
		UmengUpdateAgent.update(context);
	}
}
