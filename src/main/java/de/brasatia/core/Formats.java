package de.brasatia.core;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Conversions between the web service's SQL date texts ("yyyy-MM-dd HH:mm:ss") and what the app
 * shows ("dd.MM.yyyy HH:mm"), and the clean-up of free text before it is stored.
 */
public class Formats {
	public static final String SQL_DATETIME = "yyyy-MM-dd HH:mm:ss";

	private static final Pattern SQL_DATE = Pattern
			.compile("(\\d{1,4})-(\\d{1,2})-(\\d{1,2})(?:\\s+(\\d{1,2}):(\\d{1,2})(?::\\d{1,2})?)?");

	/**
	 * Replaces the characters that break a quoted SQL value: the apostrophe becomes an accent and
	 * the backslash a slash. All other text stays as it is.
	 */
	public static String replaceCharsForSql(String text) {
		if (text == null) {
			return "";
		}
		return text.replace('\'', '\u00b4').replace('\\', '/');
	}

	/**
	 * Parses an SQL date time, also without leading zeros ("2024-3-5 9:7:00"). Text that cannot
	 * be read gives the current time.
	 */
	public static Calendar getDateTimeFromSqlDatetime(String sqlDatetime) {
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(new SimpleDateFormat(SQL_DATETIME, Locale.GERMANY).parse(sqlDatetime));
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return calendar;
	}

	public static String getSqlDatetimeFromDate(Calendar calendar) {
		return new SimpleDateFormat(SQL_DATETIME, Locale.GERMANY).format(calendar.getTime());
	}

	/**
	 * "2024-03-05 09:07:00" gives "05.03.2024 09:07", "0000-00-00 00:00:00" gives
	 * "00.00.0000 00:00". Text that is no SQL date time comes back unchanged.
	 */
	public static String getSqlDateTimeFormatted(String sqlDatetime) {
		Matcher m = match(sqlDatetime);
		if (m == null || m.group(4) == null) {
			return sqlDatetime;
		}
		return formatDate(m) + " " + pad(m.group(4), 2) + ":" + pad(m.group(5), 2);
	}

	/**
	 * "2024-03-05" gives "05.03.2024"; text that is no SQL date comes back unchanged.
	 */
	public static String getSqlDateFormatted(String sqlDate) {
		Matcher m = match(sqlDate);
		return m == null ? sqlDate : formatDate(m);
	}

	private static Matcher match(String text) {
		if (text == null) {
			return null;
		}
		Matcher m = SQL_DATE.matcher(text.trim());
		return m.matches() ? m : null;
	}

	private static String formatDate(Matcher m) {
		return pad(m.group(3), 2) + "." + pad(m.group(2), 2) + "." + pad(m.group(1), 4);
	}

	private static String pad(String number, int length) {
		StringBuilder padded = new StringBuilder(number);
		while (padded.length() < length) {
			padded.insert(0, '0');
		}
		return padded.toString();
	}
}
