/*
 * Two separate helpers: decode passes a string through a charset and back, and wrap returns a
 * stream that decrypts its input with the given key, using the transformation in TRANSFORMATION.
 */
package app.icons;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class StringDecoder {
	/** The configuration file is the whole text encrypted in one piece, PKCS#5 padded. */
	static final String TRANSFORMATION = CipherKeys.ALGORITHM + "/ECB/PKCS5Padding";

	/**
	 * Reads the text in the named charset and gives it back; it hides and reveals nothing.
	 */
	public static String decode(String encoding, String s) throws UnsupportedEncodingException {
		// Characters the charset cannot encode are replaced during getBytes, so the result may
		// differ from s; an unknown charset name throws.
		return new String(s.getBytes(encoding), encoding);
	}

	/**
	 * A stream of the decrypted content of in.
	 */
	public static InputStream wrap(SecretKey keys, InputStream in) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		// ECB mode takes no IV, so init needs only the key; a key unfit for the algorithm throws
		// InvalidKeyException.
		cipher.init(Cipher.DECRYPT_MODE, keys);
		// Decryption happens as the returned stream is read, and closing that stream also closes
		// in.
		return new CipherInputStream(in, cipher);
	}
}
