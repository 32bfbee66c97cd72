/*
 * Implements IconSource by answering every load with null, whatever key or size is asked.
 */
package app.icons;

/**
 * Icons held in memory. Nothing in the app puts an icon here, so every load misses.
 */
public class MemoryIconStore implements IconSource {

  @Override
  public Image load(String key, int w, int h) {
    return null;
  }
}
