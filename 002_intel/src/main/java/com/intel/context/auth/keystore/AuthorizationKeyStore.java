package com.intel.context.auth.keystore;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.HashMap;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Holds the AES key used to encrypt stored tokens, kept in memory by alias. The key comes from a
 * keystore file in the app's files directory, which is created on first use.
 */
public final class AuthorizationKeyStore {

	// Singleton
	private static AuthorizationKeyStore instance;
	private final static String TAG = "AuthorizationKeyStore";

	// Key for storage
	private final String keyAlgorithm = "AES";
	private HashMap<String, SecretKey> keys = new HashMap<String, SecretKey>();
	final static String ALIAS = "ENCRYPTION_KEY";
	private final static char[] KEY_PASSWORD = "KEYSTORE_PASSWORD_PLACEHOLDER".toCharArray();
	private final static String FILE_NAME = "auth_keystore";

	/**
	 * Returns the shared instance of the Authorization Key Store
	 * 
	 * @param c
	 *            : Context
	 * @return AuthorizationKeyStore
	 */
	public static AuthorizationKeyStore getInstance(Context c) {
		// Only the first Context decides the file location; the argument is ignored on later
		// calls.
		if (instance == null) {
			instance = new AuthorizationKeyStore(c);
		}
		return instance;
	}

	/**
	 * Singleton constructor, stores all the required keys
	 * 
	 * @param c
	 */
	private AuthorizationKeyStore(Context c) {
		String keyStoreLocation = c.getFilesDir().getAbsolutePath()
				+ File.separator + FILE_NAME;
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {

			SecretKey key;
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			File f = new File(keyStoreLocation);

			// Check if file exists, if it doesnt create keystore
			// Otherwise just load keystore
			if (!f.exists()) {
				// Loading with a null stream makes an empty keystore, which is needed before any
				// entry can be set.
				keyStore.load(null, null);

				// Open file and create encryption keys
				fos = c.openFileOutput(FILE_NAME, Context.MODE_APPEND);

				// Create encryption key
				KeyGenerator keyGen = KeyGenerator.getInstance(keyAlgorithm);
				// 128 bits gives a 16-byte key from getEncoded.
				keyGen.init(128);
				key = keyGen.generateKey();

				// Store key into keyStore, and store keyStore into file
				keyStore.setKeyEntry(ALIAS, key, KEY_PASSWORD, null);
				// The entry and the file use the same password; the load branch reads the key back
				// with it.
				keyStore.store(fos, KEY_PASSWORD);
			} else {
				// Load key store from file
				fis = c.openFileInput(FILE_NAME);
				keyStore.load(fis, KEY_PASSWORD);
				// The cast holds because this class only ever stores a SecretKey under ALIAS.
				key = (SecretKey) keyStore.getKey(ALIAS, KEY_PASSWORD);
			}

			// Store keys in hash so key is accessible from anywhere
			keys.put(ALIAS, key);
		} catch (NoSuchAlgorithmException e) {
			// On any failure the key never reaches the map, so getKey returns null for this
			// instance's lifetime.
			Log.e(TAG, "Error creating / obtaining key: " + e.getMessage());
		} catch (CertificateException e) {
			Log.e(TAG, "Error creating / obtaining key: " + e.getMessage());
		} catch (IOException e) {
			Log.e(TAG, "Error creating / obtaining key: " + e.getMessage());
		} catch (KeyStoreException e) {
			Log.e(TAG, "Error creating / obtaining key: " + e.getMessage());
		} catch (UnrecoverableKeyException e) {
			Log.e(TAG, "Error creating / obtaining key: " + e.getMessage());
		} finally {
			// Close the key store files
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					Log.e(TAG, "Failed to close output file.");
				}
				// Remove an incomplete keystore file so the next start creates it again
				if (!keys.containsKey(ALIAS)) {
					c.deleteFile(FILE_NAME);
				}
			}

			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					Log.e(TAG, "Failed to close input file.");
				}
			}
		}
	}

	/**
	 * Gets the secret key associated with the alias passed in
	 * 
	 * @param alias
	 * @return the key as a byte array (byte representation of SecretKey)
	 */
	public byte[] getKey(String alias) {
		byte[] key = null;

		// An unknown alias gives null, not an exception.
		SecretKey sk = keys.get(alias);
		if (sk != null) {
			key = sk.getEncoded();
		} else {
			Log.e(TAG, "Error: the requested key does not exist.");
		}

		return key;
	}
}
