package com.intel.common;

import com.intel.context.Sensing;

/**
 * Keeps the Sensing instance that was created last, for code that sets items without one.
 */
public final class ContextRegistrar {
    private static Sensing sensing;

    private ContextRegistrar() {
    }

    public static synchronized void register(Sensing instance) {
        sensing = instance;
    }

    public static synchronized Sensing getSensing() {
        return sensing;
    }
}
