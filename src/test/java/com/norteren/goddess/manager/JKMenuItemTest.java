/*
 * Checks how setMenuStates treats a state value for menu item 11 once InitAllMenu has built the
 * items: 102 and 101 disable and enable both the item and its attached view, while other values
 * such as 15 become the level of the item and of its drawable.
 */
package com.norteren.goddess.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JKMenuItemTest {
	@Test
	public void statesEnableAndDisableWhileOtherValuesAreDrawableLevels() {
		JKMenuItem.InitAllMenu(RuntimeEnvironment.getApplication());
		JKMenuItem back = JKMenuItem.getMenuItem(11);
		View view = new View(RuntimeEnvironment.getApplication());
		back.setView(view);
		JKMenuItem.setMenuStates(11, 15);
		assertEquals(15, back.getLevel());
		assertEquals(15, back.mDrawable.getLevel());
		// Disabling leaves the level set earlier untouched.
		JKMenuItem.setMenuStates(11, 102);
		assertFalse(back.isEnable);
		assertFalse(view.isEnabled());
		assertEquals(15, back.getLevel());
		JKMenuItem.setMenuStates(11, 101);
		assertTrue(back.isEnable);
		assertTrue(view.isEnabled());
		// The call with id 999 only has to return without throwing; a newly built item then starts
		// in state 101.
		JKMenuItem.setMenuStates(999, 5);
		assertEquals(101, new JKMenuItem(123, null, "engine").mStates);
	}
}
