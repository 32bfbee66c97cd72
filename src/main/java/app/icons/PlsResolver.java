/*
 * Reads a PLS playlist and collects the values of File1, File2 and so on in order, dropping
 * duplicates. Every collected value is returned in one StreamResolution, stamped with a time
 * thirty minutes ahead. An empty result throws.
 */
package app.icons;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class PlsResolver implements MetaReader
{
	private String url = null;
	private HttpFetcher2 connection = null;
	
	@Override
	public Object call() throws Exception
	{
		return resolve();
	}
	
	public PlsResolver(String url)
	{
		this.url = url;
	}
	
	public Metadata resolve() throws Exception
	{
		String mediaUrl = null;
		
		InputStream is = new HttpFetcher2(url).fetch();
		
		if (is == null)
			return null;
		
		InputStreamReader isr = new InputStreamReader(is);
		BufferedReader br = new BufferedReader(isr);
		
		int idx = 1;
		
		List<String> urlList = new ArrayList<String>();
		
		String line;
		try
		{
			while ((line = br.readLine()) != null)
			{
				line = line.trim();
				int len = line.length();

				if (len == 0)
					continue;
			
				int i = line.indexOf('=');
				// Only the next expected FileN key matches, compared case-insensitively. An
				// out-of-order line such as File3 before File2 is skipped, and an empty "File1="
				// leaves idx unchanged.
				String keyword = "File" + idx;
			
				if ((i != -1) && (line.substring(0, i).equalsIgnoreCase(keyword)))
				{
					if (i < len - 1)
					{
						mediaUrl = line.substring(i + 1).trim();
					
						// A duplicate value is not added again, but it still advances idx to the
						// next key.
						if (!urlList.contains(mediaUrl))
							urlList.add(mediaUrl);
					}
					else
						continue;
				
					idx++;
				}
			}
		}
		finally
		{
			br.close();
		}

		if (urlList.size() == 0)
			throw new Exception("Failed");
		
		String[] urls = urlList.toArray(new String[0]);
		
		// 1000 * 60 * 30 = 1,800,000 ms, which is added to the current time to give an absolute
		// time; the other resolvers pass -1 here.
		StreamResolution sres = new StreamResolution(urls, 1000 * 60 * 30 + System.currentTimeMillis());
		
		return sres;
	}

}
