/*
 * Implements ISystem by passing the given path straight to System.load.
 */
package com.intel.context.provider.cxx.cdf;

/**
 * Wrapper of system class.
 */
public class SystemWrapper implements ISystem {
    @Override
    public final void load(String nativeLibraryPath) {
        System.load(nativeLibraryPath);
    }
}
