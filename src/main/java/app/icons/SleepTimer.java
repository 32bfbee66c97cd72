/*
 * Schedules a stop of the player on the main thread's Handler; start replaces any running timer,
 * cancel removes it, and getStamp shows when it will fire.
 */
package app.icons;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Stops playback after a number of minutes. The stamp is the uptime at which the running timer
 * fires, 0 when none runs, so each run has its own stamp.
 */
public class SleepTimer {

	private final Handler main = new Handler(Looper.getMainLooper());
	private final PlayerService player;
	private volatile long stamp = 0;

	private final Runnable fire = new Runnable() {
		@Override
		public void run() {
			// Cleared before the stop, so getStamp reports no timer once it has fired.
			stamp = 0;
			player.stop();
		}
	};

	public SleepTimer(PlayerService player) {
		this.player = player;
	}

	public void start(int minutes) {
		// Removing the pending runnable first keeps an older run from also firing, since every run
		// posts the same fire object.
		cancel();
		// E.g. 30 minutes adds 1,800,000 ms to the uptime; the long literal keeps large minute
		// counts from overflowing int.
		stamp = SystemClock.uptimeMillis() + minutes * 60000L;
		main.postAtTime(fire, stamp);
	}

	public void cancel() {
		main.removeCallbacks(fire);
		stamp = 0;
	}

	public long getStamp() {
		return stamp;
	}
}
