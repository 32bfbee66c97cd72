/*
 * Fetches the current track for an SBS channel by putting the channel key from getUrl into an
 * on-air JSON endpoint, reading the "programs" list of the first array element and filling artist,
 * title and image of the given SongInfo. The first program whose "playtime" is not after the
 * current epoch second wins; if none qualifies, the first one with status "playing" is used.
 * Returns null on success and "Failed" otherwise.
 */
package app.icons;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class SbsSource extends AbstractMetaSource {

    public SbsSource() {
        super(SbsSource.class.toString());
    }

    @Override
    protected String fetchMeta(String metaType, String url, SongInfo songInfo) {
        String errMsg = null;

        String infoUrl="https://www.sbs.com.au/guide/ajax_on_air_data/filtered_by_channel/channel/ZZXX";

        // The key passed to init as the url replaces the placeholder, e.g. a key of "abc" ends the
        // path with /channel/abc.
        infoUrl = infoUrl.replace("ZZXX",super.getUrl());
        super.connection = super.openConnection(infoUrl, false);

        BufferedReader rdr = null;

        try {
            InputStream in = connection.getInputStream();
            rdr = new BufferedReader( new InputStreamReader(in));
            JsonArray rootArray = JsonParser.parseArray(rdr);
            JsonArray programs = rootArray.getObject(0).getArray("programs");

            String artist = null;
            String title = null;
            String image = null;

            // Divided by 1000 so it compares with playtime in seconds.
            long time = System.currentTimeMillis() / 1000;

            // The first entry in list order that is not in the future wins, so list order decides;
            // e.g. with playtimes 100 then 50 and now 120, the entry at 100 is chosen.
            for (int i = 0; i < programs.size(); i++) {
                JsonObject o = programs.getObject(i);
                long start = o.getLong("playtime");
                if (time < start)
                    continue;
                else {
                    title = o.getString("title");
                    artist = o.getString("artist");
                    // The image is optional and stays null when the key is absent.
                    image = (o.containsKey("image")) ? o.getString("image") : null;
                    break;
                }
            }

            // maybe all playtimes are in future, try again and return first playing as workaround
            if (title==null) {

                for (int i = 0; i < programs.size(); i++) {
                    JsonObject o = programs.getObject(i);
                    // Any exception here, as in the rest of the parse, ends in "Failed".
                    if (o.getString("status").equals("playing")) {
                        title = o.getString("title");
                        artist = o.getString("artist");
                        image = (o.containsKey("image")) ? o.getString("image") : null;
                        break;
                    }
                }
            }

            if (image != null) {
                image = image.replace("\\/", "/");
            }

            // Success depends on the title alone; the artist may still be null.
            if (title != null) {
                songInfo.artist = artist;
                songInfo.title = title;
                songInfo.imgPath = image;

                TraceLog.debug("time="+time+" title="+title+" artist="+artist);
            } else {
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
