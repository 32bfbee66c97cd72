package app.icons;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class AsxReader implements MetaReader
{
	private ResolverRequest request = null;
	
	@Override
	public Object call() throws Exception
	{
		return resolve();
	}
	
	public AsxReader(ResolverRequest req)
	{
		request = req;
	}
	
	/**
	 * The streams are the href values of the playlist's <ref> tags, in order. Tag and attribute
	 * names match case-insensitively, since ASX files are often not well-formed XML.
	 */
	public Metadata resolve() throws Exception
	{
		HttpFetcher2 req = new HttpFetcher2(request.getUrl());
		
		InputStream is = req.fetch();
		
		if (is == null)
			return null;
		
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		StringBuffer sb = new StringBuffer();
		
		try
		{
			String line;
			while ((line = br.readLine()) != null)
				sb.append(line).append('\n');
		}
		finally
		{
			br.close();
		}
		
		String text = sb.toString();
		String lower = text.toLowerCase();
		List<String> urlList = new ArrayList<String>();
		
		int i = lower.indexOf("<ref");
		while (i != -1)
		{
			int end = lower.indexOf('>', i);
			if (end == -1)
				break;
			
			String href = attribute(text, lower, i, end, "href");
			if (href != null && !urlList.contains(href))
				urlList.add(href);
			
			i = lower.indexOf("<ref", end);
		}
		
		if (urlList.size() == 0)
			throw new Exception("Failed");
		
		String[] urls = (String[])urlList.toArray(new String[0]);
		
		StreamResolution sres = new StreamResolution(urls, -1);
		
		return sres;
	}
	
	/**
	 * The quoted value of the named attribute inside the tag text[from..to], or null.
	 */
	private String attribute(String text, String lower, int from, int to, String name)
	{
		int i = lower.indexOf(name, from);
		if (i == -1 || i > to)
			return null;
		
		i = lower.indexOf('=', i);
		if (i == -1 || i > to)
			return null;
		
		i++;
		while (i < to && Character.isWhitespace(text.charAt(i)))
			i++;
		
		char quote = text.charAt(i);
		if (quote != '"' && quote != '\'')
			return null;
		
		int i2 = text.indexOf(quote, i + 1);
		if (i2 == -1 || i2 > to)
			return null;
		
		return text.substring(i + 1, i2).trim().replace("&amp;", "&");
	}
}
