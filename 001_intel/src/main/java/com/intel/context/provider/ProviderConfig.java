package com.intel.context.provider;

import com.intel.context.item.ContextType;

import java.util.List;

/**
 * Class for defining paths.
 */
public final class ProviderConfig {

    /**
     * Paths list
     */
    private List<String> paths;
    
    public ProviderConfig(ContextType contextType, List<String> paths, String aux) {
        // The list is stored as passed, so later changes by the caller show through getPaths.
        this.paths = paths;
    }

    public final List<String> getPaths() {
        return paths;
    }

}
