package app.icons;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class RtmStreamResolver implements MetaReader
{
	private String channel = null;
	private HttpFetcher2 connection = null;
	
	@Override
	public Object call() throws Exception
	{
		return resolve();
	}
	
	public RtmStreamResolver(String channel)
	{
		this.channel = channel;
	}
	
	public Metadata resolve() throws Exception
	{
		String mediaUrl = null;
		
		String url = "http://cdn.stream.my/player/streamer.php?channel=" + channel + "&quality=low";
		
		Properties headers = new Properties();
		
		headers.put("Referer", "http://myklik.rtm.gov.my");
		
		connection = new HttpFetcher2(url, headers);
		InputStream is = connection.fetch();
		
		if (is == null)
			return null;
		
		InputStreamReader isr = new InputStreamReader(is);
		BufferedReader br = new BufferedReader(isr);
		
		try
		{
			String line;
			
			while ( (line = br.readLine()) != null)
			{
				if (!(line.contains("http://") || line.contains("https://")))
					continue;
				
				if (line.contains("source") && line.contains("src"))
				{
					int i = line.indexOf("=");
					// Requires more than ten characters after the first '=' before the line is
					// considered.
					if ((i == -1) || (i + 10 >= line.length()))
						continue;
					
					// Whitespace runs are collapsed so that "<source   src" still matches "source
					// src".
					String tagText = collapseWhitespace(line.substring(0, i));
					if (!tagText.contains("source src"))
						continue;
					
					int i2 = line.indexOf('\"', i + 2);
					if (i2 == -1)
						continue;
					
					mediaUrl = line.substring(i + 2, i2);
					
					break;
				}
				else if (line.contains("hls:"))
				{
					// Takes the text between the first and last single quotes on the line; the
					// quotes must be at least ten characters apart.
					int i = line.indexOf('\'');
					int i2 = line.lastIndexOf('\'');
					if ((i == -1) || (i2 == -1) || (i2 - i < 10))
						continue;
					
					mediaUrl = line.substring(i + 1, i2);
					
					break;
				}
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
	
	/**
	 * Trims the string, then keeps only the first whitespace character of each run; for example,
	 * "a \t b" becomes "a b".
	 */
	private String collapseWhitespace(String s)
	{
		char last = 'z';
		
		s = s.trim();
		
		StringBuffer sb = new StringBuffer();
		
		int i = 0;
		while (i < s.length())
		{
			char ch = s.charAt(i);
			if (Character.isWhitespace(ch))
			{
				if (!Character.isWhitespace(last))
					sb.append(ch);
			}
			else
				sb.append(ch);
			
			i++;
			last = ch;
		}
		
		return sb.toString();
	}

}
