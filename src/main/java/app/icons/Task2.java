/*
 * One icon load request and where its result goes; queues compare tasks with equals to spot
 * duplicates.
 */
package app.icons;

import java.util.Objects;

/**
 * One icon load: the queue loads key at width x height from loader, hands the result to handler,
 * and handler tells callback.
 */
public class Task2 {
  public String key;
  public int width;
  public int height;
  public IconSource loader;
  public TaskCallback handler;
  public IconCallback callback;

  public Task2(String key, int width, int height, IconSource loader, TaskCallback handler, IconCallback callback) {
    this.key = key;
    this.width = width;
    this.height = height;
    this.loader = loader;
    this.handler = handler;
    this.callback = callback;
  }

  /**
   * Equal when every part is the same, so a queue drops a repeated request.
   */
  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof Task2))
      return false;
    Task2 t = (Task2)obj;
    // loader, handler and callback are compared by identity, so two requests for the same key and
    // size with different callbacks are both kept.
    return Objects.equals(key, t.key) && width == t.width && height == t.height
        && loader == t.loader && handler == t.handler && callback == t.callback;
  }

  @Override
  public int hashCode() {
    // Only key, width and height are hashed; tasks that are equal share these, so the hash stays
    // consistent with equals.
    return Objects.hash(key, width, height);
  }
}
