/*
 * Tests GuideCategoryView inside Host, a bare BaseActivity subclass. setUp resets BrowserScreen
 * before each host is built. category makes a category of numbered sites whose URLs come from
 * their names. One test checks the white background and that the view takes the whole width
 * allowed under AT_MOST. The other checks that a tap still finds the right cell after setCategory
 * changes the column count at an unchanged width, by reading the URL of the activity the tap
 * starts.
 */
package com.norteren.goddess.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norteren.goddess.BaseActivity;
import com.norteren.goddess.BrowserScreen;
import com.norteren.goddess.model.GuideCategory;
import com.norteren.goddess.model.GuideSite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideCategoryViewTest {
	/** A screen of the app's kind, which a tapped site asks to open it. */
	public static class Host extends BaseActivity {
	}

	private Host mHost;

	@Before
	public void setUp() {
		// Called before the activity is built, so whatever it resets is in place before
		// BaseActivity starts up.
		BrowserScreen.freshProcess();
		mHost = Robolectric.buildActivity(Host.class).setup().get();
	}

	private static GuideCategory category(String name, int sites) {
		GuideCategory c = new GuideCategory(name, null);
		for (int i = 0; i < sites; i++) {
			// Site i of a category named n is named n + i and points at a URL built from that same
			// name, so "b4" is index 4 of subcategory b.
			c.addSites(new GuideSite(name + i, "http://" + name + i + ".example/"));
		}
		return c;
	}

	@Test
	public void aCategoryIsWhiteAndTakesTheWidthItMayHave() {
		GuideCategoryView view = new GuideCategoryView(mHost);
		assertEquals(Color.WHITE, ((ColorDrawable) view.getBackground()).getColor());
		view.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// AT_MOST 300 gives exactly 300: the view fills the width it is allowed rather than
		// shrinking to its content.
		assertEquals(300, view.getMeasuredWidth());
	}

	@Test
	public void aTapFindsItsCellAfterTheColumnCountChangesAtTheSameWidth() {
		GuideCategoryView view = new GuideCategoryView(mHost);
		FrameLayout root = new FrameLayout(mHost);
		// The view gets a fixed width of 480 px, which stays the same across both categories.
		root.addView(view, new FrameLayout.LayoutParams(480, ViewGroup.LayoutParams.WRAP_CONTENT));
		mHost.setContentView(root);
		// eight sites in four columns, two rows
		view.setCategory(category("a", 8));
		// This lets the first category's layout run, so the four-column split is in place before
		// the column count changes.
		shadowOf(mHost.getMainLooper()).idle();
		// two subcategories of five sites: six columns, still two rows
		GuideCategory both = new GuideCategory("both", null);
		both.addSubCategory(category("b", 5));
		both.addSubCategory(category("c", 5));
		view.setCategory(both);
		shadowOf(mHost.getMainLooper()).idle();

		// the last column of the first row: site b4
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 470, 5, 0));
		// The up comes 10 ms after the down at the same point, so the gesture is a tap and not a
		// long press. x = 470 lies near the right edge of the 480 px view.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 470, 5, 0));
		// The started intent's data string has to be the tapped site's URL, which shows which cell
		// the tap resolved to.
		assertEquals("http://b4.example/", shadowOf(mHost).getNextStartedActivity().getDataString());
	}
}
