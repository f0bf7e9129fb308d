/*
 * Plain checks of two helpers at their edges: IsNumeric on signs, empty text, stray characters and
 * overflow, and GetFileSizeString at each unit boundary.
 */
package com.velleren.photopop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the explorer's sort and rows rest on, at the edges the screens don't reach. */
@RunWith(RobolectricTestRunner.class)
public class UtilGeneralHelperTest {
	@Test
	public void isNumericTakesOnlyWholeLongNumbers() {
		assertTrue(UtilGeneralHelper.IsNumeric("10"));
		assertTrue(UtilGeneralHelper.IsNumeric("-3"));
		assertFalse(UtilGeneralHelper.IsNumeric(""));
		assertFalse(UtilGeneralHelper.IsNumeric("1a"));
		// Twenty digits exceed Long.MAX_VALUE, which has nineteen, so parsing fails and the result
		// is false.
		assertFalse(UtilGeneralHelper.IsNumeric("99999999999999999999"));
	}

	@Test
	public void fileSizeStringPicksTheUnit() {
		assertEquals("1023 bytes", UtilGeneralHelper.GetFileSizeString(1023));
		// 1023 is the largest value shown in bytes; 1024 switches to KB.
		assertEquals("1.0 KB", UtilGeneralHelper.GetFileSizeString(1024));
		assertEquals("1.5 KB", UtilGeneralHelper.GetFileSizeString(1536));
		assertEquals("1.0 MB", UtilGeneralHelper.GetFileSizeString(1024 * 1024));
		// 5L keeps the product in long range; as int, 5 x 1024³ = 5368709120 would overflow.
		assertEquals("5.0 GB", UtilGeneralHelper.GetFileSizeString(5L * 1024 * 1024 * 1024));
	}
}
