/*
 * Callback for the code that shows the next wakeup, called each time the schedule changes.
 */
package app.icons;

public interface WakeupListener {

	/**
	 * time is the next wakeup in milliseconds, or -1 when none is scheduled.
	 */
	void onScheduleChanged(long time);
}
