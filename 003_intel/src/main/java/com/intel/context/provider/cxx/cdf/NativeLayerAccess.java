/*
 * Loads three native libraries from the app's private files directory and declares the static JNI
 * entry points. Those entry points activate and deactivate a native context source and push items
 * and subscription states to a native observer. init must run before any native method is called,
 * because until the library that holds them is loaded a call fails with UnsatisfiedLinkError.
 */
package com.intel.context.provider.cxx.cdf;

import android.content.Context;

import com.intel.context.service.CFExceptionContainer;
import com.intel.context.service.CFSubscriptionState;
import com.intel.context.service.DataSetIdent;
import com.intel.context.service.ISourcePublisher;
import com.intel.context.service.Item;
import com.intel.context.service.SubscriptionTuplet;

import java.io.File;

public class NativeLayerAccess {
    private NativeLayerAccess() {
    }

    /**
     * Method to force system to load the different libraries from the
     * application's files directory.
     *
     * @param pContext a reference to the application context.
     */
    public static void init(Context pContext) {
        File fDir = pContext.getFilesDir();
        String nativeLibraryPath = fDir.getAbsolutePath();
        // System.load needs an absolute path, so each library name is joined to the files
        // directory with the platform separator, and the libraries are loaded in this fixed order.
        System.load(nativeLibraryPath + File.separator + "libcu.so");
        System.load(nativeLibraryPath + File.separator + "libcfcommon.so");
        System.load(nativeLibraryPath + File.separator + "libnativewrapper.so");
    }

    public static final native DataSetIdent activateContext(String provider_path, SubscriptionTuplet tuplet, ISourcePublisher native_interface, CFExceptionContainer exception_container);
    public static final native boolean deactivateContext(DataSetIdent identifier, CFExceptionContainer exception_container);
    public static final native void itemReceived(int uid, Item item);
    public static final native void subscriptionStatus(int uid, DataSetIdent identifier, CFSubscriptionState status);
}
