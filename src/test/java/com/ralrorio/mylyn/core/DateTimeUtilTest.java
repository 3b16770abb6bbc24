/*
 * Checks that DateTimeUtil writes a date as ISO text to the second, reads that text back to an
 * equal date, and answers null for null, empty or unreadable input.
 */
package com.ralrorio.mylyn.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

class DateTimeUtilTest {

	@Test
	void isoTextAndDatesConvertBothWaysAndBadTextGivesNull() {
		// Calendar months count from zero, so 2 here is March.
		Date date = new GregorianCalendar(2024, 2, 1, 9, 5, 30).getTime();
		assertEquals("2024-03-01T09:05:30", DateTimeUtil.formatDateIso(date));
		assertEquals(date, DateTimeUtil.parseDateIso("2024-03-01T09:05:30"));
		assertNull(DateTimeUtil.formatDateIso(null));
		assertNull(DateTimeUtil.parseDateIso(null));
		assertNull(DateTimeUtil.parseDateIso(""));
		assertNull(DateTimeUtil.parseDateIso("yesterday"));
	}
}
