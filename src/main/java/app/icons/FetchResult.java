package app.icons;

/**
 * Outcome of one HttpSource fetch; info holds the extracted track tags.
 */
public class FetchResult {
  public TrackInfo info;
}
