package app.icons;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics service the app reports to. There is no such service here, so it
 * only records the time of each report.
 */
public class Analytics {

	public static final List<Long> reports = new ArrayList<>();

	public static synchronized void report() {
		reports.add(System.currentTimeMillis());
	}
}
