/*
 * Serves as the base for add and edit screens. onCreate hides the title bar, keeps the theme
 * manager and the launching intent, and closes the screen when the intent has no action.
 * Subclasses call findCommonViews to wire the confirm and cancel buttons to onClick. The click and
 * action bar callbacks are empty hooks. showImm focuses an input and raises the soft keyboard.
 */
package com.norteren.goddess;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.norteren.goddess.manager.JKMenuItem;
import com.norteren.goddess.theme.ThemeManager;
import com.norteren.goddess.widget.ActionBarLayout;

public class BaseAddActivity extends BaseActivity implements ActionBarLayout.ActionBarListener, View.OnClickListener{
    protected TextView mTextView_ActionBar;
    protected ThemeManager mThemeManager;
    protected TextView mConfirmBt;
    protected TextView mResetBt;
    protected Intent mIntent;
    protected String mAction;
    protected View mCurInputView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content view is set, so it comes ahead of
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        mThemeManager = ThemeManager.getInstance(this);
        mIntent = getIntent();
        mAction = mIntent.getAction();

        // finish() only schedules closing and onCreate keeps going, so subclass code after super
        // still runs with a null mAction.
        if (mAction == null) {
            finish();
        }
    }

    /**
     * mTextView_ActionBar is never assigned in this class, so a subclass must set it before
     * calling this.
     */
    protected void initial_ActionBar(String title) {
        mTextView_ActionBar.setText(title);
        mTextView_ActionBar.setEnabled(false);
        mTextView_ActionBar.setFocusable(false);
    }

    protected void initial_Button() {
        // Both ids must exist in the layout the subclass has set, or the setOnClickListener calls
        // below fail.
        mConfirmBt = (TextView)findViewById(R.id.bookmark_btn_edit_confirm);
        mResetBt = (TextView)findViewById(R.id.bookmark_btn_edit_cancel);
        mConfirmBt.setOnClickListener(this);
        mResetBt.setOnClickListener(this);
    }
    
    protected void findCommonViews(String title) {
        initial_Button();
    }

    protected void findOtherViews() {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onMenuClicked(JKMenuItem item, int index) {
    }

    @Override
    public void onMoreTitleClicked(int index) {
    }

    // Focuses the view and shows the soft keyboard for it after a short delay
    protected void showImm(View view) {
        // The delayed task reads this field rather than the parameter. If showImm is called again
        // within 200 ms, both tasks show the keyboard for the newer view.
        mCurInputView = view;
        mCurInputView.requestFocus();
        // The delay lets the focus change settle before the input method is asked to show.
        view.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mCurInputView, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200L);
    }
}
