/*
 * Tests WebSiteIconDao keeping one icon per host. A second insert for the same host returns the
 * first id, and getWebIcon finds an icon by id, or by host when the id is -1. It gives null for an
 * unknown host.
 */
package com.norteren.goddess.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WebSiteIconDaoTest {
	@Before
	public void freshDatabase() {
		ReflectionHelpers.setStaticField(JKDatabase.class, "sInstance", null);
	}

	@Test
	public void oneIconPerHostReadByIdOrHost() {
		WebSiteIconDao dao = new WebSiteIconDao();
		Bitmap red = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		int id = dao.insertWebSiteIcon("a.example", red);
		assertTrue(id > 0);
		assertEquals(id, dao.insertWebSiteIcon("a.example", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));

		Bitmap byId = dao.getWebIcon(id, null);
		// Still 16 pixels wide, so the second 8-by-8 insert did not replace the stored bitmap.
		assertEquals(16, byId.getWidth());
		assertNotNull(dao.getWebIcon(-1, "a.example"));
		assertNull(dao.getWebIcon(-1, "b.example"));
	}
}
