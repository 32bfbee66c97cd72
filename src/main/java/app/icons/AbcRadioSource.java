/*
 * Fetches the now-playing track for an ABC radio station by putting the station key from getUrl
 * into a plays JSON endpoint, then fills the artist, title and image URL of the given SongInfo.
 * Returns null on success and "Failed" when the reply has no recording or cannot be read or
 * parsed. The opened connection is stored in the inherited connection field, which the base load()
 * closes after the fetch.
 */
package app.icons;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AbcRadioSource extends AbstractMetaSource {

    public AbcRadioSource() {
        super(AbcRadioSource.class.toString());
    }

    @Override
    protected String fetchMeta(String metaType, String url, SongInfo songInfo) {
        String errMsg = null;

        // The placeholder is replaced with the key passed to init as the url, e.g. a key of "xyz"
        // gives .../plays/xyz/now.json.
        String infoUrl="https://music.abcradio.net.au/api/v1/plays/ZZXX/now.json";

        infoUrl = infoUrl.replace("ZZXX",super.getUrl());
        // On failure openConnection returns null, so getInputStream below throws and the outer
        // catch turns that into "Failed".
        super.connection = super.openConnection(infoUrl, false);

        BufferedReader rdr = null;

        try {
            InputStream in = connection.getInputStream();
            rdr = new BufferedReader( new InputStreamReader(in));

            try {
                JsonObject rootObj = (JsonObject) JsonParser.parse(rdr);
                JsonValue val = rootObj.get("now");
                // Falls back to the "next" entry when "now" is missing or is not an object.
                if (val==null || !(val instanceof JsonObject)) {
                    val = rootObj.get("next");
                }
                JsonObject jsonObj = (val!=null && val instanceof JsonObject) ? (JsonObject)val : null;
                JsonObject obj = jsonObj!=null ? jsonObj.getObject("recording") : null;
                if (obj != null) {
                    String title = obj.getString("title");
                    JsonArray artists = obj.getArray("artists");
                    // Only the first listed artist is used; a missing or empty list gives an empty
                    // string, not null.
                    String artist = artists!=null && artists.size()>0 ? artists.getObject(0).getString("name") : "";

                    songInfo.artist = artist;
                    songInfo.title = title;

                    // extract image
                    try {
                        // The image lookup has its own try, so a malformed releases block still
                        // keeps the artist and title already set and returns success.
                        JsonArray release = obj.getArray("releases");
                        JsonArray artwork = release!=null && release.size()>0 ? release.getObject(0).getArray("artwork") : null;
                        if (artwork != null && artwork.size()>0) {
                            songInfo.imgPath = artwork.getObject(0).getString("url");
                        }
                    } catch (Exception exImg) {
                        exImg.printStackTrace();
                    }

                } else {
                    errMsg = "Failed";
                }
            } catch (Exception exJson) {
                exJson.printStackTrace();
                errMsg = "Failed";
            }
        } catch (Exception eIO) {
            eIO.printStackTrace();
            errMsg = "Failed";
        } finally {
            if (rdr != null) {
                try {
                    rdr.close();
                } catch (IOException eIO) {}
            }
        }
        return errMsg;
    }
}
