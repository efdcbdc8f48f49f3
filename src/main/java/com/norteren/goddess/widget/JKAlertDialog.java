package com.norteren.goddess.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.norteren.goddess.R;

/**
 * A dialog that alert users some importand message or get confirmation from users.
 */

public class JKAlertDialog extends Dialog {
	/**
	 * Taken once in the constructor. The button lookups and size or background setters all go
	 * through this window.
	 */
	private Window mWindow;
	private TextView mTextView;
	private TextView mPositiveButton;
	private TextView mNegativeButton;

	public JKAlertDialog(Context context) {
		super(context);
		mWindow = getWindow();
	}
	
	/**
	 * Call this to show this dailog
	 */
	public void showDialog(){
		// A touch outside the dialog cancels it.
		this.setCanceledOnTouchOutside(true);
		show();
	}

	/**
	 * Set the dailog's icon. This method is reserved now.
	 * @param resId
	 */
	public void setIcon(int resId) {
	}

	/**
	 * Set the dailog's title
	 * @param string the title string
	 */
	public void setTitle(String string) {
		// Needs findView first, because mTextView is null until then.
		mTextView.setText(string);
	}

    /**
	 * This method should be called after this dailog's constructor.
	 * Basically, it finds its OK and Cancel buttons and sets the Cancel button's listener.
	 * @param layoutResID resource of the layout for this dailog.
	 */
	public void findView(int layoutResID) {
		// Either findView must run before the title, text or listener setters. The title is looked
		// up in the content and the buttons in the whole window.
		setContentView(layoutResID);
		mTextView = (TextView) findViewById(R.id.settingtitle);
		mPositiveButton = (TextView) mWindow.findViewById(R.id.bookmark_btn_edit_confirm);
		mNegativeButton = (TextView) mWindow.findViewById(R.id.bookmark_btn_edit_cancel);

        // By default the negative button only dismisses. setNegativeButtonClickListener replaces
        // this, so a new listener must dismiss itself if needed.
        mNegativeButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
	}
	

	 /**
     * This method should be called after this dailog's constructor.
     * Basically, it finds its OK and Cancel buttons and sets the Cancel button's listener.
     * @param v content view for this dailog.
     */
	public void findView(View v){
		setContentView(v);
		mTextView = (TextView) v.findViewById(R.id.settingtitle);
		mPositiveButton = (TextView) mWindow.findViewById(R.id.bookmark_btn_edit_confirm);
		mNegativeButton = (TextView) mWindow.findViewById(R.id.bookmark_btn_edit_cancel);

        mNegativeButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
	}

	/**
	 * Hide the positive button
	 */
	public void hidePositiveButton() {
		// The hide methods check for null, so they can be called before findView without effect.
		if(mPositiveButton != null) {
			mPositiveButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Hide the negative button
	 */
	public void hideNegativeButton(){
		if(mNegativeButton != null) {
			mNegativeButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Hide both buttons
	 */
	public void hideButtons(){
		hideNegativeButton();
		hidePositiveButton();
	}
	

	/**
	 * Set the background of this dialog
	 * @param background the drawable consist the background
	 */
	public void setBackground(Drawable background){
		mWindow.setBackgroundDrawable(background);
	}
	
	/**
	 * Set the size of this dialog.
	 * @param width Dialog's width
	 * @param height Dialog's height
	 */
	public void setSize(int width, int height){
		mWindow.setLayout(width, height);
	}
	
	/**
	 * Set the background of this dialog
	 * @param resId the resource contains the dialog's background
	 */
	public void setBackground(int resId){
		mWindow.setBackgroundDrawableResource(resId);
	}
	
	
	/**
	 * Set the click listener of the positive button
	 * @param listener
	 */
	public void setPositiveButtonClickListener(View.OnClickListener listener) {
		// Needs findView first, because mPositiveButton is null until then.
		mPositiveButton.setOnClickListener(listener);
	}
	
	/**
	 * Set the click listener of the negative button
	 * @param listener
	 */
	public void setNegativeButtonClickListener(View.OnClickListener listener) {
		mNegativeButton.setOnClickListener(listener);
	}

	/**
	 * Set the text of the positive button
	 */
	public void setPositiveButtonText(int string) {
		mPositiveButton.setText(string);
	}
	
	
	/**
	 * Set the text of the negative button
	 * @param string
	 */
	public void setNegativeButtonText(int string) {
		mNegativeButton.setText(string);
	}
}
