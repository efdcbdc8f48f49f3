/*
 * Hosts a two-page pager, bookmarks at index 0 and history at index 1, with two title labels and a
 * sliding divider image under them. onCreate inflates the layout and calls findView, which wires
 * the title clicks, positions the divider, then installs the adapter and the page-change listener.
 * A title tap only sets the pager's current item; the page-change listener then recolours the
 * titles and slides the divider, using mCurrIndex, mInitOffset and mSlidedividerWidth. The
 * fragment fields come from onAttachFragment or the adapter, and refresh forwards to both.
 */
package com.norteren.goddess;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 书签和历史记录Activity类，先默认进入书签页
 */
public class JKBookmarkAndHistoryActivity extends BaseListActivity {
	/**
	 * 书签和历史记录页面，用于切换页面
	 */
	private ViewPager mPageView;
	/** 书签Fragment对象 */
	private BookmarkFragment mBookmarkFragment;
	/** 历史记录Fragment对象 */
	private HistoryFragment mHistoryFragment;

	/** 记录上一次页卡的下标 */
	private int mCurrIndex = 0;

	/**
	 * 标题分隔图片
	 */
	private ImageView mSlidedivider;

	/**
	 * 标题分隔图片的宽度
	 */
	private int mSlidedividerWidth;

	/**
	 * 书签标题Title
	 */
	private TextView mBookmarkTitle;

	/**
	 * 历史记录标题Title
	 */
	private TextView mHistoryTitle;

	/**
	 * the view is hovering ,every view have animation offset
	 */
	private int mInitOffset = 0;

	/**
	 * Created lazily on the first showProgress and reused after that; dismissProgress does nothing
	 * until it exists.
	 */
	private ProgressDialog mProgressDialog;

	public BookmarkFragment getBookmarkFragment() {
		return mBookmarkFragment;
	}

