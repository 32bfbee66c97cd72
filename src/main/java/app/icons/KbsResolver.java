/*
 * Maps a source string to a stream URL by its five-character prefix: "kweb_" scrapes a web player
 * page, while "kapi_" and "iapi_" each read a JSON API. The text after the prefix replaces XXYYZZ
 * in the chosen template. The single URL found is wrapped in a StreamResolution. An unknown prefix
 * or a null URL raises an exception.
 */
package app.icons;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class KbsResolver implements MetaReader
{
	private String source = null;
	
	@Override
	public Object call() throws Exception
	{
		return resolve();
	}
	
	public KbsResolver(String channelId)
	{
		source = channelId;
	}

	public Metadata resolve() throws Exception
	{
		
		String uri = null;
		
		// Every accepted prefix is five characters long, which is why each helper strips it with
		// source.substring(5).
		if (source.startsWith("kweb_"))
			uri = resolveKweb(source);
		else if (source.startsWith("kapi_"))
			uri = resolveKapi(source);
		else if (source.startsWith("iapi_"))
			uri = resolveIapi(source);
		else
			throw new Exception("M1");
		
		if (uri == null)
			throw new Exception("not found");
		
		String[] urls = new String[1];
		urls[0] = uri;
		
		StreamResolution sres = new StreamResolution(urls, -1);
		
		return sres;
	}
	
	private String resolveIapi(String source) throws Exception
	{
		String template = "http://world.kbs.co.kr/ipod/radio/getAudioPlaylist.php?onair=true&ch_id=XXYYZZ&lang=e&os=android&version=1.0.3&utc=+08:00";
		String url = template.replace("XXYYZZ", source.substring(5));
		String playUrl = null;
		
		HttpFetcher2 req = new HttpFetcher2(url, HeaderProvider.forApi());
		
		InputStream is = req.fetch();
		
		if (is == null)
			throw new Exception("IA1");
		
		InputStreamReader isr = new InputStreamReader(is);
		BufferedReader br = new BufferedReader(isr);
		
		// Parses from isr directly; br is only closed.
		JsonNode ipodPlaylist;
		try
		{
			ipodPlaylist = JsonParser.parse(isr);
		}
		finally
		{
			// Closing the BufferedReader also closes isr and the fetched stream beneath it.
			br.close();
		}
		
		// The cast assumes the top-level JSON value is an object; any other shape throws
		// ClassCastException.
		JsonObject item = (JsonObject)ipodPlaylist;
		playUrl = item.getString("playurl");
		
		return playUrl;
	}
	
	private String resolveKapi(String source) throws Exception
	{
		String template = "http://kongapi.kbs.co.kr/api/kp_cms/live_stream?device_type=android_pad&welcome=1_1980_3_7_0_2&beta=0&is_bora=N&channel_code=XXYYZZ";
		String url = template.replace("XXYYZZ", source.substring(5));
		String playUrl = null;
		
		HttpFetcher2 req = new HttpFetcher2(url, HeaderProvider.forApi());
		
		InputStream is = req.fetch();
		
		if (is == null)
			throw new Exception("KA1");
		
		InputStreamReader isr = new InputStreamReader(is);
		BufferedReader br = new BufferedReader(isr);
		
		JsonNode kapiPlaylist;
		try
		{
			kapiPlaylist = JsonParser.parse(isr);
		}
		finally
		{
			br.close();
		}
		
		// The cast assumes a top-level JSON object; this API's stream URL is read from the
		// real_service_url key.
		JsonObject item = (JsonObject)kapiPlaylist;
		
		playUrl = item.getString("real_service_url");
		
		return playUrl;
	}
	
	private String resolveKweb(String source) throws Exception
	{
		String template = "http://www.kbs.co.kr/player/player_playlist.php?ch=XXYYZZ";
		String url = template.replace("XXYYZZ", source.substring(5));
		String playUrl = null;
		
		HttpFetcher2 req = new HttpFetcher2(url, HeaderProvider.forWeb());
		
		InputStream is = req.fetch();
		
		if (is == null)
			throw new Exception("KW1");
		
		InputStreamReader isr = new InputStreamReader(is);
		BufferedReader br = new BufferedReader(isr);
		// Reading is forward only. The movieListVstream search below resumes where this one
		// stopped, so the host line must come before the path line in the page.
		String line = StringUtil.readLineContaining(br, "movieListHost");
				
		if (line == null)
			throw new Exception("KW2");
		
		int i1 = line.indexOf("\"");
		int i2 = line.indexOf("\"", i1 + 1);
		
		// A line with fewer than two double quotes leaves i2 at -1, so this check also covers the
		// case of no quotes at all.
		if ((i1 == -1) || (i2 == -1))
			throw new Exception("KW3");
		
		String host = line.substring(i1 + 1, i2);
		
		line = StringUtil.readLineContaining(br, "movieListVstream");
		
		if (line == null)
			throw new Exception("KW4");
		
		i1 = line.indexOf("\"");
		i2 = line.indexOf("\"", i1 +1);
		
		if ((i1 == -1) || (i2 == -1))
			throw new Exception("KW5");
		
		String uri = line.substring(i1 + 1, i2);
		
		// Host and path are joined with no separator, so any slash between them must already be
		// present in one of the page values.
		playUrl = host + uri;
				
		return playUrl;
	}

}
