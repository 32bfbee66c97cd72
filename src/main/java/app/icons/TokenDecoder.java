package app.icons;

/**
 * The channel API's token scheme: a token is the hexadecimal form of its text's UTF-8 bytes.
 * decodeId gives the token that names a channel id, decodeToken gives back the text of a token.
 */
public class TokenDecoder
{
	private static final String HEX = "0123456789abcdef";
	
	public String decodeId(int id) throws Exception
	{
		byte[] b = Integer.toString(id).getBytes("UTF-8");
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < b.length; i++)
		{
			sb.append(HEX.charAt((b[i] >> 4) & 0xf));
			sb.append(HEX.charAt(b[i] & 0xf));
		}
		return sb.toString();
	}
	
	/**
	 * Throws "Invalid token" for an odd length or a character that is not a hex digit.
	 */
	public String decodeToken(String token) throws Exception
	{
		if (token.length() % 2 != 0)
			throw new Exception("Invalid token");
		
		byte[] b = new byte[token.length() / 2];
		for (int i = 0; i < b.length; i++)
		{
			int hi = Character.digit(token.charAt(2 * i), 16);
			int lo = Character.digit(token.charAt(2 * i + 1), 16);
			if (hi == -1 || lo == -1)
				throw new Exception("Invalid token");
			b[i] = (byte)((hi << 4) | lo);
		}
		return new String(b, "UTF-8");
	}
}
