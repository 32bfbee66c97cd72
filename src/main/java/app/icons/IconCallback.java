package app.icons;

/**
 * icon is null when no source could supply it.
 */
public interface IconCallback {
  public void onIcon(String key, Image icon);
}
