/*
 * Fetches the same player page as RtmFileResolver but finds the stream URL in two steps. It reads
 * to the first line containing "settings", then to the next line containing "file", and takes the
 * text between the first double quote and the next "\",". A null fetch returns null, and no match
 * throws.
 */
package app.icons;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class RtmPlayerResolver implements MetaReader
{
	private String channelId = null;
	private HttpFetcher2 connection = null;
	
	@Override
	public Object call() throws Exception
	{
		return resolve();
	}
	
	public RtmPlayerResolver(String channelId)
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
		
		String keyword = "settings";
		String keyword2 = "file";
		
		try
		{
			String line = StringUtil.readLineContaining(br, keyword);

			if (line != null)
			{
				// The search resumes after the "settings" line, so any "file" line that comes
				// before it is ignored.
				line = StringUtil.readLineContaining(br, keyword2);
				
				mediaUrl = StringUtil.between(line, "\"", "\",");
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
