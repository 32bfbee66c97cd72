/*
 * Fetches the latest played song for a station. The configured url value serves as a station id
 * inserted into a fixed API address, and only the first entry of the returned JSON array is read.
 * The response is decoded with the charset given to the constructor, UTF-8 by default. fetchMeta
 * returns null on success, "Not found" when that entry has no song object, and "Failed" on any
 * exception.
 */
package app.icons;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class PlayoutHistorySource extends AbstractMetaSource {
    private static final String LOG_TAG = "PlayoutHistorySource";
    private String charset = "UTF-8";

    public PlayoutHistorySource() {
        super(PlayoutHistorySource.class.toString());
    }

    public PlayoutHistorySource(String charset) {
        super(PlayoutHistorySource.class.toString());
        this.charset = charset;
    }

    /**
     * Lets a subclass pass its own name where the other constructors pass this class's toString.
     */
    public PlayoutHistorySource(String className, String charset) {
        super(className);
        this.charset = charset;
    }

    @Override
    protected String fetchMeta(String category, String feed, SongInfo info) {
        String urlTmpl = "https://laylio.radioactive.sg/api/playouthistory?stationId=ZZXXCC";
        // getUrl() supplies only the station id that replaces the placeholder.
        String url = urlTmpl.replace("ZZXXCC", getUrl());
        connection = openConnection(url, false);
        BufferedReader reader = null;
        try {
            InputStream input = connection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(input, charset));
            JsonArray arr = (JsonArray) JsonParser.parse(reader);
            JsonObject historyEntry = arr.getObject(0);
            JsonObject song = historyEntry.getObject("song");
            if (song == null) {
                return "Not found";
            }
            String track = song.getString("track");
            String artist = song.getString("artist");
            String coverUrl = null;
            // "coverUrl" is optional; when it is absent, info.imgPath is set to null.
            if (song.containsKey("coverUrl")) {
                coverUrl = song.getString("coverUrl");
            }
            info.artist = artist;
            info.title = track;
            info.imgPath = coverUrl;
        } catch (Exception e) {
            e.printStackTrace();
            return "Failed";
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }

        return null;
    }
}
