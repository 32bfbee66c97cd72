/*
 * Plain holder with public fields and no checks; a time such as 07:30 is the int 730.
 */
package app.icons;

/**
 * One programme of a day in a week schedule: start and end as HHmm, the programme's key.
 */
public class ScheduleSlot {
    public int start;
    public int end;
    public String programme;
    public boolean repeat;
}
