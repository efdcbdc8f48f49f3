/*
 * Checks FrontPageView's showDefaultPage against a ViewPager built in code that carries the
 * front_page_pager id, and then runs onFinishInflate. The adapter is a minimal three-page
 * PagerAdapter. The assertions pin down what the method returns: false on the call that had to
 * turn the pager, and true once the pager already sits on the default page.
 */
package com.norteren.goddess.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.norteren.goddess.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrontPageViewTest {

	@Test
	public void showDefaultPageTurnsTheInflatedPagerToTheDefaultPage() {
		final Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		FrontPageView front = new FrontPageView(a, null);
		ViewPager pager = new ViewPager(a);
		pager.setId(R.id.front_page_pager);
		// The pager gets its adapter before it is added, so it already has pages when
		// onFinishInflate runs.
		pager.setAdapter(new PagerAdapter() {
			public int getCount() {
				return 3;
			}

			public Object instantiateItem(ViewGroup container, int position) {
				View page = new View(a);
				container.addView(page);
				return page;
			}

			public void destroyItem(ViewGroup container, int position, Object page) {
				// Removes the same view that instantiateItem added, so the container's children
				// stay in step with the live pages.
				container.removeView((View) page);
			}

			public boolean isViewFromObject(View view, Object page) {
				// Pages are keyed by identity: the object returned from instantiateItem is the
				// page view itself.
				return view == page;
			}
		});
		front.addView(pager);
		// what the inflater calls once the children are in
		front.onFinishInflate();
		// The first call turns the pager and returns false. The next call finds it already on the
		// default page and returns true.
		assertFalse(front.showDefaultPage());
		assertEquals(front.getDefaultPage(), pager.getCurrentItem());
		assertTrue(front.showDefaultPage());
	}
}
