/*
 * Loads a native library from a full file path through System.load.
 */
package com.intel.context.provider.library;

public class LibraryLoader {

    public void load(String path) {
        System.load(path);
    }
}
