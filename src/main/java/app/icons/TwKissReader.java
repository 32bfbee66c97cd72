/*
 * Resolves an area's live stream from a web player page: resolve fetches the page, scans its lines
 * for the first quoted HLS playlist URL, and returns it as a one-URL StreamResolution that never
 * expires. call() simply runs resolve().
 */
package app.icons;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TwKissReader implements MetaReader
{
	private String area = null;
	
	@Override
	public Object call() throws Exception
	{
		return resolve();
	}
	
	public TwKissReader(String area)
	{
		this.area = area;
	}
	
	/**
	 * Reads the web player page of the area, on the site the song list comes from, and takes the
	 * quoted HLS URL (".m3u8") on the first line that names one.
	 */
	public Metadata resolve() throws Exception
	{
		// area is appended as it is, without URL encoding.
		String url = "https://www.kiss.com.tw/player.php?area=" + area;
		
		HttpFetcher2 req = new HttpFetcher2(url, HeaderProvider.forWeb());
		
		InputStream is = req.fetch();
		
		// A null stream from the fetcher gives null rather than an exception.
		if (is == null)
			return null;
		
		// The page is decoded in the platform's default charset.
		InputStreamReader isr = new InputStreamReader(is);
		BufferedReader br = new BufferedReader(isr);
		
		String mediaUrl = null;
		
		try
		{
			String line = StringUtil.readLineContaining(br, ".m3u8");
			
			if (line != null)
			{
				// The quote before ".m3u8" opens the URL and the same quote after it closes it.
				int p = line.indexOf(".m3u8");
				// Whichever quote, double or single, is nearest before p is taken; e.g. in
				// src='/a.m3u8' the single quote is taken.
				int i1 = Math.max(line.lastIndexOf('"', p), line.lastIndexOf('\'', p));
				// The closing search starts at p, so the same quote character after the extension
				// ends the URL; with no such quote, nothing is taken.
				int i2 = (i1 == -1) ? -1 : line.indexOf(line.charAt(i1), p);
				
				if (i2 != -1)
					mediaUrl = line.substring(i1 + 1, i2);
			}
		}
		finally
		{
			// Closing the BufferedReader also closes the fetched stream.
			br.close();
		}
		
		// No line with ".m3u8", or such a line without a quoted URL, ends in this exception.
		if (mediaUrl == null)
			throw new Exception("Failed");
		
		String[] urls = new String[1];
		urls[0] = mediaUrl;
		
		StreamResolution sres = new StreamResolution(urls, -1);
		
		return sres;
	}
}
