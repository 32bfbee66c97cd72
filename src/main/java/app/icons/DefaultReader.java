/*
 * Returns the request's URL unchanged as a one-entry StreamResolution, with no network access;
 * call simply runs resolve.
 */
package app.icons;

/**
 * The station's own URL is the stream.
 */
public class DefaultReader implements MetaReader
{
	private ResolverRequest request = null;
	
	@Override
	public Object call() throws Exception
	{
		return resolve();
	}
	
	public DefaultReader(ResolverRequest req)
	{
		request = req;
	}
	
	public Metadata resolve() throws Exception
	{
		String[] urls = new String[1];
		urls[0] = request.getUrl();
		
		StreamResolution sres = new StreamResolution(urls, -1);
		
		return sres;
	}
}
