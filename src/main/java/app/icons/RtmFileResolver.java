/*
 * Fetches a player page for the channel id, sending a Referer header built from the same id. The
 * stream URL comes from the first line containing "file=" and is the text between file=" and ",. A
 * null fetch returns null, and a missing value throws.
 */
package app.icons;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class RtmFileResolver implements MetaReader
{
	private String channelId = null;
	private HttpFetcher2 connection = null;
	
	@Override
	public Object call() throws Exception
	{
		return resolve();
	}
	
	public RtmFileResolver(String channelId)
	{
		this.channelId = channelId;
	}
	
	public Metadata resolve() throws Exception
	{
		String mediaUrl = null;
		
		String template = "http://cdn-rtm-player.gluempsapp.com/102/";
		String url = template + channelId;
		
		Properties headers = new Properties();
		
		headers.put("Referer", "http://myklik.rtm.gov.my/radio/" + channelId);
		
		connection = new HttpFetcher2(url, headers);
		InputStream is = connection.fetch();
		
		if (is == null)
			return null;
		
		InputStreamReader isr = new InputStreamReader(is);
		BufferedReader br = new BufferedReader(isr);
		
		String keyword = "file=";
		
		try
		{
			// The first matching line is the only one examined; later "file=" lines are never
			// read.
			String line = StringUtil.readLineContaining(br, keyword);

			if (line != null)
			{
				mediaUrl = StringUtil.between(line, "file=\"", "\",");
			}
		}
		finally
		{
			try
			{
				is.close();
			}
			catch(Exception e) {}
		}
		
		if (mediaUrl == null)
			throw new Exception("Failed");
		
		String[] urls = new String[1];
		urls[0] = mediaUrl;
		
		StreamResolution sres = new StreamResolution(urls, -1);
		
		return sres;
	}

}
