/*
 * Holds, for one context type, the native library names behind it and the identifier used to find
 * that type again. ProviderRegistry fills these entries and searches them by identifier.
 */
package com.intel.context.provider;

import com.intel.context.Type;

import java.util.List;

public class ContextSourceInfo {
    private Type mState;
    private List<String> mLibraryName;
    private String mIdentifier;

    public ContextSourceInfo(Type state, List<String> libraryName, String identifier) {
        super();
        this.mState = state;
        this.mLibraryName = libraryName;
        this.mIdentifier = identifier;
    }

    public final Type getState() {
        return mState;
    }

    public final List<String> getLibraryName() {
        return mLibraryName;
    }
    
    public final String getIdentifier() {
        return mIdentifier;
    }    

}
