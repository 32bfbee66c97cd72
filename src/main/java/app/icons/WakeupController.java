/*
 * Declares the wakeup alarm contract: registering listeners, adding special records, firing the
 * current record, showing the timer dialog, and reporting scheduled and trigger times.
 */
package app.icons;

import android.app.Activity;

public interface WakeupController {

	void addSpecialRecord(String category, int hour, int minute);

	void addListener(WakeupListener l);
	
	void removeListener(WakeupListener l);

	boolean fire();

	boolean isRunning();

	void showTimer(Activity activity);

	long getTriggerTime();

	long getScheduledTime();

	boolean hasSchedule();

	void resumeAfterPermission();

	void setPendingTime(long tm);
	
}
