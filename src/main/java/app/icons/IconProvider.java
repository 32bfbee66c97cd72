package app.icons;

public class IconProvider implements ScheduleSerializable {
  public String id;
  public int weight;

  public IconProvider() { }
  
  public IconProvider(String id, int weight) {
    this.id = id;
    this.weight = weight;
  }
  
  @Override
  public ScheduleDocument save() {
    ScheduleData obj = new ScheduleData();
    obj.put("id", id);
    obj.put("weight", weight);
    return obj;
  }
  
  @Override
  public void load(ScheduleDocument decoded) throws ScheduleException {
    ScheduleData doc = (ScheduleData)decoded;
    id = doc.getString("id");
    // The id is required; weight defaults to 99 when absent.
    if (id == null) throw new ScheduleException("id null");
    weight = doc.getInt("weight", 99);
  }
  
  @Override
  public boolean equals(Object obj) {
    boolean eq = (obj != null && obj instanceof IconProvider);
    
    if (eq) {
      IconProvider prov = (IconProvider)obj;
      // A provider from load() always has a non-null id here.
      eq = weight == prov.weight && id.equals(prov.id);
    }
    return eq;
  }
  
 
}
