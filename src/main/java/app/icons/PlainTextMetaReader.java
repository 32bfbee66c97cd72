/*
 * Downloads a plain-text response from the configured URL and treats its first non-blank line as
 * the current song. The line is split at the first '|' or, failing that, the first '-', into
 * artist and title on the track. It returns null once a line is used, a fixed message when no
 * usable line exists and the exception text on errors.
 */
package app.icons;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class PlainTextMetaReader extends AbstractMetaSource {

	private static final String logTag = PlainTextMetaReader.class.getSimpleName();

	public PlainTextMetaReader() {
		super(PlainTextMetaReader.class.toString());
	}
	
	@Override
	protected String fetchMeta(String searchKey, String area, SongInfo track) {
		super.readPreferences();
		String url = super.getUrl();

		// connection is the inherited field; if openConnection returns null, getInputStream throws
		// below and the error text is returned.
		connection = super.openConnection(url, false);

		BufferedReader r = null;

		try {
			InputStream is = connection.getInputStream();
			r = new BufferedReader(new InputStreamReader(is));

			String s;

			TraceLog.info(logTag, "Reading line");
			while ((s = r.readLine()) != null) {
				TraceLog.info(logTag, "line='" + s + ",");
				s = s.trim();
				
				if (StringUtil.isBlank(s)) {
					continue;
				}

				// '|' takes priority, so "A-B | Song" splits into "A-B" and "Song".
				int p = s.indexOf('|');

				if (p == -1) {
					p = s.indexOf('-');
				}

				if (p != -1) {
					track.artist = s.substring(0, p).trim();
					s = s.substring(p + 1).trim();

					// Skips any leading spaces and dashes so "Artist | - Song" gives the title
					// "Song".
					for (p = 0; p < s.length(); p++) {
						if ((s.charAt(p) != ' ') && (s.charAt(p) != '-')) {
							break;
						}
					}

					track.title = s.substring(p);
				} else {
					track.title = s;
				}
				
				// Only the first non-blank line is used; later lines are never read.
				return null;
			}
			
			return "Cant find current song";
		} catch (Exception ex) {
			ex.printStackTrace();
			return ex.getMessage() != null ? ex.getMessage() : ex.toString();
		} finally {
			if (r != null) {
				try {
					r.close();
				} catch (Exception ex) {
				}
			}
		}
	}
}
