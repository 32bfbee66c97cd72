/*
 * Plain holder pairing one date with its slot list, which starts empty.
 */
package app.icons;

import java.util.ArrayList;
import java.util.List;

/**
 * The slots of one date ("yyMMdd") in a week schedule.
 */
public class DayEntry {
    public String date;
    public List<ScheduleSlot> slots = new ArrayList<ScheduleSlot>();
}
