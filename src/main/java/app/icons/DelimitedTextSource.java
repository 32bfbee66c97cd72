/*
 * Extracts the title and artist from a plain-text response. It takes the text between configured
 * begin and end markers and splits it once at a configured delimiter. fetchMeta returns null on
 * success, including when no marked text is found, and "Failed" when any step throws.
 */
package app.icons;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DelimitedTextSource extends AbstractMetaSource {
    private static final String LOG_TAG = "DelimitedTextSource";

    public DelimitedTextSource() {
        super(DelimitedTextSource.class.toString());
    }

    @Override
    protected String fetchMeta(String category, String feed, SongInfo info) {
        readPreferences();
        String url = getUrl();
        connection = openConnection(url, false);
        BufferedReader reader = null;
        try {
            InputStream input = connection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(input));
            String seq = params.getProperty("seq");
            String begin = params.getProperty("begin");
            String end = params.getProperty("end");
            String delim = params.getProperty("delim");
            FileLog.debug(LOG_TAG, begin + " " + end);
            String str = StringUtil.readBetween(reader, begin, end);
            FileLog.debug(LOG_TAG, "    str=" + str);
            String[] segs = new String[] {null, null};
            if (str != null) {
                // Only the first delimiter splits the text: with delim "-", the text "A - B - C"
                // gives "A" and "B - C".
                int pos = str.indexOf(delim);
                if (pos != -1) {
                    segs[0] = str.substring(0, pos).trim();
                    segs[1] = str.substring(pos + delim.length()).trim();
                } else {
                    // Without a delimiter the second segment stays null, so whichever field seq
                    // names second is set to null.
                    segs[0] = str.trim();
                }

                // "seq" tells which segment is the title ('t') and which the artist ('a').
                for (int i = 0; i < segs.length; ++i) {
                    // seq needs at least two characters, otherwise charAt throws and the method
                    // returns "Failed". A letter other than t or a leaves that segment unused.
                    // Example: seq "at" with "X - Y" sets the artist to X and the title to Y.
                    char ch = seq.charAt(i);
                    if (ch == 't') {
                        info.title = segs[i];
                    } else if (ch == 'a') {
                        info.artist = segs[i];
                    }
                }
            }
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
