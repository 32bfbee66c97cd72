/*
 * Finds a cover image URL for an artist and title through the public iTunes search API, using
 * connections supplied by the caller's ConnectionFactory. Answers, including misses stored as
 * null, go into a static access-ordered cache of at most 20 entries shared by all instances, so
 * repeated lookups of the same track skip the network.
 */
package app.icons;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class CoverArtSearcher {
    public interface ConnectionFactory {
        HttpURLConnection open(String url);
    }

    private static final String TAG = "CoverArtSearcher";
    /**
     * Access order (the third constructor argument) plus removeEldestEntry make this least
     * recently used: putting a 21st key drops the entry read or written longest ago.
     */
    private static final Map<String,String> CACHE = new LinkedHashMap<String, String>(20+1, .75F, true) {
        @Override
        public boolean removeEldestEntry(Map.Entry<String, String> eldest) {
            if (size() > 20) {
                return true;
            }
            return false;
        }
    };
    private ConnectionFactory connector;

    public CoverArtSearcher(ConnectionFactory conn) {
        connector = conn;
    }

    public String findCoverArtUrl(String artist, String title) throws IOException {
        String url = null;

        // if artist or title is empty -> return null
        if (artist.length() == 0 || title.length() == 0) {
            return null;
        }

        artist = artist.trim();
        title = title.trim();
        String key = artist + " - " + title;

        // containsKey is needed because misses are cached as null, and get alone cannot tell a
        // cached miss from an absent key.
        boolean cacheHit = CACHE.containsKey(key);
        String retVal = CACHE.get(key);
        int cacheItems = CACHE.size();

        TraceLog.debug(TAG, "cacheHit="+cacheHit+" key="+key+" val="+retVal + " cacheItems=" + cacheItems);

        if (!cacheHit) {
            // do query
            String query = "https://itunes.apple.com/search?term=" + URLEncoder.encode(key, "UTF-8") + "&limit=1&media=music";

            TraceLog.debug(TAG, "doing query, url: " + query);

            // An exception from the connection or the parse skips the cache put below, so that
            // track is queried again next time.
            HttpURLConnection connection = connector.open(query);
            InputStream in = connection.getInputStream();

            BufferedReader rdr = new BufferedReader( new InputStreamReader(in));
            JsonObject json;
            try {
                json = JsonParser.parseObject(rdr);
            } finally {
                rdr.close();
            }

            TraceLog.debug(TAG, "json response: "+json.toString());
            JsonArray results = json.getArray("results");
            boolean hasResult = (results.size()==0) ? false : true;

            if (hasResult) {
                // Takes artworkUrl100 of the first result and swaps its size token, e.g.
                // .../100x100bb.jpg becomes .../300x300bb.jpg.
                String artworkUrl = JsonParser.getPath(results, new String[]{"0", "artworkUrl100"});
                if (artworkUrl != null) {
                    if (artworkUrl.length() > 0) {
                        url = artworkUrl.replace("100x100", "300x300");
                    }
                }
            }

            // Stored even when null, so a track with no match is not queried again until it is
            // evicted.
            CACHE.put(key, url);
            retVal = url;
        }

        return retVal;
    }
}
