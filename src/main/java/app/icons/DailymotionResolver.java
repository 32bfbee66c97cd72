/*
 * Resolves a video id to a playable stream URL with two fetches that send the same User-Agent
 * header. The first fetch reads the video page up to the line holding the JSON context object and
 * takes metadata.stream_chromecast_url from it. The second fetch reads that URL as a playlist. The
 * line after the first #EXT-X-STREAM-INF is joined onto the directory of the URL that was actually
 * served.
 */
package app.icons;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.Properties;

public class DailymotionResolver implements MetaReader
{
	private static final String TAG = "DailymotionResolver";
	
	private String videoId = null;
	
	@Override
	public Object call() throws Exception
	{
		return resolve();
	}
	
	public DailymotionResolver(String videoId)
	{
		this.videoId = videoId;
	}
	
	public Metadata resolve() throws Exception
	{
		String url = "https://www.dailymotion.com/video/ZZXXYY".replace("ZZXXYY", videoId);
		
		Properties http = new Properties();
		
		http.put("User-Agent", "Mozilla/5.0 (Linux; Android)");
		
		HttpFetcher2 req = new HttpFetcher2(url, http, null);
		
		InputStream is = null;
		
		try
		{
			is = req.fetch();
			if (is == null)
				return null;
			
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			String keyword = "{\"context\":{";
			String line = StringUtil.readLineContaining(br, keyword);
			if (line == null)
				throw new Exception("Failed 1");
			// Keeps everything from the first '{' up to, but not including, the line's last
			// character, so one trailing character after the object is dropped before parsing.
			String json = line.substring(line.indexOf('{'), line.length() - 1);
			JsonNode root = JsonParser.parse(new StringReader(json));
			JsonObject metadata = ((JsonObject)root).getObject("metadata");
			
			String videoUrl = metadata.getString("stream_chromecast_url");
			
			req = new HttpFetcher2(videoUrl, http, null);
			
			// The page stream is closed before is is reassigned, because the finally block only
			// closes whichever stream is holds last.
			is.close();
			is = req.fetch();
			if (is == null)
				throw new Exception("E1");
			
			String actualUrl = req.getRedirectUrl();
			
			// Relative playlist entries must resolve against the URL that was actually served, so
			// a redirect target takes priority over the chromecast URL.
			String urlForRes = actualUrl != null ? actualUrl : videoUrl;
			
			isr = new InputStreamReader(is);
			br = new BufferedReader(isr);
			keyword = "#EXT-X-STREAM-INF";
			if (StringUtil.readLineContaining(br, keyword) == null) // skip to first stream
				throw new Exception("E2");
			String restOfUrl = br.readLine(); // get 2nd line
			
			int query = urlForRes.indexOf('?');
			String path = query == -1 ? urlForRes : urlForRes.substring(0, query);
			String videoUrl2 = path.substring(0, path.lastIndexOf('/')) + "/" + restOfUrl;
			
			String[] urls = new String[1];
			urls[0] = videoUrl2;
			
			StreamResolution sres = new StreamResolution(urls, -1);
			
			return sres;
		}
		finally
		{
			try
			{
				is.close();
			}
			catch(Exception e) {}
		}
	}

}
