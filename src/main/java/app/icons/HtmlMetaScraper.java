/*
 * Downloads an HTML page and takes the current song from the text between the "Current Song:"
 * label and the next "</tr>", writing artist and title into the given track. fetchMeta reads
 * preferences, opens a connection to getUrl(), reads the whole body into one string, cuts out that
 * fragment, cleans it with HtmlUtil.stripTags and decodeEntities, then splits it on a separator.
 * It returns null on success and a short message string on any failure.
 */
package app.icons;

import java.io.CharArrayWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;

public class HtmlMetaScraper extends AbstractMetaSource  {

	private static final String logTag = HtmlMetaScraper.class.getSimpleName();

	HttpURLConnection pageConnection;
	
	String charset =  null;
	
	public HtmlMetaScraper() {
		super(HtmlMetaScraper.class.toString());
	}
	
	public HtmlMetaScraper(String charset) {
		super(HtmlMetaScraper.class.toString());
		this.charset = charset;
	}
	
	@Override
	protected String fetchMeta(String metaType, String url, SongInfo track) {

		super.readPreferences();
		pageConnection = super.openConnection(super.getUrl(), true);

		if (pageConnection == null) {
			return "Cant connect";
		}

		InputStream is = null;

		try {
			is = pageConnection.getInputStream();
			
			Reader r;
			
			// With no charset given, InputStreamReader decodes with the platform default charset.
			if (charset == null) {
				r = new InputStreamReader(is);
			} else {
				r = new InputStreamReader(is, charset);
				TraceLog.debug(logTag, "******* charset=" + charset);
			}
			
			CharArrayWriter caw = new CharArrayWriter ();
	        int bufSize = 1024;
	        char[] chbuf = new char[bufSize];
	        int n;
	        // Reads 1024 chars at a time until read() returns -1, so the whole page is held in
	        // memory.
	        while ((n = r.read(chbuf)) != -1) {
	            caw.write(chbuf, 0 , n);
	        }
	        
	        String html = caw.toString ();
	        
	        if (html == null) {
	        	return "Null meta";
	        } else {
	        	int p = html.indexOf("Current Song:");
					
				if (p == -1) {
					return "Cant detect 'Current Song:'";
				} else {
					int end = html.indexOf("</tr>", p+1);
					// skip past the "Current Song:" label
					p += 13;

					// This rejects both a missing "</tr>" (end is -1) and an empty cell, e.g.
					// label at 100 gives p = 113, and "</tr>" at 113 would leave nothing to parse.
					if (end <= p) {
						return "Cant detect '</tr>'";
					}
					
					String meta = html.substring(p, end);
					
					// If cleaning fails the raw slice is kept and parsing continues.
					try {
						meta = HtmlUtil.stripTags(meta);
						meta = HtmlUtil.decodeEntities(meta);
						meta = meta.trim();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				
					try {
						if (meta.length() > 0) {
							int separator = meta.indexOf("|");
	
							// " - " is shifted by one so separator lands on the '-': "Artist -
							// Song" finds 6, becomes 7, artist is "Artist" and substring(8) trims
							// to "Song".
							if (separator == -1) {
								separator = meta.indexOf(" - ");
								if (separator != -1) {
									separator += 1;
								}
							}
	
							if (separator == -1) {
								separator = meta.indexOf('-');
							}
	
							if (separator != -1) {
								String artist = meta.substring(0, separator);
								String title  = meta.substring(1+separator);
								
								artist = artist.trim();
								title  = title.trim();
								
								if ("Information Not Entered by Broadcaster".equals(artist)) {
									artist = null;
								}
								
								if ("Information Not Entered by Broadcaster".equals(title)) {
									title = null;
								}

								if (title != null) {
									int len = title.length();
	
									// Drops a trailing bracket of exactly three inner chars: "Song
									// [abc]" (len 10) becomes "Song ", leaving the trailing space.
									if (len > 5) {
										if (title.charAt(len - 1) == ']') {
											if (title.charAt(len - 5) == '[') {
												title = title.substring(0, len - 5);
											}
										}
									}
								}
		
								track.artist = artist;
								track.title  = title;
							} else {
								track.artist = meta;
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						return ex.getMessage();
					}
					
					// Null means success, even when the cleaned text was empty and the track was
					// not touched.
					return null;
				}
	        }
		} catch (Exception ex) {
			ex.printStackTrace();
			return ex.getMessage();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception ex) {
				}
			}
		}
	}
}
