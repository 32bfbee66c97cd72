/*
 * Converts between channel ids and tokens with Android's Base64.
 */
package app.icons;

import android.util.Base64;

/**
 * The channel API's token scheme: a token is the Base64 form of its text's UTF-8 bytes.
 * encodeId gives the token that names a channel id, decodeToken gives back the text of a token.
 */
public class TokenDecoder
{
	public String encodeId(int id) throws Exception
	{
		// E.g. id 12 becomes the UTF-8 bytes of "12", encoded without line breaks.
		return Base64.encodeToString(Integer.toString(id).getBytes("UTF-8"), Base64.NO_WRAP);
	}
	
	/**
	 * A token that is not Base64 throws IllegalArgumentException.
	 */
	public String decodeToken(String token) throws Exception
	{
		// DEFAULT accepts tokens with or without line breaks, so the output of encodeId decodes
		// back to the id's digits.
		return new String(Base64.decode(token, Base64.DEFAULT), "UTF-8");
	}
}
