package app.icons;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The wakeup records and the index of the one that rings next (current, -1 for none).
 */
public class WakeupSchedule {

	public List<WakeupRecord> records = new ArrayList<>();

	public int current = -1;

	// Set by update() when the next wakeup time moved.
	private boolean refresh = false;

	public WakeupRecord getCurrent() {
		// current is a bare index, so after a load or a change to records it may point past the
		// list; such an index counts as no current record.
		if (current < 0 || current >= records.size()) {
			return null;
		}
		return records.get(current);
	}

	public WakeupSchedule copy() {
		WakeupSchedule s = new WakeupSchedule();
		for (WakeupRecord rec : records) {
			// Each record gets its own days array, so edits made through the copy leave this
			// schedule unchanged.
			s.records.add(rec.copy());
		}
		s.current = current;
		return s;
	}

	/**
	 * Gives each enabled record the next time after now that falls on one of its days at its hour
	 * and minute; a disabled record, or one with no day, gets -1. The earliest becomes current.
	 */
	public void update() {
		// The old time is read before the loop overwrites every rec.time; the comparison at the
		// end needs the previous value.
		WakeupRecord old = getCurrent();
		long oldTime = old == null ? -1 : old.time;

		long now = System.currentTimeMillis();
		current = -1;

		for (int i = 0; i < records.size(); i++) {
			WakeupRecord rec = records.get(i);
			rec.time = rec.enabled ? nextTime(rec, now) : -1;

			// The strict < keeps the lower index when two records ring at the same millisecond.
			if (rec.time != -1 && (current == -1 || rec.time < records.get(current).time)) {
				current = i;
			}
		}

		// Compares times, not indices. If the same record moves from 07:00 today to 07:00
		// tomorrow, refresh is set. If another record takes over at exactly the old time, it is
		// not.
		refresh = (current == -1 ? -1 : records.get(current).time) != oldTime;
	}

	private static long nextTime(WakeupRecord rec, long now) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(now);
		c.set(Calendar.HOUR_OF_DAY, rec.hour);
		c.set(Calendar.MINUTE, rec.minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);

		// Today and the next seven days, so a time already past today can ring on the same
		// weekday next week.
		for (int i = 0; i <= 7; i++) {
			// Only a moment strictly after now counts. Example: at 08:00 on a Wednesday, a 07:00
			// record set only for Wednesday skips today, fails Thursday through Tuesday, and
			// returns next Wednesday 07:00 at i = 7. A record with no day set returns -1 after
			// eight tries.
			if (c.getTimeInMillis() > now && rec.days[c.get(Calendar.DAY_OF_WEEK) - 1]) {
				return c.getTimeInMillis();
			}
			c.add(Calendar.DAY_OF_MONTH, 1);
			// Hour and minute are set again after each day step, so every candidate sits at the
			// record's wall-clock time on its day.
			c.set(Calendar.HOUR_OF_DAY, rec.hour);
			c.set(Calendar.MINUTE, rec.minute);
		}
		return -1;
	}

	/**
	 * True when the last update() moved the next wakeup time.
	 */
	public boolean needsRefresh() {
		return refresh;
	}

	public void load(ScheduleData data) throws ScheduleException {
		records.clear();

		ScheduleArray list = data.getArray("records");
		// A missing records array leaves the list empty.
		for (int i = 0; list != null && i < list.size(); i++) {
			ScheduleData d = (ScheduleData) list.get(i);
			WakeupRecord rec = new WakeupRecord();
			rec.channelKey = d.getString("channel");
			rec.hour = d.getInt("hour", 0);
			rec.minute = d.getInt("minute", 0);
			rec.enabled = d.getInt("enabled", 0) == 1;
			rec.level = d.getInt("level", -1);
			rec.volume = d.getInt("volume", 100);
			rec.timerMinutes = d.getInt("timer", 0);
			rec.extraAction = d.getInt("extra", 0) == 1;
			rec.mode = d.getInt("mode", 0);

			String time = d.getString("time");
			// The saved time stays as stored until update() recomputes it; a non-numeric string
			// makes parseLong throw NumberFormatException.
			rec.time = time == null ? -1 : Long.parseLong(time);

			// One character per day, 'y' for a day it rings on, as in the older prefs.
			String days = d.getString("days");
			for (int k = 0; days != null && k < rec.days.length && k < days.length(); k++) {
				// Days past the end of a shorter string keep their default of true; characters
				// after the seventh are ignored.
				rec.days[k] = days.charAt(k) == 'y';
			}
			records.add(rec);
		}

		// current is restored as saved and not checked against the list here; getCurrent() treats
		// an index out of range as none.
		current = data.getInt("current", -1);
	}

	public ScheduleDocument toDocument() {
		ScheduleData data = new ScheduleData();
		ScheduleArray list = new ScheduleArray();

		for (WakeupRecord rec : records) {
			ScheduleData d = new ScheduleData();
			if (rec.channelKey != null) {
				// Without a key the field is left out rather than written as null.
				d.put("channel", rec.channelKey);
			}
			d.put("hour", rec.hour);
			d.put("minute", rec.minute);
			d.put("enabled", rec.enabled ? 1 : 0);
			d.put("level", rec.level);
			d.put("volume", rec.volume);
			d.put("timer", rec.timerMinutes);
			d.put("extra", rec.extraAction ? 1 : 0);
			d.put("mode", rec.mode);
			// time is written as text, to match the Long.parseLong in load().
			d.put("time", Long.toString(rec.time));

			String days = "";
			for (boolean b : rec.days) {
				// Seven 'y' or 'n' characters, Sunday first; for example, "nyyyyyn" means weekdays
				// only.
				days += b ? 'y' : 'n';
			}
			d.put("days", days);
			list.add(d);
		}

		data.put("records", list);
		data.put("current", current);
		return data;
	}
}
