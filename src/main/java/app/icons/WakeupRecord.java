/*
 * Mutable data for one wakeup, shared by the list views and WakeupSchedule. WakeupSchedule fills
 * in time and stores every other field one by one.
 */
package app.icons;

/**
 * One wakeup: the time of day, the days it rings on and the station it plays. days[0] is
 * Sunday, following Calendar.DAY_OF_WEEK - 1.
 */
public class WakeupRecord {

	public String channelKey;

	public ChannelSource channel;

	public int hour;

	public int minute;

	public boolean enabled;

	// -1 means no stored level; the 0-100 volume is used instead.
	public int level = -1;

	public int volume = 100;

	public int timerMinutes;

	public boolean extraAction;

	// The next time it rings, or -1.
	public long time = -1;

	public boolean[] days = { true, true, true, true, true, true, true };

	public int mode;

	/**
	 * Copies field by field but gives the copy its own days array, so changes to the copy's days
	 * leave this record alone; the channel object is shared.
	 */
	public WakeupRecord copy() {
		WakeupRecord rec = new WakeupRecord();
		rec.channelKey = channelKey;
		rec.channel = channel;
		rec.hour = hour;
		rec.minute = minute;
		rec.enabled = enabled;
		rec.level = level;
		rec.volume = volume;
		rec.timerMinutes = timerMinutes;
		rec.extraAction = extraAction;
		rec.time = time;
		rec.days = days.clone();
		rec.mode = mode;
		return rec;
	}
}
