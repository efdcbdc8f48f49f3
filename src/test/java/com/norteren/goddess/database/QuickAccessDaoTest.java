/*
 * Tests QuickAccessDao on a new database: five seeded sites from position 0, an added site put at
 * the next position, and change and removal returning 0, with -1 for an id already gone.
 */
package com.norteren.goddess.database;

import static org.junit.Assert.assertEquals;

import com.norteren.goddess.model.QuickAccessItem;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class QuickAccessDaoTest {
	@Before
	public void freshDatabase() {
		ReflectionHelpers.setStaticField(JKDatabase.class, "sInstance", null);
	}

	@Test
	public void seededSitesCanBeAddedChangedAndRemoved() {
		QuickAccessDao dao = new QuickAccessDao();
		List<QuickAccessItem> seeded = dao.getAllQuickAccessItem();
		assertEquals(5, seeded.size());
		assertEquals(0, seeded.get(0).getPosition());
		assertEquals("www.baidu.com", seeded.get(0).getIconUrl());

		int id = dao.insertQuickAccess("Example", "http://www.example.com/news", null);
		QuickAccessItem item = dao.getQuickAccessItemById(id);
		assertEquals(5, item.getPosition());
		// The icon URL is the host of the address, without scheme or path.
		assertEquals("www.example.com", item.getIconUrl());

		item.setTitle("Changed");
		assertEquals(0, dao.modifyQuickAccess(item));
		// get(5) finds the added item, the sixth after the five seeded ones.
		assertEquals("Changed", dao.getAllQuickAccessItem().get(5).getTitle());

		assertEquals(0, dao.delQuickAccess(id));
		assertEquals(-1, dao.delQuickAccess(id));
		assertEquals(5, dao.getAllQuickAccessItem().size());
	}
}
