/*
 * Puts the radio id into an API URL, parses the JSON reply, and returns the string at urls/0/url
 * as the single stream URL. A null fetch returns null, and a null value throws.
 */
package app.icons;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class RakuResolver implements MetaReader
{
	private String radioId = null;
	private HttpFetcher2 stream = null;
	
	@Override
	public Object call() throws Exception
	{
		return resolve();
	}
	
	public RakuResolver(String radioId)
	{
		this.radioId = radioId;
	}
	
	public Metadata resolve() throws Exception
	{
		String mediaUrl = null;
		
		String template = "https://www.raku.my/api/radio/XXYYZZ/details?cat=ms-MY&lang=en";
		String url = template.replace("XXYYZZ", radioId);
		
		HttpFetcher2 req = new HttpFetcher2(url);
		
		InputStream is = req.fetch();
		if (is == null)
			return null;
		
		InputStreamReader isr = new InputStreamReader(is);
		BufferedReader br = new BufferedReader(isr);
		
		JsonNode root;
		try
		{
			root = JsonParser.parse(br);
		}
		finally
		{
			br.close();
		}
		// The root is cast to JsonObject, so a reply whose top-level value is not an object throws
		// ClassCastException.
		mediaUrl = JsonParser.getStringAtPath((JsonObject)root, new String[] {"urls", "0", "url"});
		if (mediaUrl == null)
			throw new Exception("Got null");
		
		String[] urls = new String[1];
		urls[0] = mediaUrl;
		
		StreamResolution sres = new StreamResolution(urls, -1);
		
		return sres;
	}
}
