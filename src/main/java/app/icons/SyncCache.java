/*
 * A least-recently-used cache: a LinkedHashMap in access order keeps the least recently used key
 * first, and trim drops keys from the front until the map fits the capacity.
 */
package app.icons;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * A synchronized map that holds at most size() entries and drops the least recently used first.
 */
public class SyncCache<K, V> {
  private int capacity = 10;
  /**
   * The true flag makes get and put move a key to the end, so reads count as use too.
   */
  private LinkedHashMap<K, V> map = new LinkedHashMap<K, V>(16, 0.75f, true);

  /**
   * The number of entries the cache holds at most.
   */
  public synchronized int size() {
    return capacity;
  }

  public synchronized void resize(int capacity) {
    this.capacity = capacity;
    // Shrinking removes the oldest entries at once; a capacity of 0 empties the cache.
    trim();
  }

  public synchronized V getValue(K key) {
    return map.get(key);
  }

  public synchronized void putValue(K key, V value) {
    map.put(key, value);
    trim();
  }

  private void trim() {
    // trim is only called from synchronized methods, so it always runs with the lock held.
    Iterator<K> it = map.keySet().iterator();
    while (map.size() > capacity) {
      it.next();
      it.remove();
    }
  }
}
