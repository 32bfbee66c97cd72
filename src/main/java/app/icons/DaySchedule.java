/*
 * Holds one day's programme slots, each in minutes since midnight in the schedule's zone, and
 * finds the one on air now. addSlot appends as given, while insertSlot keeps the list in start
 * order; currentSlot scans in list order either way.
 */
package app.icons;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/**
 * The programmes of one day in a time zone. It is valid until the next midnight of that zone.
 */
public class DaySchedule {
    public TimeZone timeZone;
    public long startMillis;
    public long validUntil;
    private List<ProgrammeSlot> slots = new ArrayList<ProgrammeSlot>();

    public DaySchedule(TimeZone timeZone) {
        this.timeZone = timeZone;
        Calendar cal = new GregorianCalendar(timeZone);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // Midnight today plus one day gives the next midnight; Calendar handles month and year
        // ends, e.g. 31 December rolls to 1 January.
        cal.add(Calendar.DAY_OF_MONTH, 1);
        validUntil = cal.getTimeInMillis();
    }

    public void addSlot(int startMin, int endMin, String name) {
        slots.add(new ProgrammeSlot(startMin, endMin, name, timeZone));
    }

    /**
     * Inserts after every slot that starts at or before startMin.
     */
    public void insertSlot(int startMin, int endMin, String name) {
        int i = slots.size();
        // Steps back past slots that start later; a slot with an equal start stays ahead, e.g.
        // starts 60, 120, 180 and startMin 120 insert at index 2.
        while (i > 0 && slots.get(i - 1).start > startMin) {
            --i;
        }
        slots.add(i, new ProgrammeSlot(startMin, endMin, name, timeZone));
    }

    public List<ProgrammeSlot> getSlots() {
        return slots;
    }

    /**
     * The slot on air now in this schedule's zone, or null.
     */
    public ProgrammeSlot currentSlot() {
        Calendar now = new GregorianCalendar(timeZone);
        // Minutes since midnight in the zone, e.g. 14:30 gives 870.
        int min = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        for (ProgrammeSlot slot : slots) {
            // The end is exclusive, so a slot from 60 to 120 is not current at 120; if slots
            // overlap, the first match in the list wins.
            if (slot.start <= min && min < slot.end) {
                return slot;
            }
        }
        return null;
    }
}
