/*
 * Shows QuickMenuView with null items and a null listener, anchored to a view near the bottom of a
 * screen fixed at 360 × 640 dp. It checks that the popup still opens and that its list is empty.
 * The qualifiers fix the screen size, so the anchor's position is the same on every run.
 */
package com.norteren.goddess.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.norteren.goddess.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class QuickMenuViewTest {

	@Test
	public void aMenuOfNoItemsOpensEmptyAboveALowAnchor() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout root = new FrameLayout(a);
		View anchor = new View(a);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(100, 20);
		// A 560 px top margin on a 20 px tall anchor puts it close to the bottom edge.
		lp.topMargin = 560;
		root.addView(anchor, lp);
		a.setContentView(root);
		shadowOf(a.getMainLooper()).idle();
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		// This guards the precondition: with the anchor above y = 500, the low-anchor case would
		// not be exercised.
		assertTrue(location[1] > 500);

		// The cast picks the constructor that takes an int array, since a bare null could match
		// more than one overload.
		new QuickMenuView(a, (int[]) null, null).show(anchor);
		// The popup is fetched from the application shadow's most recent popup window rather than
		// from QuickMenuView.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		// The popup's lv_popup list must have an adapter that holds zero items.
		assertEquals(0, ((ListView) menu.getContentView().findViewById(R.id.lv_popup)).getAdapter().getCount());
	}
}
