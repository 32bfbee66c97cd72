package app.icons;

import java.util.LinkedList;

/**
 * Clicks are kept oldest first; EngageTracker appends to the end and removes from the front.
 */
public class ClickLog implements ScheduleSerializable {
  public LinkedList<ClickRecord> clicks = new LinkedList<ClickRecord>();
  
  @Override
  public ScheduleDocument save() {
    ScheduleArray al = new ScheduleArray();
    for (ClickRecord clk : clicks)
      al.add(clk.save());
    ScheduleData main = new ScheduleData();
    main.put("clicksV", al);
    return main;
  }
  
  @Override
  public void load(ScheduleDocument decoded) throws ScheduleException {
    clicks.clear();
    // Any failure, including a missing "clicksV" array or an entry that is not an object, becomes
    // a ScheduleException; entries read before it stay in the list.
    try {
      ScheduleArray al = ((ScheduleData)decoded).getArray("clicksV");
      for (int i=0; i<al.size(); i++) {
        ScheduleData given = (ScheduleData)al.get(i);
        ClickRecord click = new ClickRecord();
        click.load(given);
        clicks.add(click);
      }
    } catch (Exception e) {
      throw new ScheduleException(e);
    }
  }
  
  @Override
  public boolean equals(Object obj) {
    boolean ok = true;
    ClickLog cl;
    try {
      // An argument of another type throws ClassCastException here, which yields false.
      cl = (ClickLog)obj;
      if (cl == null) ok = false;
      if (ok) ok = clicks.size() == cl.clicks.size();
    } catch (Exception e) {
      return false;
    }
    try {
      if (ok) {
        for (int i=0; i<clicks.size(); i++) {
          if (!clicks.get(i).equals(cl.clicks.get(i))) {
            ok = false;
            break;
          }
        }
      }
    } catch (Exception e) {
      // an error while comparing items keeps the result so far
    }
    return ok;
  }
}
