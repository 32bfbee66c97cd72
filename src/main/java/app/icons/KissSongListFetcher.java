/*
 * Gets the now-playing text for an area from a fixed JSON endpoint through HttpFetcher2 and splits
 * it into artist and title on the given track. After skipping one leading character it parses the
 * body as JSON and reads "now_playing", keeps the text after the full-width colon, removes
 * '<'...'>' spans with StringUtil.trimBetween and splits at the first '-'. It returns null on
 * success or when nothing is found, otherwise an error message.
 */
package app.icons;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class KissSongListFetcher extends AbstractMetaSource {

	public KissSongListFetcher() {
		super(KissSongListFetcher.class.toString());
	}

	@Override
	protected String fetchMeta(String metaType, String area, SongInfo track) {
		String url = "https://www.kiss.com.tw/templates/header_songlist_json.php?area=" + area;

		HttpFetcher2 f = new HttpFetcher2(url);
		String err = null;
		InputStream in = null;

		try {
			in = f.fetch();

			Reader r = new InputStreamReader(in);
			BufferedReader r2 = new BufferedReader(r);

			// skip the first character before the JSON
			r2.read();

			JsonObject json = (JsonObject) JsonParser.parse(r2);
			String s = json.getString("now_playing");
			
			// An empty value or one without the full-width colon leaves the track unchanged and
			// still returns null.
			if (s.length() == 0) {
				// null
			} else {
				// the song follows a full-width colon
				int p = s.indexOf((char) 0xFF1A);
				if  (p == -1) {
					// null
				} else {
					s = s.substring(p + 1);
					
					s = StringUtil.trimBetween(s, '<', '>');
					
					// "Artist - Song" gives artist "Artist" and title "Song"; with no '-' the
					// whole text becomes the title and the artist is cleared.
					p = s.indexOf('-');
					if (p == -1) {
						track.title   = s.trim();
						track.artist = null;
					} else {
						track.artist = s.substring(0, p).trim();
						track.title  = s.substring(p + 1).trim();
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Some exceptions carry no message, so toString() is used to keep the result non-null.
			err = ex.getMessage() != null ? ex.getMessage() : ex.toString();
		} finally {
			try {
				// If fetch() threw, in is still null and the exception from close() is swallowed
				// here.
				in.close();
			} catch (Exception ex2) {
			}
		}

		return err;
	}
}
