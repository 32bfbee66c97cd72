/*
 * Hands out fresh header sets that copy a phone client's requests, one set for the JSON API and
 * one for web pages.
 */
package app.icons;

import java.util.Properties;

/**
 * Request headers that make a request look like the site's own client. Each call returns a new
 * object, since HttpFetcher2 adds to the one it is given.
 */
public class HeaderProvider
{
	/**
	 * Headers of the broadcaster's Android app calling its JSON API.
	 */
	public static Properties forApi()
	{
		Properties h = new Properties();
		h.put("User-Agent", "Dalvik/2.1.0 (Linux; U; Android 10)");
		h.put("Accept", "application/json");
		return h;
	}
	
	/**
	 * Headers of a mobile browser reading a web page.
	 */
	public static Properties forWeb()
	{
		Properties h = new Properties();
		h.put("User-Agent", "Mozilla/5.0 (Linux; Android 10) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Mobile Safari/537.36");
		h.put("Accept", "text/html,application/xhtml+xml,*/*");
		// Fixes the language, so pages are requested in English whatever the device's locale is.
		h.put("Accept-Language", "en");
		return h;
	}
}
