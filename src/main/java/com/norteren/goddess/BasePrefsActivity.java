/*
 * Serves as the base for preference screens. onCreate reapplies night mode when it is on. Each
 * addPreferencesFromResource call walks the new preference tree through setBackListener. The
 * action bar home item closes the screen, and setTopText fills the header text view.
 */
package com.norteren.goddess;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.widget.TextView;

import com.norteren.goddess.manager.JKMenuItem;
import com.norteren.goddess.utils.BrowserConstants;
import com.norteren.goddess.utils.JKNightModeUtils;
import com.norteren.goddess.widget.ActionBarLayout;

public class BasePrefsActivity extends PreferenceActivity implements ActionBarLayout.ActionBarListener{
    public static final int PRIVACY_CLEAR_DIALOG_ID = 0xf000;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (JKNightModeUtils.isNightModeOn()) {
            JKNightModeUtils.setNightMode(this, true);
        }
    }
    
    @Override 
    public void addPreferencesFromResource(int preferencesResId) {
        // The walk runs after inflation so the preferences just added are included.
        super.addPreferencesFromResource(preferencesResId);
        setBackListener(getPreferenceScreen());
    }
    
    /**
     * Recurses through nested screens and categories. A preference that is neither ends the
     * recursion and is left unchanged.
     */
    protected void setBackListener(Preference preference) {
        if (preference instanceof PreferenceScreen) {
            PreferenceScreen ps = (PreferenceScreen) preference;
            int cnt = ps.getPreferenceCount();
            for (int i = 0 ; i < cnt ; i++) {
                Preference p = ps.getPreference(i);
                setBackListener(p);
            }
        } else if (preference instanceof PreferenceCategory) {
            PreferenceCategory pc = (PreferenceCategory) preference;
            int cnt = pc.getPreferenceCount();
            for (int i = 0 ; i < cnt ; i++) {
                Preference p = pc.getPreference(i);
                setBackListener(p);
            }
        }
    }
    
    /**
     * Preference keys are stored as string resources. findPreference returns null when no key
     * matches.
     */
    protected Preference findPreferenceByStrId(int strId) {
        return findPreference(getString(strId));
    }

    @Override
    public void onMenuClicked(JKMenuItem item, int index) {
        // Only the home item closes the screen. Every other item is ignored.
        if (item.id == BrowserConstants.ACTIONBAR_HOME) {
            finish();
        }
    }

    @Override
    public void onMoreTitleClicked(int index) {
    }
    
    public void setTopText(int resId) {
        // tv_top must be in the current content view, or setText throws on a null view.
        TextView tv_top = (TextView) findViewById(R.id.tv_top);
        tv_top.setText(resId);
    }
}
