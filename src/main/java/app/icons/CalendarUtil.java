/*
 * Formats a Calendar's date in a compact form and reports its current offset from UTC.
 */
package app.icons;

import java.util.Calendar;

public class CalendarUtil {

	/**
	 * The calendar's date as yyMMdd, e.g. "240315".
	 */
	public static String formatDate(Calendar cal) {
		return String.format("%02d%02d%02d", cal.get(Calendar.YEAR) % 100, cal.get(Calendar.MONTH) + 1,
				cal.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * The calendar's zone offset from UTC in milliseconds, daylight saving included.
	 */
	public static long zoneOffset(Calendar cal) {
		// e.g. a zone one hour ahead of UTC during summer time gives 3,600,000 + 3,600,000 =
		// 7,200,000.
		return cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
	}
}
