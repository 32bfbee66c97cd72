package app.icons;

import java.io.Serializable;

/**
 * Engagement thresholds: maxEngage is a count and the rest are seconds. They are stored as strings
 * and read back as ints.
 */
public class EngageSettings implements Serializable, ScheduleSerializable {

  public int viewSec = 6;
  public int maxEngage = 3;
  public int engageInterval = 60; // seconds
  public int rewWait = 300;
  /**
   * 12*3600 = 43200 s, which is 12 hours; punDuration is 6 hours.
   */
  public int rewDuration = 12*3600;
  public int punDuration = 6*3600;
  
  @Override
  public ScheduleDocument save() {
    ScheduleData doc = new ScheduleData();
    doc.put("viewSec", "" + viewSec);
    doc.put("maxEngage", "" + maxEngage);
    doc.put("engageInterval", "" + engageInterval);
    doc.put("rewWait", "" + rewWait);
    doc.put("rewDuration", "" + rewDuration);
    doc.put("punDuration", "" + punDuration);
        
    return doc;
  }
  
  @Override
  public void load(ScheduleDocument decoded) throws ScheduleException {
    
    ScheduleData doc = (ScheduleData)decoded;
    
    try {
      // A missing key keeps the current value, so a partial document overrides only what it names.
      viewSec = doc.getInt("viewSec", viewSec);
      maxEngage = doc.getInt("maxEngage", maxEngage);
      engageInterval = doc.getInt("engageInterval", engageInterval);
      rewWait = doc.getInt("rewWait", rewWait);
      rewDuration = doc.getInt("rewDuration", rewDuration);
      punDuration = doc.getInt("punDuration", punDuration);
    } catch (Exception ex) {
      throw new ScheduleException(ex);
    }
  }
  
  @Override
  public boolean equals(Object obj) {
    boolean eq = false;
    
    try {
      // Null gives false, and an argument of another type fails the cast, which is caught below.
      EngageSettings s0 = (EngageSettings)obj;
      if (s0 != null) {
        eq = s0.viewSec == viewSec && s0.maxEngage == maxEngage && 
          s0.engageInterval == engageInterval && s0.rewWait == rewWait && 
          s0.rewDuration == rewDuration && s0.punDuration == punDuration;
      }
    } catch (Exception ex) {
      // eat it
    }
    return eq;
  }
    
}
