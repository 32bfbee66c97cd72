package app.icons;

public class TrackInfo {
  public String artist;
  public String title;
  public String imgPath;
  /**
   * -1 means no timestamp; null fields were not found.
   */
  public long timestamp = -1;
  public String lyricPath;
}
