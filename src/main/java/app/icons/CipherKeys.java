/*
 * Turns a fixed 24-byte table into a triple-DES SecretKey for the configuration decoder.
 */
package app.icons;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * The key of the encrypted ads configuration (triple DES, see StringDecoder.wrap).
 */
public class CipherKeys {
	static final String ALGORITHM = "DESede";

	private static final byte[] KEY = {
		0x7d, 0x01, 0x6a, 0x38, 0x48, 0x31, 0x46, 0x6c,
		0x5A, 0x55, 0x08, 0x69, 0x70, 0x5D, 0x3B, 0x11,
		0x69, 0x4C, 0x30, 0x23, 0x61, 0x5E, 0x4f, 0x09
	};

	public static SecretKey keys() throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException {
		// A new key is built on each call; DESedeKeySpec needs at least 24 bytes and throws
		// InvalidKeyException otherwise.
		return SecretKeyFactory.getInstance(ALGORITHM).generateSecret(new DESedeKeySpec(KEY));
	}
}
