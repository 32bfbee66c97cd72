/*
 * Fetches a configured URL, optionally with headers and a request body, then skips to a keyword
 * and parses the rest of the response as JSON. Each fldPaths entry maps a name to a JSON path. The
 * values found fill the {name} placeholders in the request URL template, which is returned as the
 * single stream URL.
 */
package app.icons;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/*
 * url
 * httpHdr
 * keyword
 * fldPaths - field paths... key:json path
 */
public class PageScrapeResolver implements MetaReader
{
	private static final String TAG = "PageScrapeResolver";


	private ResolverRequest request = null;
	
	@Override
	public Object call() throws IOException
	{
		return resolve();
	}
	
	public PageScrapeResolver(ResolverRequest req)
	{
		request = req;
	}
	
	public Metadata resolve() throws IOException
	{
		Properties props = request.getProperties();
		String url = props.getProperty("url");
		
		Properties http = (Properties)props.get("httpHdr");
		String httpData = props.getProperty("httpData");

		TraceLog.debug(TAG, "url=" + url + " data=" + httpData);
		
		HttpFetcher2 req = new HttpFetcher2(url, http, httpData);
		
		InputStream is = req.fetch();
		
		// The fetcher is closed here because the try/finally that closes it on the other paths has
		// not been entered yet.
		if (is == null)
		{
			req.close();
			return null;
		}
		
		InputStreamReader isr = new InputStreamReader(is);
		BufferedReader br = new BufferedReader(isr);
		
		String keyword = props.getProperty("keyword");
		
		try
		{
			// The return value of skipToKeyword is ignored, so parsing starts wherever the reader
			// stopped.
			if (keyword != null)
				StringUtil.skipToKeyword(br, keyword);

			JsonNode root = JsonParser.parse(br);
			
			Properties flds = (Properties)props.get("fldPaths");

			Properties newProps = new Properties();
			
			for (Object key : flds.keySet())
			{
				String path = flds.getProperty(key.toString());
				
				Object value = JsonParser.getPath(root, path);
				
				// getPath throws when the path leads nowhere, so no null reaches Properties.
				newProps.put(key, value);
			}
			
			// The template comes from request.getUrl(); the fetched "url" property is only the
			// source of the field values.
			url = fillTemplate(request.getUrl(), newProps);
			
			TraceLog.debug(TAG, url);
			
			String[] urls = new String[1];
			urls[0] = url;
			
			StreamResolution sres = new StreamResolution(urls, -1);
			
			return sres;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			try
			{
				br.close();
				req.close();
			}
			catch(Exception e) {}
		}
	}
	
	private String fillTemplate(String url, Properties props)
	{
		int i = 0;
		
		StringBuffer sb = new StringBuffer();
		
		while (i < url.length())
		{
			char ch = url.charAt(i);

			if (ch == '{')
			{
				StringBuffer key = new StringBuffer();
				
				i++;
				ch = url.charAt(i);
				while (ch != '}')
				{
					key.append(ch);
					
					i++;
					ch = url.charAt(i);
				}
				
				sb.append(props.getProperty(key.toString()));
			}
			else
				sb.append(ch);
			
			// After a placeholder, i points at the closing '}', so this step moves past it.
			i++;
		}
		
		return sb.toString();
	}

}
