package com.intel.context.auth.keystore;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts strings with the key stored under AuthorizationKeyStore.ALIAS. Ciphertext
 * is carried as Base64 text.
 */
public final class AesCipher {

	// Singleton
	private static AesCipher instance;
	private static AuthorizationKeyStore keyStore;

	/**
	 * Gets the instance of AesCipher, creating it on first use
	 * 
	 * @param c
	 *            : Context
	 * @return
	 */
	public static AesCipher getInstance(Context c) {
		if (instance == null) {
			instance = new AesCipher(c);
		}
		return instance;
	}

	/**
	 * Constructor, obtains the key store holding the encryption key
	 * 
	 * @param c
	 */
	private AesCipher(Context c) {
		// keyStore is static but set here, so only the first getInstance call assigns it.
		keyStore = AuthorizationKeyStore.getInstance(c);
	}

	/**
	 * Encrypts a given string using AES
	 * 
	 * @param rawText
	 * @return Base64 String representing the Ciphertext, or null on failure
	 */
	public String encrypt(String rawText) {
		byte[] ciphertext = null;

		try {
			byte[] raw = keyStore.getKey(AuthorizationKeyStore.ALIAS);
			byte[] clear = rawText.getBytes("UTF-8");

			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
			// Plain "AES" takes the provider's default mode and padding, so decrypt must ask for
			// the same transformation.
			Cipher cipher = Cipher.getInstance("AES");

			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			ciphertext = cipher.doFinal(clear);
		} catch (Exception e) {
			Log.e("Crypto", "Error encrypting", e);
			return null;
		}

		return Base64.encodeToString(ciphertext, Base64.DEFAULT);
	}

	/**
	 * Decrypt encrypted string using AES
	 * 
	 * @param encryptedText
	 *            (Base64 String)
	 * @return String representation (UTF-8) of the decrypted text
	 */
	public String decrypt(String encryptedText) {
		String clearText = null;
		try {
			byte[] raw = keyStore.getKey(AuthorizationKeyStore.ALIAS);
			// The Base64 flags must match those used in encrypt.
			byte[] encrypted = Base64.decode(encryptedText, Base64.DEFAULT);

			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");

			Cipher cipher = Cipher.getInstance("AES");

			// Initialize decryption cipher
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			byte[] clear = cipher.doFinal(encrypted);

			clearText = new String(clear, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e("Crypto", "Error Decrypting");
		} catch (Exception e) {
			Log.e("Crypto", "Error Decrypting");
		}
		// Null on any failure, such as a missing key, wrong key or corrupt input.
		return clearText;
	}

}
