/*
 * Connects to the stream with extra headers and reads only as far as the first in-band metadata
 * block. fetchMeta fills songInfo's artist and title from that block. It returns null on success
 * and a short message on every failure. The connection's stream is closed on every path.
 */
package app.icons;

import java.io.DataInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;

/**
 * Reads the song from the stream itself: asks for in-band metadata ("Icy-MetaData: 1"), skips
 * icy-metaint audio bytes and takes StreamTitle='Artist - Title' from the metadata block after them.
 */
public class PlainIcecastSource extends AbstractMetaSource {
    private static final String TAG = "PlainIcecastSource";

    private static final HashMap<String,String> ICY_HEADERS = new HashMap<String,String>();
    static {
        // Without this header the server sends no metadata blocks and no icy-metaint.
        ICY_HEADERS.put("Icy-MetaData", "1");
        // The read stops partway through an endless stream, so the connection is closed rather
        // than kept for reuse.
        ICY_HEADERS.put("Connection", "close");
    }

    public PlainIcecastSource() {
        super(PlainIcecastSource.class.toString());
    }

    @Override
    protected String fetchMeta(String metaType, String url, SongInfo songInfo) {
        super.readPreferences();
        HttpURLConnection conn = openConnectionWithHeaders(getUrl(), false, ICY_HEADERS);
        if (conn == null) {
            return "Cant connect";
        }
        InputStream in = null;
        try {
            String metaInt = conn.getHeaderField("icy-metaint");
            if (metaInt == null) {
                // The server does not interleave metadata, so there is nothing to read.
                return "No icy-metaint";
            }
            DataInputStream din = new DataInputStream(conn.getInputStream());
            in = din;
            // icy-metaint gives the number of audio bytes before the first metadata block, e.g.
            // 16000 bytes skipped.
            din.skipBytes(Integer.parseInt(metaInt.trim()));
            // The block's length byte counts 16-byte units: a byte of 2 means 32 bytes, and 0
            // means an empty block that finds no song.
            byte[] meta = new byte[din.readUnsignedByte() * 16];
            din.readFully(meta);
            // Blocks are padded with zero bytes; trim removes them along with other whitespace.
            String text = new String(meta, "UTF-8");
            TraceLog.debug(TAG, "meta=" + text.trim());

            int p = text.indexOf("StreamTitle='");
            if (p == -1) {
                return "Cant find current song";
            }
            // 13 is the length of "StreamTitle='", so p now points at the value's first character.
            p += 13;
            int end = text.indexOf("';", p);
            // Example: "StreamTitle='Artist - Song';StreamUrl='';" gives "Artist - Song"; without
            // a closing "';" the value runs to the end.
            String song = (end == -1) ? text.substring(p) : text.substring(p, end);
            song = song.trim();
            if (song.length() == 0) {
                return "Cant find current song";
            }
            // Split at the first " - "; without it the whole text is the title.
            int sep = song.indexOf(" - ");
            if (sep == -1) {
                songInfo.title = song;
            } else {
                // "A - B - C" gives artist "A" and title "B - C".
                songInfo.artist = song.substring(0, sep).trim();
                songInfo.title = song.substring(sep + 3).trim();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return ex.getMessage();
        } finally {
            StreamUtils.closeQuietly(in);
        }
        return null;
    }
}
