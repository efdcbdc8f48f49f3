/*
 * Builds the quit-confirmation view: it fills the title, shows the transmitted byte count, and
 * lets the caller read both checkbox states when the user confirms. Bytes2String turns a byte
 * count into a short label using decimal units of 1000.
 */
package com.norteren.goddess.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norteren.goddess.R;
import com.norteren.goddess.manager.NetworkConnMgr;

import java.text.DecimalFormat;

public class QuitConfirmLayout extends LinearLayout {
	public static final int BYTES_KB = 1000;
	public static final int BYTES_MB = 1000000;
	private CheckBox mCheckBox_ClearCache;
	private CheckBox mCheckBox_ClearThisTimeHistory;
	private TextView mTextView_Data;
	
	public QuitConfirmLayout(Context context) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflating with attachToRoot true makes the children part of this view, so the
		// findViewById lookups that follow can find them.
		inflater.inflate(R.layout.jk_quit_confirm_layout, this, true);
		
		initial_IDs();
		
		TextView titleTV = (TextView)findViewById(R.id.settingtitle);
		titleTV.setText(context.getResources().getString(R.string.quitConfirm_title));
		
		// The count is read only here, so the shown amount does not change while the view stays
		// open.
		long bytes = NetworkConnMgr.getInstance().getTransmitBytes();
		mTextView_Data.setText(Bytes2String(bytes));
	}
	
	/**
	 * this(context) runs first, so the checkbox fields are already looked up before their states
	 * are restored.
	 */
	public QuitConfirmLayout(Context context, boolean clearHistoryChecked, boolean clearCacheChecked) {
		this(context);
		mCheckBox_ClearThisTimeHistory.setChecked(clearHistoryChecked);
		mCheckBox_ClearCache.setChecked(clearCacheChecked);
	}

	private void initial_IDs() {
		mTextView_Data = (TextView)findViewById(R.id.textView_quitConfirm_data);
		mCheckBox_ClearThisTimeHistory = (CheckBox)findViewById(R.id.checkBox_clearThisTimeHistory);
		mCheckBox_ClearCache = (CheckBox)findViewById(R.id.checkBox_clearCache);
	}
	
	public boolean IsClearThisTimeHistoryChecked(){
		return mCheckBox_ClearThisTimeHistory.isChecked();
	}
	
	public boolean IsClearCacheChecked(){
		return mCheckBox_ClearCache.isChecked();
	}
	
	/**
	 * Below 1000, including zero and negatives, gives "< 1 KB"; 1536 becomes 1.536, shown as "1.54
	 * KB"; 2500000 gives "2.5 MB", since "#.##" drops trailing zeros.
	 */
	public static String Bytes2String(long bytes){
		String ret = "";
		if(bytes < QuitConfirmLayout.BYTES_KB){
			ret = "< 1 KB";
		}else if(bytes < QuitConfirmLayout.BYTES_MB){
			ret = new DecimalFormat("#.##").format((float)bytes/((float)QuitConfirmLayout.BYTES_KB)) + " KB";
		}else{
			ret = new DecimalFormat("#.##").format((float)bytes/((float)QuitConfirmLayout.BYTES_MB)) + " MB";
		}
		return ret;
	}
	
}
