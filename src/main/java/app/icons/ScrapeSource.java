package app.icons;

import java.io.IOException;
import java.util.HashSet;
import java.util.Properties;

/**
 * Fetches a page, cuts a JSON section out of it and reads track tags from configured paths.
 */
public class ScrapeSource extends HttpSource { 
  private static final String TAG = "ScrapeSource";
 
  private Properties config;

  public ScrapeSource(Properties config, Transport transport) {
    super(transport);
    this.config = config;
  }
    
  @Override
  public FetchResult fetch() throws IOException, AppException {
    String sData;
    
    Properties requestHeaders = null;
    
    {
      String tweakAgent = config.getProperty("tweakAgent");
      // "y" in any case sends a desktop browser User-Agent.
      if (tweakAgent != null && tweakAgent.equalsIgnoreCase("y")) {
        requestHeaders = new Properties();
        requestHeaders.put("User-Agent", "Mozilla/5.0 (X11; Ubuntu; Linux x86_64; rv:63.0) Gecko/20100101 Firefox/63.0");
      }
    }
    
    {
      
      String url = config.getProperty("url");
      
      Request req = new Request(url, requestHeaders);
      
      byte[] data = transport.send(req);
      
      sData = new String(data, "UTF-8");
      
      // Drops a leading byte-order mark (U+FEFF) that the UTF-8 decoding keeps. An empty body
      // throws at charAt(0).
      if (sData.charAt(0) == (char)65279) {
        sData = sData.substring(1);
      }
    }

    int gpStart = 0;
    int gpEnd = sData.length();
    
    String trimHead = config.getProperty("trimHead");
    if (trimHead != null) {
      // The start is just after the first trimHead match. If no match is found, indexOf returns
      // -1, so the start becomes trimHead.length()-1; for "cb(" that is 2.
      gpStart = sData.indexOf(trimHead) + trimHead.length();
    }
    String trimTail = config.getProperty("trimTail");
    if (trimTail != null) {
      // The first trimTail match after gpStart; without one the section runs to the end.
      gpEnd = sData.indexOf(trimTail, gpStart);
      if (gpEnd < 0) gpEnd = sData.length();
    }
    
    String trimmed = sData.substring(gpStart, gpEnd);
    TraceLog.debug(TAG, "sData=" + trimmed + " sData[0]=" + (int)sData.charAt(0));
    JsonNode jsonData = JsonParser.parse(new java.io.StringReader(trimmed));

    
    FetchResult result = new FetchResult();
    
    TrackInfo tags = new TrackInfo();
    String artistPath = config.getProperty("artistPath");
    // Each tag is set only when its path is configured and the lookup yields non-blank text.
    if (artistPath != null) tags.artist = extractPath(jsonData, artistPath);
    
    String titlePath = config.getProperty("titlePath");
    if (titlePath != null) tags.title = extractPath(jsonData, titlePath);
    
    String imgPath = config.getProperty("imgPath");
    if (imgPath != null) tags.imgPath = extractPath(jsonData, imgPath);
    
    String lyricPath = config.getProperty("lyricPath");
    if (lyricPath != null) tags.lyricPath = extractPath(jsonData, lyricPath);
    
    result.info = tags;
    
    boolean applyItmsn = false;
    {
      // use the itmsn paths when at least half of the keywords occur in artist and title
      String keywords = config.getProperty("itmsnStrs");
      // Words are split on single spaces, so punctuation stuck to a word blocks a match. With
      // keywords "foo bar" and the song "Foo - Bar Baz", 2 of 2 match.
      if (keywords != null) {
        String[] kwds = keywords.split(" ");
        HashSet<String> lsKwds = new HashSet<String>();
        for (String kwd : kwds)
          lsKwds.add(kwd.toLowerCase());
        
        String curSong = "";
        if (tags.artist != null) curSong += tags.artist;
        if (tags.title != null) curSong += " " + tags.title;
        curSong = curSong.toLowerCase();
        kwds = curSong.split(" ");

        HashSet<String> lsSong = new HashSet<String>();
        for (String word : kwds)
          lsSong.add(word);
        int matches = 0;
        for (String a : lsKwds)
          for (String b : lsSong)
            if (a.equals(b))
              matches++;
        // Both sides are sets, so a repeated keyword counts once.
        if (lsKwds.size() > 0) applyItmsn = matches / (float)lsKwds.size() >= 0.5f;
      }
      if (applyItmsn)
        applyItunes(jsonData, tags);
    }
    
    return result;
  }
  
  /**
   * Artist, title and image are replaced only where the alternate path yields a value; the lyric
   * path is left unchanged.
   */
  private void applyItunes(JsonNode jsonData, TrackInfo tags) {
    {
      String artist = extractPath(jsonData, config.getProperty("itmsnArtist"));
      if (artist != null) tags.artist = artist;
    }
    {
      String title = extractPath(jsonData, config.getProperty("itmsnTitle"));
      if (title != null) tags.title = title;
    }
    {
      String imgPath = extractPath(jsonData, config.getProperty("itmsnImgPath"));
      if (imgPath != null) tags.imgPath = imgPath;
    }
  }

  private String extractPath(JsonNode jsonData, String path) {
    // An unset path gives null, and blank results are also reported as null.
    if (path == null) return null;
    String value = JsonParser.extract(jsonData, path.split("\\."));
    if (value != null) {
      value = value.trim();
      if (value.length() == 0) value = null;
    }
    return value;
  }
    
}
