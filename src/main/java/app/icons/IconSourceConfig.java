package app.icons;

import java.util.ArrayList;
import java.util.List;

/**
 * Decoded configuration: engagement settings plus an ordered list of icon providers.
 */
public class IconSourceConfig implements ScheduleSerializable {
  public EngageSettings settings = new EngageSettings();
  public List<IconProvider> providers = new ArrayList<IconProvider>();
  
  @Override
  public ScheduleDocument save() {
    ScheduleData doc = new ScheduleData();
    
    doc.put("engageCfg", settings.save());
    ScheduleArray provDoc = new ScheduleArray();
    doc.put("providers", provDoc);
    for (IconProvider prov : providers)
      provDoc.add(prov.save());
    return doc;
  }
  
  @Override
  public void load(ScheduleDocument decoded) throws ScheduleException {
    // Providers are replaced, not merged; a missing "providers" array leaves the list empty.
    providers.clear();
    {
      ScheduleData sd = (ScheduleData)decoded;
      ScheduleArray p = sd.getArray("providers");
      if (p != null) {
        for (int i=0; i<p.size(); i++) {
          IconProvider ic = new IconProvider();
          ic.load(p.get(i));
          providers.add(ic);
        }
      }
    }
    
    ScheduleDocument sub;
    // A missing "engageCfg" keeps the current settings values.
    sub = ((ScheduleData)decoded).getDocument("engageCfg");
    if (sub != null) {
      settings.load(sub);
    }
  }

  @Override
  public boolean equals(Object obj) {
    
    boolean ok = (obj != null && obj instanceof IconSourceConfig);
    
    if (ok) {
      IconSourceConfig config = (IconSourceConfig)obj;
      
      ok = settings.equals(config.settings);
      // Order matters: lists holding the same providers in another order are not equal.
      if (ok) ok = providers.size() == config.providers.size();
      if (ok) {
        for (int i=0; i<providers.size(); i++) {
          ok = providers.get(i).equals(config.providers.get(i));
          if (!ok) break;
        }
      }
    }

    return ok;
  }
  
}
