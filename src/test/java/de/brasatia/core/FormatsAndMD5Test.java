/*
 * Tests the helpers in de.brasatia.core: the MD5 digest of a password given as a char array, and
 * the date and text formats used with SQL.
 */
package de.brasatia.core;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

public class FormatsAndMD5Test {
	@Test
	public void md5OfThePasswordIsLowerCaseHex() {
		// The digest needs init, update and md5final in this order before toHexString; abc gives
		// the well-known test vector.
		MD5 md5 = new MD5();
		md5.init();
		char[] password = "abc".toCharArray();
		md5.update(password, password.length);
		md5.md5final();
		assertEquals("900150983cd24fb0d6963f7d28e17f72", md5.toHexString());
	}

	@Test
	public void sqlDatesAreShownTheGermanWay() {
		assertEquals("05.03.2024 09:07", Formats.getSqlDateTimeFormatted("2024-03-05 09:07:00"));
		// Single-digit month, day, hour and minute are padded to two digits; an all-zero date and
		// an empty string pass through.
		assertEquals("05.03.2024 09:07", Formats.getSqlDateTimeFormatted("2024-3-5 9:7:00"));
		assertEquals("00.00.0000 00:00", Formats.getSqlDateTimeFormatted("0000-00-00 00:00:00"));
		assertEquals("", Formats.getSqlDateTimeFormatted(""));
		assertEquals("05.03.2024", Formats.getSqlDateFormatted("2024-03-05"));
	}

	@Test
	public void sqlDateTimesAreReadAndWritten() {
		Calendar visit = Formats.getDateTimeFromSqlDatetime("2024-3-5 9:7:00");
		// Going back 60 minutes from 09:07 gives 08:07 on the same day, written back with padding
		// and seconds.
		visit.add(Calendar.MINUTE, -60);
		assertEquals("2024-03-05 08:07:00", Formats.getSqlDatetimeFromDate(visit));
	}

	@Test
	public void textForSqlLosesItsQuotesOnly() {
		// The apostrophe becomes an acute accent and the backslash a slash; the other characters
		// stay.
		assertEquals("Müller´s Laden - Weg 1/2", Formats.replaceCharsForSql("Müller's Laden - Weg 1\\2"));
	}
}
