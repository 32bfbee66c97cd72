/*
 * Turns the input into a PLS URL and delegates to PlsResolver. A URL ending in .pls is used as is.
 * Any other URL gives a callsign from its mount= query parameter. A non-URL input is treated as
 * the callsign and inserted into the provisioning template.
 */
package app.icons;

import java.net.URL;

public class StreamTheWorldResolver implements MetaReader
{
	private String input = null;
	private MetaReader<Metadata> delegate = null;
	
	@Override
	public Object call() throws Exception
	{
		return resolve();
	}

	public StreamTheWorldResolver(String input)
	{
		this.input = input;
	}
	
	public Metadata resolve() throws Exception
	{
		String keyword = input.toLowerCase();
		String callsign = null;
		String plsUrl = null;
		
		// The checks run on a lower-cased copy, while the original input is passed on, so its case
		// is kept.
		if (keyword.startsWith("http://") || keyword.startsWith("https://"))
		{
			if (keyword.endsWith(".pls"))
				plsUrl = input;
			else {
				// obtain the callsign from the uri

				URL url = new URL(input);
				String query = url.getQuery();
				
				// Example: a query of "mount=ABC&x=1" gives the callsign ABC.
				callsign = StringUtil.between(query, "mount=", "&");
			}
		}
		else
			callsign = input;
		
		if (plsUrl == null)
		{
			if (callsign == null)
				throw new Exception("Failed to find callsign");
			
			keyword = "http://provisioning.streamtheworld.com/pls/ZZXXC_1.pls";
			plsUrl = keyword.replace("ZZXXC_1", callsign);
		}

		delegate = new PlsResolver(plsUrl);
		
		return delegate.call();
	}
	

}
