/*
 * Resolves an ASX playlist into its stream URLs: it fetches the playlist, scans its text with a
 * regex for ref tags and returns their hrefs as a StreamResolution. call simply runs resolve, so
 * the reader can be submitted as a task.
 */
package app.icons;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AsxReader implements MetaReader
{
	/**
	 * The quoted href of a <ref> tag. Names match case-insensitively, since ASX files are often not
	 * well-formed XML.
	 */
	private static final Pattern REF = Pattern.compile("<ref\\s[^>]*?href\\s*=\\s*([\"'])(.*?)\\1", Pattern.CASE_INSENSITIVE);
	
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
	 * The streams are the href values of the playlist's <ref> tags, in order.
	 */
	public Metadata resolve() throws Exception
	{
		HttpFetcher2 req = new HttpFetcher2(request.getUrl());
		
		InputStream is = req.fetch();
		
		// A fetch that yields no stream returns null rather than throwing, while a playlist
		// without refs throws.
		if (is == null)
			return null;
		
		List<String> urlList = new ArrayList<String>();
		
		// The bytes are turned into text with the platform's default charset.
		Matcher m = REF.matcher(new String(HtmlUtil.readBytes(is)));
		while (m.find())
		{
			// Trims spaces and unescapes &amp; so query strings in hrefs come out right; a
			// repeated href is skipped, keeping first-seen order.
			String href = m.group(2).trim().replace("&amp;", "&");
			if (!urlList.contains(href))
				urlList.add(href);
		}
		
		if (urlList.size() == 0)
			throw new Exception("Failed");
		
		String[] urls = urlList.toArray(new String[0]);
		
		StreamResolution sres = new StreamResolution(urls, -1);
		
		return sres;
	}
}
