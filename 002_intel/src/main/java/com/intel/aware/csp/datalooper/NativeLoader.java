/*
 * Loads the app's JNI libraries by copying them from the package assets into the app's private
 * files directory and passing each copy to System.load. loadNativeModules is the entry point, and
 * once it succeeds, later calls return true at once. It handles the patch list first, where a
 * library already on java.library.path is loaded in place of the bundled copy. It then always
 * extracts and loads the main list. Both lists use the asset folder named after the device's
 * primary ABI, falling back to the secondary ABI. Any failure is printed and reported as false
 * rather than thrown.
 */
package com.intel.aware.csp.datalooper;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NativeLoader {
    private static String TAG = "NativeLoader";

    /**
     * Static and set only after both lists load, so a failed attempt leaves it false and the next
     * call tries again.
     */
    private static boolean sNativeModulesLoaded = false;

    /**
     * Names of asset files without an extension; ".so" is added only to the copied file in the
     * files directory.
     */
    private static final String[] LIB_FILES = new String[]{
            "libawarenativehelperjni",
            "libdtwgesturejni"
    };

    private static final String[] PATCH_LIB_FILES = new String[]{
            "libawareserviceclientjni"
    };

    /**
     * Estimates the diagonal from whole inches per axis, because width and height are divided by
     * densityDpi with integer division. For example, 1600x2560 pixels at 320 dpi gives 5 and 8
     * inches, sqrt(89) is about 9.43, and the result is true.
     */
    private static boolean isTablet(Context ctx) {
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        int densityDpi = metrics.densityDpi;
        int widthInches = widthPixels / densityDpi;
        int heightInches = heightPixels / densityDpi;
        double diagonalInches = Math.sqrt(widthInches * widthInches + heightInches * heightInches);
        if (diagonalInches >= 9) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each library is extracted and loaded in array order, so a failure partway through leaves the
     * earlier ones loaded while the method returns false.
     */
    private static boolean copyLibraryFromAsset(Context ctx, String[] libraries) {
        AssetManager am = ctx.getAssets();

        try {

            // An ABI folder counts only if it lists at least one entry, for example
            // "libs/arm64-v8a"; if both ABI folders are missing or empty, nothing is copied.
            String libdir = "libs" + File.separator + Build.CPU_ABI;
            if (!checkAssetDir(am, libdir)) {
                libdir = "libs" + File.separator + Build.CPU_ABI2;
                if (!checkAssetDir(am, libdir)) {
                    return false;
                }
            }

            String target = ctx.getFilesDir().getAbsolutePath();

            for (String lib : libraries) {
                // copyFileFromAssets opens its destination with a FileOutputStream, so an existing
                // copy from a previous run is overwritten before it is loaded.
                copyFileFromAssets(am, libdir + File.separator + lib, target + File.separator + lib + ".so");
                System.load(target + File.separator + lib + ".so");
            }
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Splits java.library.path on the platform path separator and returns the first directory that
     * holds name plus ".so", or null if no directory does.
     */
    private static String findSystemLibPath(String libraryName) {
        String pathList = System.getProperty("java.library.path");
        for (String path : pathList.split(File.pathSeparator)) {
            File f = new File(path, libraryName + ".so");
            if (f.exists()) {
                return f.getPath();
            }
        }
        return null;
    }

    private static boolean copyPatchLibraryFromAsset(Context ctx, String[] libraries) {
        AssetManager am = ctx.getAssets();

        try {

            String libdir = "libs" + File.separator + Build.CPU_ABI;
            if (!checkAssetDir(am, libdir)) {
                libdir = "libs" + File.separator + Build.CPU_ABI2;
                if (!checkAssetDir(am, libdir)) {
                    return false;
                }
            }

            String target = ctx.getFilesDir().getAbsolutePath();

            for (String lib : libraries) {
                // A library found on the system path takes priority, and the asset copy is used
                // only when none is found there.
                String sysPath = findSystemLibPath(lib);
                if (sysPath != null) {
                    System.load(sysPath);
                } else {
                    copyFileFromAssets(am, libdir + File.separator + lib, target + File.separator + lib + ".so");
                    System.load(target + File.separator + lib + ".so");
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * synchronized, so concurrent first calls do not copy and load the same files at once.
     */
    public synchronized static boolean loadNativeModules(Context ctx) {

        if (sNativeModulesLoaded) {
            return true;
        }

        try {
            // The patch libraries are handled before LIB_FILES, and if they fail, the main list is
            // not attempted.
            if (!copyPatchLibraryFromAsset(ctx, PATCH_LIB_FILES)) {
                return false;
            }

            if (!copyLibraryFromAsset(ctx, LIB_FILES)) {
                return false;
            }

            sNativeModulesLoaded = true;
            return true;
        } catch (Throwable ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * am.list throws IOException when the path cannot be read, and both that case and an empty
     * listing return false.
     */
    private static boolean checkAssetDir(AssetManager am, String dir) {
        try {
            String[] names = am.list(dir);
            if (names != null && names.length != 0) {
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies the asset in 1024-byte chunks through buffered streams and wraps any failure in a new
     * Exception.
     */
    private static void copyFileFromAssets(AssetManager am, String src, String dst) throws Exception {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = am.open(src);
            out = new FileOutputStream(dst);
            in = new BufferedInputStream(in);
            out = new BufferedOutputStream(out);

            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            // Each stream is closed explicitly and then set to null, so the finally block below
            // only closes streams left open by an exception.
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
}
