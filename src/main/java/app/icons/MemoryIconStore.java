package app.icons;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Icons held in memory by key, at whatever size they were put.
 */
public class MemoryIconStore implements IconSource {
  private Map<String, Image> icons = new ConcurrentHashMap<String, Image>();

  public void put(String key, Image icon) {
    icons.put(key, icon);
  }

  @Override
  public Image load(String key, int w, int h) {
    return icons.get(key);
  }
}
