package com.intel.context.provider.cxx.cdf;

/**
 * Loads a native library, so the loading can be substituted.
 */
public interface ISystem {
    void load(String nativeLibraryPath);
}
