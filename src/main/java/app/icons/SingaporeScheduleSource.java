/*
 * Builds a seven-day schedule from an endpoint that lists weekly UTC showtimes for each programme.
 * fetchSchedule shifts each showtime into Asia/Singapore minutes, moving it to the next weekday
 * when the shift passes midnight. It inserts each slot into a Sunday-first array, then splits
 * slots running past midnight into the following day. Song metadata comes from the inherited
 * fetch, and finish takes the current slot from nextSchedule or schedule.
 */
package app.icons;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class SingaporeScheduleSource extends PlayoutHistorySource {
    private static final String LOG_TAG = "SingaporeScheduleSource";

    public SingaporeScheduleSource() {
        super(LOG_TAG, "UTF-8");
    }

    public SingaporeScheduleSource(String charset) {
        super(LOG_TAG, charset);
    }

    @Override
    protected String finish() {
        DaySchedule sch = nextSchedule;
        if (sch == null) {
            sch = schedule;
        }
        if (sch != null) {
            currentSlot = sch.currentSlot();
        }

        return null;
    }

    @Override
    protected String loadSchedule() {
        return fetchSchedule();
    }

    private String fetchSchedule() {
        BufferedReader reader = null;
        String url = "https://laylio.radioactive.sg/api/stations/XXXZZZ/programmes";
        url = url.replace("XXXZZZ", getUrl());
        TimeZone tz = TimeZone.getTimeZone("Asia/Singapore");
        Calendar now = new GregorianCalendar(tz);
        // This is the zone offset in minutes for the current instant, 480 for UTC+8.
        int offsetMins = now.getTimeZone().getOffset(now.getTimeInMillis()) / (60 * 1000);

        DaySchedule sch[] = new DaySchedule[7];
        long offset = CalendarUtil.zoneOffset(now);
        for (int i = 0; i < 7; ++i) {
            sch[i] = new DaySchedule(TimeZone.getTimeZone("Asia/Singapore"));
            // All seven days get the same startMillis, derived from the current instant.
            sch[i].startMillis = now.getTimeInMillis() + offset;
        }
        connection = openConnection(url, false);
        try {
            InputStream input = connection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(input));
            JsonArray arr = (JsonArray) JsonParser.parse(reader);
            for (int i = 0; i < arr.size(); ++i) {
                JsonObject mo = arr.getObject(i);
                JsonArray prgArr = mo.getArray("showtimes");
                String title = mo.getString("name");
                for (int j = 0; j < prgArr.size(); ++j) {
                    JsonObject pro = prgArr.getObject(j);
                    int dayOfWeek = pro.getInt("weekday_iso");
                    String startTimeStr = pro.getString("start_time_utc");
                    String endTimeStr = pro.getString("end_time_utc");
                    // The results are treated as minutes of the day, since the offset in minutes
                    // is added to them; a negative result means the value could not be parsed.
                    int startTime = HtmlUtil.parseDuration(startTimeStr);
                    int endTime = HtmlUtil.parseDuration(endTimeStr);
                    if (startTime < 0 || endTime < 0) {
                        throw new Exception("Parse time");
                    }
                    // Times are given in UTC; shift them into local time.
                    startTime += offsetMins;
                    endTime += offsetMins;
                    // Example with offset 480: a start of 20:00 UTC is 1200+480 = 1680, so the
                    // slot moves to the next weekday at 240. The end is pulled back only if it
                    // then stays at or after the new start: 22:00 UTC gives 1800, then 360.
                    if (startTime >= 24 * 60) {
                        ++dayOfWeek;
                        if (dayOfWeek == 8) {
                            dayOfWeek = 1;
                        }
                        startTime -= 24 * 60;
                        if (endTime >= 24 * 60) {
                            if (endTime - 24 * 60 >= startTime) {
                                endTime -= 24 * 60;
                            }
                        }
                    }
                    // ISO weekday (Monday = 1 ... Sunday = 7) mapped to a Sunday-first index.
                    sch[dayOfWeek % 7].insertSlot(startTime, endTime, title);
                }
            }

            // When every day is empty, nothing is replaced and null is still returned, so earlier
            // schedules stay in place.
            if (!allDaysEmpty(sch)) {
                shiftOverflow(sch);
                defaultSchedules = sch;
                nextSchedule = sch[now.get(Calendar.DAY_OF_WEEK) - 1];
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "Failed";
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }

        return null;
    }

    // Moves the part of a day's last slot that runs past midnight into the next day.
    private void shiftOverflow(DaySchedule[] sch) {
        // Day 6 wraps to day 0 through i % sch.length. Example: a slot from 15:00 to 17:00 UTC
        // becomes 1380 to 1500; it is cut at 1440, and a slot from 0 to 60 is added to the next
        // day.
        int i = 0;
        while (i < sch.length) {
            DaySchedule daySch = sch[i++];
            DaySchedule nextDaySch = sch[i % sch.length];
            List<ProgrammeSlot> slots = daySch.getSlots();
            if (slots == null || slots.size() == 0) {
                continue;
            }
            ProgrammeSlot last = slots.get(slots.size() - 1);
            if (last.end > 24 * 60) {
                nextDaySch.insertSlot(0, last.end - 24 * 60, last.title);
                last.end = 24 * 60;
            }
        }
    }

    private boolean allDaysEmpty(DaySchedule[] sch) {
        for (int i = 0; i < sch.length; ++i) {
            List<ProgrammeSlot> slots = sch[i].getSlots();
            if (slots != null && slots.size() > 0) {
                return false;
            }
        }

        return true;
    }
}
