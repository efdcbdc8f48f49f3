/*
 * Shows a confirm dialog for re-downloading the URL in the static url field; confirm runs the
 * static onClickListener_Confirm first, and both buttons then dismiss the dialog and finish the
 * activity.
 */
package com.norteren.goddess.download;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norteren.goddess.R;
import com.norteren.goddess.widget.JKAlertDialog;

public class UserAnwseredActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//构造一个弹出对话框
		final JKAlertDialog alertDialog=new JKAlertDialog(this);
		alertDialog.showDialog();
		alertDialog.findView(R.layout.jk_redown_confirm);
		alertDialog.setTitle(this.getString(R.string.downloadService_reDownloadConfirm));
		alertDialog.setBackground(R.color.transparent);
		final TextView textView=(TextView) alertDialog.findViewById(R.id.tv_detail);
		// url is read once at creation, so it must be set before the activity is launched.
		textView.setText(url);
		alertDialog.setPositiveButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The caller's confirm action runs before the dialog closes; the negative button
				// closes without calling it.
				onClickListener_Confirm.onClick(v);
				alertDialog.dismiss();
				UserAnwseredActivity.this.finish();
			}
		});
		alertDialog.setNegativeButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				UserAnwseredActivity.this.finish();
			}
		});
	}
	////////////////
	//全局变量区
	public static String url ;
	public static View.OnClickListener onClickListener_Confirm;
}
