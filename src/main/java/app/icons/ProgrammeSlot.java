/*
 * One programme's span, formatted in another zone by shifting the minutes by the zones' offset
 * difference at the current moment.
 */
package app.icons;

import java.util.TimeZone;

/**
 * One programme of a day: start and end in minutes after midnight in the schedule's zone.
 */
public class ProgrammeSlot {
    public int start;
    public int end;
    public String title;
    TimeZone zone;

    public ProgrammeSlot(int start, int end, String title, TimeZone zone) {
        this.start = start;
        this.end = end;
        this.title = title;
        this.zone = zone;
    }

    /**
     * "title\nHH:mm\nHH:mm", the times moved from the schedule's zone into the given one.
     */
    public String format(TimeZone tz) {
        long now = System.currentTimeMillis();
        // Example: schedule zone UTC+1 and display zone UTC+3 give (10800000 − 3600000) / 60000 =
        // 120, so 1380–1440 prints 01:00 and 02:00. Offsets are taken now, not on the slot's date.
        int shift = (tz.getOffset(now) - zone.getOffset(now)) / 60000;
        return title + "\n" + clock(start + shift) + "\n" + clock(end + shift);
    }

    private static String clock(int min) {
        // Wraps into one day, including negatives: −30 gives 1410, i.e. 23:30, and 1500 gives 60,
        // i.e. 01:00.
        min = ((min % 1440) + 1440) % 1440;
        return String.format("%02d:%02d", min / 60, min % 60);
    }
}
