/*
 * Checks TextUtils.unescape on markup holding an entity, and where containsChineseCharacter draws
 * its range.
 */
package com.norteren.goddess.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextUtilsTest {
	@Test
	public void unescapeDecodesEntitiesAndDropsTags() {
		// The tags are dropped and &amp; becomes a plain ampersand.
		assertEquals("a & b", TextUtils.unescape("<b>a</b> &amp; b"));
	}

	@Test
	public void findsChineseCharacters() {
		// U+4E00 lies inside the range the method accepts.
		assertTrue(TextUtils.containsChineseCharacter("ab\u4E00"));
		assertFalse(TextUtils.containsChineseCharacter("abc"));
		// Hangul and fullwidth punctuation lie above the range
		assertFalse(TextUtils.containsChineseCharacter("\uD55C\uAE00\uFF0C"));
	}
}
