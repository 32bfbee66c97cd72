/*
 * Finds a video page's live stream. It asks BetweenTagsResolver for the text between two markers
 * in the page and unescapes the result; call() lets the lookup run as a task.
 */
package app.icons;

import java.util.Properties;

public class YoutubeReader implements MetaReader
{
	private ResolverRequest request = null;
	
	@Override
	public Object call() throws Exception
	{
		return resolve();
	}
	
	public YoutubeReader(ResolverRequest req)
	{
		request = req;
	}
	
	/**
	 * The stream is the HLS manifest the video page names in its player data, as
	 * "hlsManifestUrl":"...". Only live videos carry one; without it the reader throws "E".
	 */
	public Metadata resolve() throws Exception
	{
		RedirectRequest req = new RedirectRequest();
		req.url = request.getUrl();
		req.properties = new Properties();
		// The markers enclose the JSON string value, which ends at its closing quote.
		req.properties.put("begin", "\"hlsManifestUrl\":\"");
		req.properties.put("end", "\"");
		
		StreamResolution sres = (StreamResolution)new BetweenTagsResolver(req).resolve();
		
		// The value is a JSON string: undo the escapes a URL can carry.
		if (sres != null)
			sres.urls[0] = sres.urls[0].replace("\\/", "/").replace("\\u0026", "&");
		
		return sres;
	}
}
