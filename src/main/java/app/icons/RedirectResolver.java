/*
 * Fetches the "url" property, optionally skips to a keyword, extracts one value, and puts it in
 * place of XXYYZZ in the request URL template. With no begin, the next line is read; with begin
 * alone, the text after it; with begin and end, the text between them. If redirectTask is set, the
 * result goes to a reader from MetaReaderFactory; otherwise it is returned as the single stream
 * URL.
 */
package app.icons;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class RedirectResolver implements MetaReader
{
	private static final String TAG = "RedirectResolver";
	
	private ResolverRequest request = null;
	
	@Override
	public Object call() throws Exception
	{
		return resolve();
	}
	
	public RedirectResolver(ResolverRequest req)
	{
		request = req;
	}
	
	public Metadata resolve() throws Exception
	{
		Properties props = request.getProperties();
		
		Properties http = (Properties)props.get("httpHdr");
		
		String url = props.getProperty("url");
		String httpData = props.getProperty("httpData");
		
		HttpFetcher2 req = new HttpFetcher2(url, http, httpData);
		
		InputStream is = req.fetch();
		
		if (is == null)
			return null;
		
		InputStreamReader isr = new InputStreamReader(is);
		BufferedReader br = new BufferedReader(isr);
		
		try
		{
			String keyword = request.getProperties().getProperty("keyword");
			boolean success = true;
			
			if (keyword != null)
				success = StringUtil.skipToKeyword(br, keyword);
			
			if (success)
			{
				String begin = props.getProperty("begin");
				String end = props.getProperty("end");
				
				String entry = null;
				
				if (begin == null)
					entry = br.readLine();
				else if (end != null)
					entry = StringUtil.readBetween(br, begin, end);
				else
					entry = StringUtil.readAfter(br, begin);

				
				if (entry != null)
				{
					String template = request.getUrl();
					
					url = template.replace("XXYYZZ", entry);
					
					String redTask = props.getProperty("redirectTask");
					
					if (redTask != null)
					{
						String redirectPrefix = props.getProperty("redirectPrefix");
						Properties newProps = new Properties();
						if (redirectPrefix != null)
						{
							// Example: with prefix "yt.", "yt.quality=hd" is passed on as
							// "quality=hd". Keys without the prefix are dropped, and with no
							// prefix the new set stays empty.
							for (String key : props.stringPropertyNames())
							{
								if (key.startsWith(redirectPrefix))
									newProps.setProperty(key.substring(redirectPrefix.length()), props.getProperty(key));
							}
						}
						
						return callRedirectTask(redTask, url, newProps);
					}
					else
					{
						String[] urls = new String[1];
						urls[0] = url;
						
						StreamResolution sres = new StreamResolution(urls, -1);
						
						return sres;
					}
				}

			}			
		}
		finally
		{
			br.close();
		}
		
		// Reached when the keyword was missing or nothing was extracted; the reader is already
		// closed.
		throw new Exception("E");
	}
	
	private Metadata callRedirectTask(String task, String url, Properties props) throws Exception
	{
		TraceLog.debug(TAG, "callRedirectTask url=" + url);
		
		// "yt" is the only task accepted.
		if (!task.equals("yt"))
			throw new Exception("Invalid task id");
		
		RedirectRequest req = new RedirectRequest();
		req.url = url;
		req.properties = props;
		req.task = "yt";
		
		MetaReader<Metadata> reader = MetaReaderFactory.createReader(req);
		
		// The second reader runs on this thread, and its result is returned unchanged.
		return reader.call();
	}
}
