/*
 * Fetches the request URL and returns the text found between the request's "begin" and "end"
 * property markers as a single-entry StreamResolution. A null stream from the fetch yields null.
 * If the fetch succeeds but no text is found between the markers, the method throws instead.
 */
package app.icons;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class BetweenTagsResolver implements MetaReader
{
	private static final String TAG = "BetweenTagsResolver";
	
	private ResolverRequest request = null;

	@Override
	public Object call() throws Exception
	{
		return resolve();
	}
	
	public BetweenTagsResolver(ResolverRequest req)
	{
		request = req;
	}
	
	public Metadata resolve() throws Exception
	{
		HttpFetcher2 req = new HttpFetcher2(request.getUrl());
		
		InputStream is = req.fetch();
		
		if (is == null)
			return null;
		
		InputStreamReader isr = new InputStreamReader(is);
		BufferedReader br = new BufferedReader(isr);
		
		try
		{
			Properties props = request.getProperties();
			
			String entry = StringUtil.readBetween(br, props.getProperty("begin"), props.getProperty("end"));
			
			if (entry != null)
			{
				String[] urls = new String[1];
				urls[0] = entry;
				
				StreamResolution sres = new StreamResolution(urls, -1);
				
				return sres;
			}
		}
		finally
		{
			// Closing the BufferedReader also closes the InputStreamReader and the fetched stream
			// beneath it.
			br.close();
		}
		
		// Reached only when readBetween returned null; the finally block has already closed the
		// reader by this point.
		throw new Exception("E");
	}

}
