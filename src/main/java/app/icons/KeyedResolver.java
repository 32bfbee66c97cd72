/*
 * Turns a numeric channel id into a stream URL; the id is given either bare or as everything after
 * "?id=" in a URL. The id is encoded into a token and sent as a request header to an endpoint
 * built from the decoded strings table. The reply's "_c3" field is decoded back into the stream
 * URL. The table is decoded on the first construction and guarded by a static flag.
 */
package app.icons;

import java.io.InputStream;
import java.util.Properties;

/*
Argument forms:

<url or id>      - https stream URLs are downgraded to http
*tls*<url or id> - https is preserved
 */

public class KeyedResolver implements MetaReader
{
	private static final String TAG = "KeyedResolver";
	
	private String url = null;
	private boolean preserveTls = false;
	private HttpFetcher2 connection = null;
	private TokenDecoder decoder = new TokenDecoder();
	
	/**
	 * Static, so the flag is shared by every instance; it is set after the first decode attempt
	 * even if that attempt threw.
	 */
	private static boolean decoded = false; // dont decode again
	private static String encoding = "utf-8";
	
	@Override
	public Object call() throws Exception
	{
		return resolve();
	}
	
	public KeyedResolver(String arg)
	{
		// Decoding overwrites the static array in place, so later instances see the decoded
		// values; a failure is only printed.
		if (!decoded)
		{
			try
			{
				for (int i = 0; i < strings.length; i++)
					strings[i] = StringDecoder.decode(encoding, strings[i]);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			decoded = true;
		}
				
		// Example: "*tls*123" sets preserveTls and leaves "123"; "*x*123" leaves "123" with
		// preserveTls false; a leading '*' with no second '*' stays in the argument.
		if (arg.startsWith("*"))
		{
			int end = arg.indexOf('*', 1);
			if (end != -1)
			{
				if (arg.substring(1, end).equals("tls"))
					preserveTls = true;
				
				arg = arg.substring(end + 1);
			}
		}

		TraceLog.debug(TAG, "preserveTls=" + preserveTls + " url=" + arg);

		url = arg;
	}
	
	public Metadata resolve() throws Exception
	{
		String id = null;
		
		if (url.startsWith("http"))
		{
			int i = url.indexOf("?id=");
			// Rejects any URL with fewer than two characters after "?id="; "h?id=42" passes,
			// "h?id=7" fails. Everything after the marker, including any further parameters,
			// becomes the id.
			if ((i == -1) || (i > url.length() - 2 - 4))
				throw new Exception("Invalid URL");
			
			id = url.substring(i + 4);
		}
		else
			id = url;
		
		try
		{
			String channel = strings[0] + id;
			Properties headers = new Properties();
			
			// A non-numeric id throws NumberFormatException here; the catch below prints it and
			// rethrows it.
			String token = decoder.encodeId(Integer.parseInt(id));
			headers.put(strings[3], token);
			headers.put(strings[1], strings[2]);
			
			// Kept in a field so the finally block can close it on every exit path.
			connection = new HttpFetcher2(channel, headers);
			InputStream is = connection.fetch();

			JsonObject reply = JsonParser.parseObject(is);

			String encodedUrl = reply.getString("_c3");
			
			token = decoder.decodeToken(encodedUrl);
			
			if ((!preserveTls) && token.startsWith("https"))
			{
				token = "http" + token.substring(5);
			}
			
			String[] urls = new String[1];
			urls[0] = token;
			
			StreamResolution sres = new StreamResolution(urls, -1);
			
			return sres;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			if (connection != null)
				connection.close();
		}
	}
	
	/**
	 * Each value is stored encoded and replaced by its decoded form in the constructor. Index 0 is
	 * the prefix that the id is appended to, index 3 names the token header, and indexes 1 and 2
	 * form a second header name and value.
	 */
	private static String[] strings =
		{
			"\uffdc\uffc0\uffc0\uffc4\uffc7\uff8e\uff9b\uff9b\uffdc\uffdd\uffd7\uffdc\uffd5\uffda\uffda\uffd1\uffd8\uff9a\uffdc\uffdd\uffda\uffd1\uffc0\uff9a\uffda\uffd1\uffc0\uff9b\uffc6\uffd5\uffd0\uffdd\uffdb\uff9b\uffd5\uffc4\uffd8\uffd5\uffcd\uff9a\uffd0\uffdb\uff8b\uffdd\uffd0\uff89",
			"\uffe6\uffd1\uffd2\uffd1\uffc6\uffd1\uffc6",
			"\uffdc\uffc0\uffc0\uffc4\uffc7\uff8e\uff9b\uff9b\uffdc\uffdd\uffd7\uffdc\uffd5\uffda\uffda\uffd1\uffd8\uff9a\uffdc\uffdd\uffda\uffd1\uffc0\uff9a\uffda\uffd1\uffc0\uff9b\uffc6\uffd5\uffd0\uffdd\uffdb\uff9b\uffdd\uffda\uffd0\uffd1\uffcc\uff9a\uffd0\uffdb",
			"\uffec\uffc1\uffdd\uffc0\uffd1\ufff5\uffc1\uffc0\uffdc"
		};
}
