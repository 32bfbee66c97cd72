/*
 * Reads a now-playing JSON document for the song fields and keeps it in a field. loadSchedule then
 * builds today's programme slots from the same document in the Pacific/Auckland time zone.
 * fetchMeta must run first: if nowPlaying is still null, loadSchedule catches the exception and
 * returns "Failed". finish takes the current slot from nextSchedule, or from schedule when none
 * was built.
 */
package app.icons;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class NowPlayingSource extends AbstractMetaSource {
    private static final String LOG_TAG = "NowPlayingSource";
    /**
     * Holds the whole document parsed by the last fetchMeta, which loadSchedule reads again.
     */
    private JsonObject nowPlaying;

    public NowPlayingSource() {
        super(NowPlayingSource.class.toString());
    }

    @Override
    protected String fetchMeta(String category, String feed, SongInfo info) {
        connection = openConnection(getUrl(), false);
        BufferedReader reader = null;
        try {
            InputStream input = connection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(input));
            nowPlaying = (JsonObject) JsonParser.parse(reader);
            JsonArray arr = nowPlaying.getArray("nowPlaying");
            // From here the local nowPlaying shadows the field and refers to the first array
            // entry, while the field still holds the whole document.
            JsonObject nowPlaying = arr.getObject(0);
            if (nowPlaying == null) {
                return "Not found";
            }
            String title = nowPlaying.getString("name");
            String artist = nowPlaying.getString("artist");
            String artwork = nowPlaying.getString("artwork");
            // The artwork URL carries [width] and [height] placeholders, and both are filled with
            // 300.
            artwork = artwork.replace("[width]", "300").replace("[height]", "300");
            TraceLog.debug(LOG_TAG, "title=" + title + " artist=" + artist + " cover=" + artwork);
            info.artist = artist;
            info.title = title;
            info.imgPath = artwork;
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
        DaySchedule sch = new DaySchedule(TimeZone.getTimeZone("Pacific/Auckland"));
        try {
            JsonArray shows = nowPlaying.getArray("shows");
            int i = 0;
            for (; i < shows.size(); ++i) {
                JsonObject show = shows.getObject(i);
                String startTime = show.getString("startTime");
                // Takes the five characters after the first 'T', so "xT13:30:00" gives "13:30".
                // Without a 'T', indexOf gives -1 and the first five characters are used.
                int startPos = startTime.indexOf('T') + 1;
                String startTimeStr = startTime.substring(startPos, startPos + 5);
                String endTime = show.getString("endTime");
                int endPos = endTime.indexOf('T') + 1;
                String endTimeStr = endTime.substring(endPos, endPos + 5);
                String name = show.getString("name");
                int start = parseClock(startTimeStr);
                int end = parseClock(endTimeStr);
                // One unparseable time aborts the whole schedule with "Failed", and slots already
                // added are discarded with sch.
                if (start < 0 || end < 0) {
                    throw new Exception("Parse time");
                }
                sch.addSlot(start, end, name);
            }
            TimeZone tz = TimeZone.getTimeZone("Pacific/Auckland");
            Calendar now = new GregorianCalendar(tz);
            long offset = CalendarUtil.zoneOffset(now);
            sch.startMillis = now.getTimeInMillis() + offset;
            nextSchedule = sch;
        } catch (Exception e) {
            e.printStackTrace();
            return "Failed";
        }

        return null;
    }

    // Converts "HH:mm" to minutes since midnight, or -1 if it cannot be parsed.
    private int parseClock(String clockStr) {
        int colon = clockStr.indexOf(':');
        if (colon == -1) {
            return -1;
        }
        int hours = 0;
        int minutes = 0;
        try {
            // Hours and minutes are not range-checked: "7:05" gives 425 and "25:99" gives 1599.
            hours = Integer.parseInt(clockStr.substring(0, colon));
            minutes = Integer.parseInt(clockStr.substring(colon + 1));
        } catch (Exception e) {
            return -1;
        }

        return hours * 60 + minutes;
    }
}
