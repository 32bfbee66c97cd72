package app.icons;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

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
		HttpFetcher2 req = new HttpFetcher2(request.getUrl(), HeaderProvider.forWeb());
		
		InputStream is = req.fetch();
		
		if (is == null)
			return null;
		
		InputStreamReader isr = new InputStreamReader(is);
		BufferedReader br = new BufferedReader(isr);
		
		try
		{
			String entry = StringUtil.readBetween(br, "\"hlsManifestUrl\":\"", "\"");
			
			if (entry != null)
			{
				// The value is a JSON string: undo the escapes a URL can carry.
				entry = entry.replace("\\/", "/").replace("\\u0026", "&");
				
				String[] urls = new String[1];
				urls[0] = entry;
				
				StreamResolution sres = new StreamResolution(urls, -1);
				
				return sres;
			}
		}
		finally
		{
			br.close();
		}
		
		throw new Exception("E");
	}
}
