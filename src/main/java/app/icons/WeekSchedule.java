/*
 * Reads a station's week schedule from a ScheduleDocument into plain fields: the time zone id, a
 * map of programme id to title and subtitle, and a list of days whose slots refer to programmes by
 * id.
 */
package app.icons;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A station's own schedule document:
 * {"timeZone": id, "programmes": [{"id", "title", "subtitle"}],
 *  "days": [{"date": "yyMMdd", "slots": [{"start": HHmm, "end": HHmm, "programme": id, "repeat": 0|1}]}]}
 */
public class WeekSchedule {
    public String timeZoneId;
    public List<DayEntry> days = new ArrayList<DayEntry>();
    public Map<String, ProgrammeInfo> programmes = new HashMap<String, ProgrammeInfo>();

    /**
     * Adds to what is already held and never clears it, so a second load appends more days and
     * replaces programmes that have the same id.
     */
    public void load(ScheduleDocument doc) throws ScheduleException {
        ScheduleData data = (ScheduleData) doc;
        timeZoneId = data.getString("timeZone");
        ScheduleArray progs = data.getArray("programmes");
        for (int i = 0; progs != null && i < progs.size(); ++i) {
            ScheduleData p = (ScheduleData) progs.get(i);
            ProgrammeInfo pi = new ProgrammeInfo();
            pi.title = p.getString("title");
            pi.subtitle = p.getString("subtitle");
            // A later programme with the same id replaces the earlier one in the map.
            programmes.put(p.getString("id"), pi);
        }
        ScheduleArray dayArr = data.getArray("days");
        for (int i = 0; dayArr != null && i < dayArr.size(); ++i) {
            ScheduleData d = (ScheduleData) dayArr.get(i);
            DayEntry entry = new DayEntry();
            entry.date = d.getString("date");
            ScheduleArray slotArr = d.getArray("slots");
            for (int j = 0; slotArr != null && j < slotArr.size(); ++j) {
                ScheduleData s = (ScheduleData) slotArr.get(j);
                ScheduleSlot slot = new ScheduleSlot();
                // Times stay as HHmm numbers, so 09:30 is 930; a missing value gives 0.
                slot.start = s.getInt("start", 0);
                slot.end = s.getInt("end", 0);
                slot.programme = s.getString("programme");
                // Any nonzero value counts as a repeat.
                slot.repeat = s.getInt("repeat", 0) != 0;
                entry.slots.add(slot);
            }
            days.add(entry);
        }
    }
}
