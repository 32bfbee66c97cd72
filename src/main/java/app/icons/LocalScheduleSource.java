/*
 * Builds a seven-day programme schedule from a gzip-compressed schedule file that a FileLocator
 * finds on local storage. loadSchedule derives the file path from the configured url and loads the
 * file into a WeekSchedule. buildWeek then calls buildProgrammes once per day, starting from the
 * current time in the schedule's own time zone, and fills an array indexed by DAY_OF_WEEK minus
 * one. finish picks today's DaySchedule from that array, or from schedules when none was stored,
 * and records its current slot.
 */
package app.icons;

import java.io.File;
import java.io.FileInputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

public class LocalScheduleSource extends AbstractMetaSource {
    private static final String LOG_TAG = "LocalScheduleSource";
    /**
     * Maps a relative schedule path to a File, or returns null; loadSchedule then reports "Not
     * found".
     */
    public interface FileLocator {
        File locate(String path);
    }

    private FileLocator locator;

    public LocalScheduleSource(FileLocator locator) {
        super(LocalScheduleSource.class.toString());
        this.locator = locator;
    }

    /**
     * Chooses a day entry in three steps: an entry whose date string equals cal's formatted date,
     * else the latest entry on the same weekday, else the closest earlier weekday that has one.
     * Slot times given as hhmm are converted to minutes since midnight. The method returns null
     * only when the schedule has no day entries.
     */
    private DaySchedule buildProgrammes(WeekSchedule sch, Calendar cal) {
        String today = CalendarUtil.formatDate(cal);
        DayEntry entry = null;
        for (DayEntry e : sch.days) {
            if (e.date.equals(today)) {
                entry = e;
                break;
            }
        }

        if (entry == null) {
            entry = findDayEntry(sch, cal.get(Calendar.DAY_OF_WEEK));
        }
        if (entry == null) {
            // Fall back to the nearest earlier weekday that has an entry.
            int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
            for (int i = 1; i <= 6; ++i) {
                // Steps wrap below Sunday: with dayOfWeek 2 (Monday) the loop tries 1 (Sunday),
                // then 0+7 = 7 (Saturday), and so on.
                int d = dayOfWeek - i;
                if (d <= 0) {
                    d += 7;
                }
                entry = findDayEntry(sch, d);
                if (entry != null) {
                    break;
                }
            }
        }

        if (entry != null) {
            DaySchedule daySch = new DaySchedule(cal.getTimeZone());
            long offset = CalendarUtil.zoneOffset(cal);
            daySch.startMillis = cal.getTimeInMillis() + offset;

            for (ScheduleSlot slot : entry.slots) {
                // hhmm to minutes: 1330 becomes 13*60+30 = 810.
                int start = slot.start / 100 * 60 + slot.start % 100;
                int end = slot.end / 100 * 60 + slot.end % 100;
                ProgrammeInfo pi = sch.programmes.get(slot.programme);
                String name = pi.title;
                if (slot.repeat) {
                    // Repeat slots get a fixed suffix after the title; a non-empty subtitle then
                    // follows on a new line.
                    name = pi.title + " (重播)";
                }
                if (!StringUtil.isEmpty(pi.subtitle)) {
                    name += "\n" + pi.subtitle;
                }
                daySch.addSlot(start, end, name);
            }

            return daySch;
        }

        return null;
    }

    // Dates are stored as "yyMMdd".
    private DayEntry findDayEntry(WeekSchedule sch, int dayOfWeek) {
        // Scans from the end, so the last matching entry in the list wins. The two-digit year is
        // added to 2000, and the month is converted to Calendar's zero-based form.
        for (int i = sch.days.size() - 1; i >= 0; --i) {
            DayEntry entry = sch.days.get(i);
            String date = entry.date;
            int yy = Integer.parseInt(date.substring(0, 2));
            int mm = Integer.parseInt(date.substring(2, 4));
            int dd = Integer.parseInt(date.substring(4, 6));
            Calendar d = new GregorianCalendar(2000 + yy, mm - 1, dd);
            if (d.get(Calendar.DAY_OF_WEEK) == dayOfWeek) {
                return entry;
            }
        }

        return null;
    }

    private DaySchedule[] buildWeek(WeekSchedule sch, Calendar cal) {
        DaySchedule weekSch[] = new DaySchedule[7];
        int i = 0;
        while (i < 7) {
            DaySchedule daySch = buildProgrammes(sch, cal);
            // Each result lands at its weekday index, with Sunday at 0. The 24-hour step mutates
            // the caller's calendar, so loadSchedule's now has moved seven steps on when it is
            // read afterwards.
            weekSch[cal.get(Calendar.DAY_OF_WEEK) - 1] = daySch;
            cal.add(Calendar.HOUR_OF_DAY, 24);
            ++i;
        }

        return weekSch;
    }

    @Override
    protected String loadSchedule() {
        String url = this.url;
        if (url == null) {
            return null;
        }
        FileInputStream fis = null;
        try {
            String scheduleFile = url;
            // The part before the first dash names the folder: a url of "abc-1" becomes
            // "/sch/abc/abc-1". With no dash, substring throws and the exception message is
            // returned.
            int dash = scheduleFile.indexOf('-');
            String scheduleFileEx = "/sch/" + scheduleFile.substring(0, dash) + "/" + scheduleFile;
            File f = locator.locate(scheduleFileEx);
            if (f == null) {
                return "Not found";
            }
            fis = new FileInputStream(f);
            NamedInputStream namedIn = new NamedInputStream(fis, this.url);
            ScheduleDocument schDoc = ObjectReader.read(new GZIPInputStream(namedIn));
            WeekSchedule sch = new WeekSchedule();
            sch.load(schDoc);
            TimeZone tz = TimeZone.getTimeZone(sch.timeZoneId);
            Calendar now = new GregorianCalendar(tz);
            DaySchedule weekSch[] = buildWeek(sch, now);
            if (weekSch == null) {
                return "E1";
            }
            defaultSchedules = weekSch;
            nextSchedule = weekSch[now.get(Calendar.DAY_OF_WEEK) - 1];
        } catch (Exception e) {
            e.printStackTrace();
            return e.getMessage();
        } finally {
            StreamUtils.closeQuietly(fis);
        }

        return null;
    }

    @Override
    protected String finish() {
        DaySchedule sch[] = defaultSchedules;
        if (sch == null) {
            sch = schedules;
        }
        if (sch != null) {
            // The weekday is taken in the first day's time zone and used directly as the array
            // index.
            GregorianCalendar now = new GregorianCalendar(sch[0].timeZone);
            DaySchedule todaySch = sch[now.get(Calendar.DAY_OF_WEEK) - 1];
            currentSlot = todaySch.currentSlot();
        }

        return null;
    }
}
