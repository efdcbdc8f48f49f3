/*
 * Checks two bar widgets built straight from the application context, with no activity. The first
 * test gives ActionBarLayout the same item list twice and checks that the bar's children do not
 * pile up and that the caller's list is left intact. The second builds SearchTopBarLayout from an
 * attribute set and checks that it keeps the id and background those attributes name and still
 * holds its search text field.
 */
package com.norteren.goddess.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;

import com.norteren.goddess.R;
import com.norteren.goddess.manager.JKMenuItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActionBarLayoutTest {
	/**
	 * Both tests share this context; nothing is attached to a window or drawn, so no activity is
	 * needed.
	 */
	private final Context mContext = RuntimeEnvironment.getApplication();

	@Test
	public void theSameItemsSetAgainShowAgainAndTheCallersListKeepsThem() {
		ActionBarLayout bar = new ActionBarLayout(mContext, null);
		List<JKMenuItem> items = new ArrayList<JKMenuItem>();
		for (int id = 1; id <= 4; id++) {
			items.add(new JKMenuItem(id, null, "item " + id));
		}
		// The repeat is the case under test. If a second call added to the first, the child count
		// would go past four. If the bar trimmed the list it was handed, items.size() would drop
		// below four.
		bar.setActionItems(items);
		bar.setActionItems(items);
		assertEquals(4, items.size());
		// the home and title container, then three icons
		assertEquals(4, bar.getChildCount());
	}

	@Test
	public void theSearchTopBarKeepsTheAttributesOfItsXml() {
		// These attributes are built the way the inflater would pass them, so the constructor has
		// to read them itself for the id and background to show up.
		AttributeSet attrs = Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.id, "@id/actionbar")
				.addAttribute(android.R.attr.background, "@android:color/white")
				.build();
		SearchTopBarLayout bar = new SearchTopBarLayout(mContext, attrs);
		assertEquals(R.id.actionbar, bar.getId());
		assertEquals(Color.WHITE, ((ColorDrawable) bar.getBackground()).getColor());
		// The field is only found if the constructor also builds its own content while it applies
		// the attributes.
		assertNotNull(bar.findViewById(R.id.jk_search_text));
	}
}
