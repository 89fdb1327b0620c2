/*
 * Loads the JNI libraries the aware stack needs and initializes the native layer once per process.
 * init finds the asset folder for the device ABI and copies every lib* asset into the app files
 * directory with a .so suffix. It loads the service client library, then loads the other libraries
 * either from those copies or from the platform, depending on runMode. It then copies the
 * GestureModel asset tree and measures the screen diagonal. Finally it calls AwareNative2.init
 * with a large-screen flag and, in mode 0, the files directory. Any failure returns false and
 * leaves loaded unset, so a later call retries.
 */
package com.intel.aware.csp.datalooper.v2;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.intel.aware.csp.jni.AwareNative2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class NativeLoader {
	/**
	 * Set only after AwareNative2.init returns 0; init is synchronized, so reads and writes happen
	 * under the class lock.
	 */
	private static boolean loaded = false;
	private static String TAG = "NativeLoader";
	private static final String [] serviceLibs = {
		"libawareserviceclientjni",
	};
	/**
	 * Loaded in array order, after serviceLibs.
	 */
	private static final String [] nativeLibs = {
		"libawarenativehelperjni",
		"libdtwgesturejni",
		"libawarenative",
	};
	
	private static String findAbiDir(Context context) {
		AssetManager assetManager = context.getAssets();
		try {
			{
				// The primary ABI folder is checked first, then the secondary one, and a folder
				// counts only if it lists at least one entry.
				String assetPath = "libs" + File.separator + Build.CPU_ABI;
				if (hasAssets(assetManager, assetPath)) {
					return assetPath;
				}
			}
			{
				String assetPath = "libs" + File.separator + Build.CPU_ABI2;
				if (hasAssets(assetManager, assetPath)) {
					return assetPath;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static void copyAsset(AssetManager assetManager, String assetPath, String destPath) throws Exception {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = assetManager.open(assetPath);
			out = new FileOutputStream(destPath);
			
			in = new BufferedInputStream(in);
			out = new BufferedOutputStream(out);
			
			// Copies in 1024-byte chunks until read returns -1.
			byte[] buf = new byte[1024];
	    	int len = in.read(buf);
	    	while (len != -1) {
	    		out.write(buf, 0, len);
	        	len = in.read(buf);
	    	}
	    	// Both streams are set to null after a clean close, so finally does not close them
	    	// twice. On failure, finally closes whatever is still open.
	    	in.close();
	    	in = null;
	    	out.close();
	    	out = null;
    	} catch (Exception e) {
    		throw new Exception(e);
    	} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private static boolean extractLibs(Context context, String assetLibDir) {
		AssetManager assetManager = context.getAssets();
		try {
			String[] assetLibs = assetManager.list(assetLibDir);
			String filesDir = context.getFilesDir().getAbsolutePath();

			for (String assetLib : assetLibs) {
				// Only lib-prefixed names are copied, and ".so" is appended. For example,
				// libs/x86/libawarenative becomes files/libawarenative.so.
				if (!assetLib.startsWith("lib")) {
					continue;
				}
				copyAsset(assetManager, assetLibDir + File.separator + assetLib, filesDir + File.separator + assetLib + ".so");
			}
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	private static boolean loadFromFiles(Context context, String[] nativeLibs) {
		try {
			String filesDir = context.getFilesDir().getAbsolutePath();
			for (String nativeLib : nativeLibs) {
				Log.i(TAG, "Loading " + filesDir + File.separator + nativeLib + ".so");
				// These paths match the names extractLibs wrote, so this mode works only after
				// extraction.
				System.load(filesDir + File.separator + nativeLib + ".so");
			}
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	private static boolean loadFromLibraryPath(Context context, String[] libList) {
		try {
			String filesDir = context.getFilesDir().getAbsolutePath();
			for (String libName : libList) {
				String fullPath = null;
				// Each java.library.path entry is searched for name.so and the first hit is
				// loaded; if none is found, the extracted copy in the files directory is loaded.
				for (String dirPath : System.getProperty("java.library.path").split(File.pathSeparator)) {
					File searchPath = new File(dirPath, libName + ".so");
					if (searchPath.exists()) {
						fullPath = searchPath.getPath();
						break;
					}
				}
				if (fullPath == null) {
					Log.i(TAG, libName + " not exists");
					Log.i(TAG, "Loading " + filesDir + File.separator + libName + ".so");
					System.load(filesDir + File.separator + libName + ".so");
				} else {
					Log.i(TAG, libName + " exists as " + fullPath);
					Log.i(TAG, "Loading " + fullPath);
					System.load(fullPath);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	private static boolean loadFromPlatform(String[] nativeLibs) {
		try {
			for (String nativeLib : nativeLibs) {
				Log.i(TAG, "Loading " + nativeLib + ".so from platform");
				// substring(3) strips "lib" because System.loadLibrary adds it back; for example,
				// "libawarenative" becomes "awarenative".
				System.loadLibrary(nativeLib.substring(3));
			}
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	private static boolean hasAssets(AssetManager assetManager, String assetPath) {
        try {
            String[] assets = assetManager.list(assetPath);
            // True only when the path lists at least one entry; a null or empty listing gives
            // false.
            return (assets != null) && (assets.length != 0);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return false;
    }
	
	private static void copyAssetDir(AssetManager assetManager, String assetPath, String dstDir) throws Exception {
    	try {
			String[] assets = assetManager.list(assetPath);
			// A path with entries is treated as a directory and copied entry by entry; an empty
			// listing is treated as a file and copied to dstDir.
			if (assets.length > 0) {
                (new File(dstDir)).mkdirs();
                for (String asset: assets) {
                	copyAssetDir(assetManager, assetPath + File.separator + asset, dstDir + File.separator + asset);
                }
            } else {
            	copyAsset(assetManager, assetPath, dstDir);
            }
		} catch (Exception e) {
	    	throw new Exception(e);
		}
	}
	
	/**
	 * runMode 0 loads the extracted copies and passes filesDir to native init, and runMode 1 loads
	 * from the platform and passes null. Any other value returns false after extraction and the
	 * service library load.
	 */
	public static synchronized boolean init(Context context, int runMode) {
		if (true == loaded) {
			return true;
		}
		AssetManager assetManager = context.getAssets();
		try {
			String assetLibDir = findAbiDir(context);
			if (null == assetLibDir) {
				return false;
			}
			if (!extractLibs(context, assetLibDir)) {
				return false;
			}
			// The service client library is loaded the same way in both modes, and always before
			// nativeLibs.
			if (!loadFromLibraryPath(context, serviceLibs)) {
				return false;
			}
			if (0 == runMode) {
				if (!loadFromFiles(context, nativeLibs)) {
					return false;
				}
			} else if (1 == runMode) {
				if (!loadFromPlatform(nativeLibs)) {
					return false;
				}
			} else {
				return false;
			}
			String filesDir = context.getFilesDir().getAbsolutePath();
			String filesDir2 = (0 == runMode) ? filesDir : null;
			
			// deploy GestureModel
			String gestureModel = "GestureModel";
			// Copied on every successful init pass, overwriting files already in the files
			// directory.
			copyAssetDir(assetManager, gestureModel, filesDir + File.separator + gestureModel);
			
			// check screen size
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);
			// Dividing by the density gives inches. For example, 1600x2560 at 320 dpi gives 5 and
			// 8, so the diagonal is sqrt(89), about 9.43, which counts as a large screen.
			double widthInches = (double) metrics.widthPixels / metrics.densityDpi;
			double heightInches = (double) metrics.heightPixels / metrics.densityDpi;
			double diagonalInches = Math.sqrt(widthInches * widthInches + heightInches * heightInches);
			boolean inputLargeScreen = diagonalInches >= 9.0f;
			
			// init native library
			int res = AwareNative2.init((inputLargeScreen) ? 1 : 0, filesDir2);
	        if (0 != res) {
	            return false;
	        }
	        loaded = true;
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
