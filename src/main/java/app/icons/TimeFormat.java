/*
 * Formats epoch milliseconds in the default time zone; a new SimpleDateFormat is made on each call
 * because that class is not thread-safe.
 */
package app.icons;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Times in the device's zone, for logs and dumps.
 */
public class TimeFormat {

	public static String formatTime(long ms) {
		return new SimpleDateFormat("HH:mm:ss").format(new Date(ms));
	}

	public static String formatDateTime(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}
}