	public HistoryFragment getHistoryFragment() {
		return mHistoryFragment;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jk_bookmark_and_history_layout);
		findView();
	}

	/**
	 * Must run after setContentView because every lookup reads that layout; initSlidedivider runs
	 * before the page-change listener is installed, so the divider offset and width are ready for
	 * its first call.
	 */
	public void findView() {
		mBookmarkTitle = (TextView) findViewById(R.id.bookmarkLabel);
		mHistoryTitle = (TextView) findViewById(R.id.historyLabel);
		TitleClickListener titleClickListener = new TitleClickListener();
		mBookmarkTitle.setOnClickListener(titleClickListener);
		mHistoryTitle.setOnClickListener(titleClickListener);
		initSlidedivider();

		mPageView = (ViewPager) findViewById(R.id.bookmark_history_viewpager);
		// The cast needs the pager's context to be a FragmentActivity, whose support fragment
		// manager the adapter uses.
		BookmarkAndHistoryPagerAdapter pagerAdapter = new BookmarkAndHistoryPagerAdapter((FragmentActivity) mPageView.getContext());
		mPageView.setAdapter(pagerAdapter);
		mPageView.setOnPageChangeListener(new MyOnPageChangeListener());
		
		// getItem returns the instances held in the adapter's list, so these fields point at the
		// pager's own fragments: index 0 is bookmarks, 1 is history. After a restart the pager shows
		// the fragments restored in super.onCreate, which onAttachFragment has already put here.
		if (mBookmarkFragment == null) {
			mBookmarkFragment = (BookmarkFragment) pagerAdapter.getItem(0);
		}
		if (mHistoryFragment == null) {
			mHistoryFragment = (HistoryFragment) pagerAdapter.getItem(1);
		}
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		if (fragment instanceof BookmarkFragment) {
			mBookmarkFragment = (BookmarkFragment) fragment;
		} else if (fragment instanceof HistoryFragment) {
			mHistoryFragment = (HistoryFragment) fragment;
		}
	}

	/**
	 * 初始化标题分隔图片/同时记录分隔图片的宽度
	 */
	private void initSlidedivider() {
		mSlidedivider = (ImageView) findViewById(R.id.dividerImg);
		// The bitmap is decoded only to read its width, which sets both the offset below and the
		// animation distances.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bookmark_selected);
		mSlidedividerWidth = bitmap.getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		
		// Centres the divider in the left half: on a 720 px wide screen with a 120 px bitmap, (360
		// - 120) / 2 = 120 px.
		mInitOffset = (screenW / 2 - mSlidedividerWidth) / 2;
		Matrix matrix = new Matrix();
		// The shift lives in the image matrix, so the view itself stays put and the translate
		// animations are measured from the matrix position.
		matrix.postTranslate(mInitOffset, 0);
		mSlidedivider.setImageMatrix(matrix);
	}

	/** 页卡切换监听器 */
	public class MyOnPageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int selectPage) {
			Animation mAnimation = null;
			switch (selectPage) {
			case 0:
				if (mCurrIndex == 1) {
					mHistoryTitle.setTextColor(getResources().getColor(R.color.bookmark_title_normal) );
					mBookmarkTitle.setTextColor(Color.WHITE);
					// With the numbers above, this starts at 120 + 2 * 120 = 360 px and slides
					// back to 0.
					mAnimation = new TranslateAnimation(mSlidedividerWidth + mInitOffset * 2, 0, 0, 0);
				}

				break;
			case 1:
				if (mCurrIndex == 0) {
					mBookmarkTitle.setTextColor(getResources().getColor(R.color.bookmark_title_normal));
					mHistoryTitle.setTextColor(Color.WHITE);
					// With the numbers above, this moves from 120 to 360 px, which centres the
					// divider (already 120 px in) in the right half. Both cases must use the same
					// end/start value so the two animations meet.
					mAnimation = new TranslateAnimation(mInitOffset, mSlidedividerWidth + mInitOffset * 2, 0, 0);
				}

				break;
			default:
				break;
			}
			/**
			 * 正常情况下mCurrIndex的值会为1或0，所以此不会影响执行 mHistoryTitle 不会出现空指针。BookmarkAndHistoryActivity中执行findView之后保证mAnimation不为空
			 */
			mCurrIndex = selectPage;
			// A TranslateAnimation does not move the view, so fill-after keeps the divider drawn
			// at its end point once the 200 ms run ends.
			mAnimation.setFillAfter(true);
			mAnimation.setDuration(200);
			mSlidedivider.startAnimation(mAnimation);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			//do nothing
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			//do nothing
		}
	}

	/** 头标点击监听 */
	public class TitleClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Only the page changes here; the titles and the divider are updated by the
			// page-change listener when the pager reports the new selection.
			switch (v.getId()) {
			case R.id.bookmarkLabel:
				mPageView.setCurrentItem(0);
				break;
			case R.id.historyLabel:
				mPageView.setCurrentItem(1);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Both fragments are built once in the constructor, so getCount is always two and getItem
	 * returns the same instances on every call; a position outside 0 to 1 throws from the list.
	 */
	class BookmarkAndHistoryPagerAdapter extends FragmentStatePagerAdapter {

		private List<Fragment> mFragmentList = null;

		public BookmarkAndHistoryPagerAdapter(FragmentActivity activity) {
			super(activity.getSupportFragmentManager());
			mFragmentList = new ArrayList<Fragment>();
			BookmarkFragment bookmarkFragment = new BookmarkFragment();
			mFragmentList.add(bookmarkFragment);
			HistoryFragment historyFragment = new HistoryFragment();
			mFragmentList.add(historyFragment);
		}

		@Override
		public int getCount() {
			return mFragmentList.size();
		}

		@Override
		public Fragment getItem(int pos) {
			return mFragmentList.get(pos);
		}
	}

	/**
	 * Reuses one dialog, so a second call while it is showing just replaces the message.
	 */
	public void showProgress(String msg) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
		}
		mProgressDialog.setMessage(msg);
		mProgressDialog.show();
	}

	public void dismissProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void refresh() {
		// Relies on both fields having been set by findView or onAttachFragment.
		mBookmarkFragment.refresh();
		mHistoryFragment.refresh();
	}

}
