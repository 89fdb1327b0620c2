/*
 * Extends the broadcast-driven registration with a helper that opens the bundled asset
 * myContextSource.so and creates a same-named file under a given directory.
 */
package com.intel.context.service.source;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class NativeContextListener extends GenericContextListener {

	void deployLibraries(Context context, String path) {
		AssetManager manager = context.getAssets();
		BufferedReader fileReader = null;
		InputStream fileIS = null;
		FileOutputStream out = null;
		
		try {
			fileIS = manager.open("myContextSource.so");
			fileReader  = new BufferedReader(new InputStreamReader(fileIS));
			
			// Creates or truncates the target file; an IOException from either open is logged and
			// whatever streams were already opened still get closed.
			out = new FileOutputStream(path+"/"+"myContextSource.so");
			
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(out);
			closeQuietly(fileReader);
			closeQuietly(fileIS);
		}
		
	}

	/**
	 * Ignores null so it can close partly opened streams, and logs rather than rethrows, so one
	 * failed close does not skip the rest.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
