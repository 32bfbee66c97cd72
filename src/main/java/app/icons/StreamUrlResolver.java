/*
 * Maps a stream URL and a source type tag to a MetaSourceSpec holding a normalized type and a
 * metadata target. Shoutcast targets keep scheme, host and port, icecast2 adds the path,
 * radioactive builds a query address from the path, ra2 keeps a path id and hinet takes the id
 * query value. Unknown types, or URLs missing the needed parts, give null. detectRastreamSource
 * separately recognizes rastream URLs and reuses the same path-id extraction.
 */
package app.icons;

import java.net.URL;

/**
 * Convert stream URL to [Type, Target].
 */
public class StreamUrlResolver {

	private static final String logTag = StreamUrlResolver.class.getSimpleName();
	
	public static MetaSourceSpec resolveSource(String type, String urlString) {
		MetaSourceSpec ret = new MetaSourceSpec();
		
		URL url = null;

		// A malformed URL leaves url null; most branches then return null, but the hinet branch
		// uses the raw string as its target.
		try {
			url = new URL(urlString);
		} catch (Exception ex) {
		} 

		// type must not be null, since equals() is called on it directly.
		if (type.equals("sc") || type.equals("shoutcast")) {
			if (url == null) {
				return null;
			}
			
			int port = url.getPort();
			String host = url.getProtocol()  + "://" + url.getHost() + ((port == -1 ? "" : ":" + port));
			
			ret.type = "shoutcast";
			ret.target = host;
			return ret;
			
		} else if ((type.equals("ic2")) || (type.equals("icecast2"))) {
			if (url == null) {
				return null;
			}
			
			int port = url.getPort();
			String host = url.getProtocol()  + "://" + url.getHost() + ((port == -1 ? "" : ":" + port)) + url.getPath();
			
			ret.type = "icecast2";
			ret.target = host;
			return ret;
		} else if (type.equals("ra") || type.equals("radioactive")) {
			if (url == null) {
				return null;
			}

			String path = url.getPath();
			// Removes the leading '/' so "/abc" becomes "abc" in the query.
			if (path.length() > 0) {
				path = path.substring(1);
			}

			ret.type = "radioactive";
			ret.target = "http://meta.radioactive.sg/index.php?m=" + path;
			return ret;
		} else if (type.equals("ra2") || type.equals("radioactive")) {
			if (url == null) {
				return null;
			}

			String streamId = extractPathId(urlString);

			ret.type = "ra2";
			ret.target = streamId;
			return ret;
		} else if (type.equals("tw_hn") || type.equals("hinet")) {
			ret.type = "tw_hinet";
			if (url == null) {
				ret.target = urlString;
				return ret;
			} else {
				// "…?x=1&id=abc" gives "abc"; a query with no "id=" item returns null rather than
				// an empty target.
				String[] items = url.getQuery() == null ? new String[0] : url.getQuery().split("&");
				for (String s : items) {
					if (s.startsWith("id=")) {
						ret.target = s.substring(3);
						return ret;
					}
				}
				
				return null;
			}
		}
		
		return null;
	}
	
	public static String[] detectRastreamSource(String url) {
		// Matched anywhere in the string, not only in the host.
		if (url.contains("rastream.com")) {
			String id = extractPathId(url);
			TraceLog.debug(logTag, "detectMetaSrc: ra2 " + id);
			
			return new String[] {"ra2", id};
		} else {
			return null;
		}
	}
	
	private static String extractPathId(String urlString) {
		try {
			URL url = new URL(urlString);
			String path = url.getPath();
			if ((path != null) && (path.length() > 1)) {
				path = path.substring(1);
				int p = path.indexOf('.');
				if (p != -1) {
					path = path.substring(0, p);
				}
				return path;
			} else {
				return null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();

			return null;
		}
	}
}
