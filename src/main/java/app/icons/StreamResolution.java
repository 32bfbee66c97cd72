/*
 * The result of resolving a station: URLs to try in order, an expiry and optional headers,
 * returned by readers as their Metadata.
 */
package app.icons;

import java.util.Properties;

/**
 * The playable URL(s) of a station, in the order to try them.
 */
public class StreamResolution implements Metadata
{
	public String[] urls = null;
	/**
	 * Expiry in milliseconds since the epoch; -1 means it does not expire.
	 */
	public long validUntil = -1;
	/**
	 * Request headers to send with the stream, or null.
	 */
	public Properties headers = null;
	
	public StreamResolution(String[] urls, long validUntil)
	{
		this.urls = urls;
		// E.g. TwKissReader passes -1, so its single URL never expires.
		this.validUntil = validUntil;
	}
	
	public void setHeaders(Properties headers)
	{
		this.headers = headers;
	}
}
