/*
 * Reads the Icecast status.xsl HTML page at the stream's host and port and scrapes the current
 * song for the stream's mount point. fetchMeta hands off to readIcecastStatus, which applies the
 * cover-art preference, decodes the page with the constructor's charset or UTF-8, finds the first
 * "Mount Point" entry matching the URL path and then the "Current Song:" or "Currently playing:"
 * cell after it. The cell text is split into artist and title at the first " - ", else at the
 * first "-"; without either it all becomes the title. Returns null on success or an error message.
 */
package app.icons;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class IcecastSource extends AbstractMetaSource {

    private static final String TAG = "IcecastSource";

    private String encoding;

    public IcecastSource() {
        super(IcecastSource.class.toString());
    }

    public IcecastSource(String encoding) {
        super(IcecastSource.class.toString());
        this.encoding = encoding;
    }

    @Override
    protected String fetchMeta(String metaType, String url, SongInfo songInfo) {
        return readIcecastStatus(metaType, url, songInfo);
    }

    /**
     * Kept apart from the inherited connection, but openConnection also stores it there, which is
     * what load() closes.
     */
    HttpURLConnection statusConnection;
    private String readIcecastStatus(String metaType, String url, SongInfo songInfo) {
        TraceLog.debug(TAG,"doLoadSongInfo_new: ");

        // reads <protocol>://<host>:<port>/status.xsl, finds the matching "Mount Point"
        // and takes the song from the "Current Song" (or "Currently playing") cell after it

        super.readPreferences();
        String errMsg = null;

        InputStream in = null;

        try {
            URL objURL = new URL(url);
            int port = objURL.getPort();
            if (port == -1) port = objURL.getDefaultPort();

            String urlBase = objURL.getProtocol() +"://"+ objURL.getHost()+":"+ port;
            String path = objURL.getPath();

            String statusUrl = urlBase + "/status.xsl";
            // A failed open returns null, and the resulting exception is caught below.
            this.statusConnection = super.openConnection(statusUrl, false);

            in = this.statusConnection.getInputStream();
            byte[] data = HtmlUtil.readBytes(in);

            String text;
            // The charset name comes from the metaType suffix, e.g. "ic2-ISO-8859-1" gives
            // "ISO-8859-1".
            if (this.encoding==null) {
                text = new String(data, "UTF-8");
            } else {
                text = new String(data, this.encoding);
            }

            int startPos = 0;

            boolean found = false;
            while(true) {
                // 11 is the length of "Mount Point"; startPos moves past each match, so the loop
                // ends when no further label is found.
                int pos = text.indexOf("Mount Point", startPos);

                if (pos != -1 && pos+11<text.length()) {
                    startPos = pos + 11;
                } else {
                    break;
                }
                // The mount name runs from the next space to the next '<', decoded and trimmed,
                // e.g. "Mount Point /live</h3>" gives "/live".
                String mountName = extractBetween(text,startPos," ","<");

                if (mountName!=null) {
                    // A URL path of "/" or an empty one accepts the first mount on the page.
                    if (path.equals(mountName) || path.equals("/") || path.length()==0) {
                        found = true;
                        break;
                    }
                }
            }

            if (found) {
                String tagName = "<td>Current Song:</td>";
                // The search starts at the matched mount, so the first song cell after it is used.
                int pos = text.indexOf(tagName, startPos);

                if (pos==-1) {
                    tagName = "<td>Currently playing:</td>";
                    pos = text.indexOf(tagName, startPos);
                }

                if (pos != -1 && (pos + tagName.length()) < text.length()) {
                    // Takes the text between the next '>' and the following '<', e.g. "<td
                    // class=streamdata>Artist - Song</td>" gives "Artist - Song".
                    String piece = extractBetween(text, pos+tagName.length(), ">","<");

                    // A piece of one character or less is treated as no song.
                    if (piece!=null && piece.length()>1) {
                        String artist;
                        String title;

                        // The spaced separator is tried first so hyphenated names survive, e.g.
                        // "Jay-Z - Song" gives "Jay-Z" and "Song", while "Artist-Song" falls back
                        // to the bare hyphen.
                        String[] tokens = splitOnce(piece, " - ");
                        if (tokens == null) {
                            tokens = splitOnce(piece, "-");
                        }

                        if (tokens==null) {
                            title = piece;
                            // Without a separator the artist is left unset.
                            songInfo.title = title.trim();

                        } else {
                            artist = tokens[0];
                            title = tokens[1];
                            songInfo.artist = artist.trim();
                            songInfo.title = title.trim();
                        }

                    } else {
                        errMsg = "Cant find current song";
                    }

                } else {
                    errMsg = "Cant find current song";
                }

            } else {
                errMsg = "Cant find current song";
            }

        } catch (Exception eIO) {
            eIO.printStackTrace();
            errMsg = eIO.getMessage();

        } finally {
            if (in!=null) {
                try {
                    in.close();
                } catch (Exception e) {}
            }
        }

        return errMsg;
    }

    /**
     * Splits at the first occurrence only, returning null when del is absent and an empty second
     * part when del ends the text.
     */
    private String[] splitOnce(String text, String del) {
        int pos = text.indexOf(del);

        if (pos > -1) {
            String a = text.substring(0, pos);
            String b = text.length() > (pos + del.length()) ? text.substring(pos + del.length()) : "";
            return new String[]{a, b};
        }

        return null;
    }
    /**
     * Returns the text between the first tagStart at or after startFrom and the next tagEnd,
     * decoded and trimmed, or null when either is missing; if decoding throws, the raw untrimmed
     * text is returned.
     */
    private String extractBetween(String str, int startFrom, String tagStart, String tagEnd) {
        int i1 = str.indexOf(tagStart, startFrom);
        String retVal =null;

        if (i1!=-1) {
            if ( (i1+tagStart.length()) < str.length()) {
                int i2 = str.indexOf(tagEnd, i1 + tagStart.length());
                if (i2 != -1) {
                    retVal = str.substring(i1+tagStart.length(), i2);

                    try {
                        retVal = HtmlUtil.decodeEntities(retVal).trim();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return retVal;
    }
}
