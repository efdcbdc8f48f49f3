/*
 * Wraps the front-page ViewPager and tracks which page counts as the default. The pager is looked
 * up once the layout is inflated, so showDefaultPage and showSetFrontPageDialog need
 * onFinishInflate to have run first. showDefaultPage jumps back to the default page, and
 * showSetFrontPageDialog asks the user to make the current page the default, saving the choice
 * through the settings controller and in defaultPage.
 */
package com.norteren.goddess.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.norteren.goddess.R;
import com.norteren.mobile.browser.controller.JKControllers;

import java.util.ArrayList;

public class FrontPageView extends FrameLayout {
	/**
	 * Static, so it is shared by all instances; only the two-argument constructor sets it, from
	 * the first context it receives.
	 */
	private static Resources resources;
	
	public static ArrayList<String> titles = new ArrayList<String>();
	
	/** Indicators of view pager. */
	private PageIndicator mPageIndicator;

	/** Page View for front pages. */
	private ViewPager mPageView;

	private final int TIME_FACTOR = 150;
	private boolean isCascadeLoaded;
	
	private int timeDelayed;

	/** Remember the default page. */
	private int defaultPage = 1;

	public interface OnFrontPageAction {
		boolean onAddNew();

		void onEdit();

		void onUnEdit();

		void onScrollOver();
	}

	public FrontPageView(Context context) {
		super(context);
	}

	public FrontPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (resources == null)
			resources = context.getResources();
	}

	public int getDefaultPage() {
		return defaultPage;
	}

	public void setDefaultPage(int defaultPage) {
		this.defaultPage = defaultPage;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The layout holds the pager under this id.
		mPageView = (ViewPager) findViewById(R.id.front_page_pager);
	}

	/**
	 * 显示默认页
	 * @return	true如果当前页已经为默认页，其它则为false
	 */
	public boolean showDefaultPage() {
		// Returns true when nothing had to move; e.g. with page 0 showing and default 1, it
		// scrolls with animation to page 1 and returns false.
		boolean showDefault = true;
		int currentItem = mPageView.getCurrentItem();
		if (currentItem != defaultPage) {
			mPageView.setCurrentItem(defaultPage, true);
			showDefault = false;
		} 
		
		return showDefault;
	}

	public void showSetFrontPageDialog(){
		String[] pageTitles = getResources().getStringArray(R.array.home_page_title);
		final int curPage = mPageView.getCurrentItem();
		// Pager positions index the home_page_title array, so the array needs one entry for each
		// page.
		String msg = getContext().getString(R.string.set_frontpage_msg, 
				pageTitles[curPage]);
		// No dialog is shown when the current page is already the default.
		if (curPage != defaultPage) {
			new AlertDialog.Builder(getContext()).setTitle(R.string.set_frontpage_title)
					.setMessage(msg)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Saves curPage as captured when the dialog opened, not the page
							// showing when OK is tapped.
							JKControllers.getSettingController().getDefaultPreference().setCurrentPage(curPage);
							defaultPage = curPage;
						}
					}).setNegativeButton(android.R.string.cancel, null).show();
		}
	}

	public void scrollToDefaultPage() {
	}

	public void finish() {
	}
}
