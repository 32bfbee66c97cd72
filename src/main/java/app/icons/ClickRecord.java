package app.icons;

public class ClickRecord implements ScheduleSerializable {
  /**
   * -1 marks an unset time; endTime stays -1 while the click is open.
   */
  public long beginTime = -1;
  public long endTime = -1;
  
  @Override
  public ScheduleDocument save() {
    ScheduleData doc = new ScheduleData();
    doc.put("timeBegin", "" + beginTime);
    doc.put("timeEnd", "" + endTime);
    return doc;
  }
  
  @Override
  public void load(ScheduleDocument decoded) throws ScheduleException {
    ScheduleData doc = (ScheduleData)decoded;
    try {
      // Both keys are required; a missing or non-numeric value becomes a ScheduleException.
      beginTime = Long.parseLong(doc.getString("timeBegin"));
      endTime = Long.parseLong(doc.getString("timeEnd"));
    } catch (Exception ex) {
      throw new ScheduleException(ex);
    }
  }
  
  @Override
  public boolean equals(Object obj) {
    boolean ok = false;
    if (obj instanceof ClickRecord) {
      ClickRecord rec = (ClickRecord)obj;
      if (rec.beginTime == this.beginTime && rec.endTime == this.endTime) {
        ok = true;
      }
    }
    return ok;
  }
}
