/*
 * Declares a lookup of an icon by key at a requested width and height.
 */
package app.icons;

public interface IconSource {
  /**
   * Returns null when the source has no icon for key.
   */
  Image load(String key, int w, int h) throws Exception;
}
