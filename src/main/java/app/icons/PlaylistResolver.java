/*
 * Picks one entry from a line-based playlist. The request URL has the form "<index>*<playlist
 * url>". The playlist is fetched; blank lines and '#' lines are skipped, and relative entries are
 * resolved against the playlist's directory. The chosen entry is returned with the request's
 * properties set as its headers.
 */
package app.icons;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class PlaylistResolver implements MetaReader
{
	private ResolverRequest request = null;
	private String playlistUrl = null;
	
	@Override
	public Object call() throws Exception
	{
		return resolve();
	}

	public PlaylistResolver(ResolverRequest req)
	{
		request = req;
		playlistUrl = request.getUrl();
	}
	
	public Metadata resolve() throws Exception
	{
		int at = playlistUrl.indexOf('*');
		if (at == -1)
			throw new Exception("E1");
		int playIndex = Integer.parseInt(playlistUrl.substring(0, at));
		String url = playlistUrl.substring(at + 1);

		// get baseUrl from actual URL
		String baseUrl = url.substring(0, url.lastIndexOf("/"));
		
		HttpFetcher2 req = new HttpFetcher2(url, null);
		
		List<String> urls = new ArrayList<String>();
		InputStream is = null;
		
		try
		{
			is = req.fetch();
			if (is == null)
				return null;
			
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			String line;
			while ((line = br.readLine()) != null)
			{
				line = line.trim();
				
				if (line.length() == 0 || line.charAt(0) == '#')
					continue;
				
				if (!(line.startsWith("http:") || line.startsWith("https:")))
					line = baseUrl + "/" + line;
				
				urls.add(line);
			}
		}
		finally
		{
			StreamUtils.closeQuietly(is);
			req.close();
		}
		
		if (urls.size() > 0)
		{
			// Negative indexes count from the end, so with 3 entries, -1 becomes 2. An index that
			// is still out of range falls back to 0; both 5 and -4 select the first entry.
			if (playIndex < 0)
				playIndex += urls.size();

			if ((playIndex < 0) || (playIndex >= urls.size()))
				playIndex = 0;

			String[] entries = new String[1];
			entries[0] = urls.get(playIndex);
			
			StreamResolution sres = new StreamResolution(entries, -1);
			Properties props = request.getProperties();
			sres.setHeaders(props);
			return sres;
		}
		
		// A playlist with no usable entries returns null rather than throwing.
		return null;
	}

}
