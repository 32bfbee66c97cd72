/*
 * Two hooks a host implements so that it can bracket a wakeup task.
 */
package app.icons;

/**
 * The host's side of a wakeup: onWakeupStart runs before the task's thread starts, and
 * onWakeupEnd once the task has requested playback or given up.
 */
public interface PlayerCallback {

	void onWakeupStart();

	void onWakeupEnd();
}
