/*
 * Fetches the current song's artist, title and cover URL from a JSON response whose field paths
 * come from configured parameters. fetchMeta reloads preferences, drops a configured number of
 * leading bytes, parses the rest as JSON and copies each configured dotted path into the given
 * SongInfo. It returns null on success and "Failed" when the connection cannot be opened or any
 * step throws.
 */
package app.icons;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.Properties;

public class ConfiguredStreamSource extends AbstractMetaSource {
    private static final String LOG_TAG = "ConfiguredStreamSource";
    private String charset = "UTF-8";

    public ConfiguredStreamSource() {
        super(ConfiguredStreamSource.class.toString());
    }

    // Splits a dotted key path into its parts.
    private String[] splitPath(String path) {
        // The dot is escaped because split takes a regular expression, so "a.b.c" yields {"a",
        // "b", "c"}.
        return path.split("\\.");
    }

    @Override
    protected String fetchMeta(String category, String feed, SongInfo info) {
        readPreferences();

        Properties params = getParams();
        String skipStr = params.getProperty("skip", "0");
        String artistField = params.getProperty("artist", null);
        String titleField = params.getProperty("title", null);
        String coverField = params.getProperty("cover", null);
        String coverRepFrom = params.getProperty("cover_replaceFrom", null);
        String coverRepTo = params.getProperty("cover_replaceTo", null);
        int skip = 0;
        try {
            // A missing or non-numeric skip value leaves skip at 0, so no bytes are dropped.
            skip = Integer.parseInt(skipStr);
        } catch (Exception e) {
        }
        HttpURLConnection conn = openConnection(getUrl(), false);
        if (conn == null) {
            return "Failed";
        }

        InputStream input = null;
        try {
            TraceLog.debug(LOG_TAG, "url=" + getUrl());
            input = conn.getInputStream();
            // Skip the configured number of leading bytes before parsing.
            int i = 0;
            // Raw bytes are consumed one read at a time, before the charset decoder is attached;
            // with skip 3 the parser starts at the fourth byte of the body.
            while (i < skip) {
                input.read();
                ++i;
            }
            JsonNode data = JsonParser.parse(new BufferedReader(new InputStreamReader(input, charset)));
            // Each field is written only when its path is configured; unconfigured fields keep
            // whatever value info already had.
            if (artistField != null) {
                info.artist = JsonParser.extract(data, splitPath(artistField));
            }
            if (titleField != null) {
                info.title = JsonParser.extract(data, splitPath(titleField));
            }
            if (coverField != null) {
                String coverUrl = JsonParser.extract(data, splitPath(coverField));
                // The replacement needs both cover_replaceFrom and cover_replaceTo; with only one
                // of them set, the extracted URL is stored unchanged.
                if (coverUrl != null && coverRepFrom != null && coverRepTo != null) {
                    coverUrl = coverUrl.replace(coverRepFrom, coverRepTo);
                }
                info.imgPath = coverUrl;
            }

            TraceLog.debug(LOG_TAG, "" + info);
        } catch (Exception e) {
            e.printStackTrace();
            return "Failed";
        } finally {
            StreamUtils.closeQuietly(input);
        }

        return null;
    }
}
