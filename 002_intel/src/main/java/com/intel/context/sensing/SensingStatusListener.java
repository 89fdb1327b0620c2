package com.intel.context.sensing;

import com.intel.context.error.ContextError;

/**
 * Listens to the status of the Context Sensing Daemon.
 */
public interface SensingStatusListener {
    public void onEvent(SensingEvent event);

    public void onFail(ContextError error);
}
