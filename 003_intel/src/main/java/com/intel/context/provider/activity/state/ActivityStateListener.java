package com.intel.context.provider.activity.state;

/**
 * Simple internal iface that allows for the "tracker" component to be reused by
 * activity detector implementations.
 */
public interface ActivityStateListener {
    
    /**
     * Receives one activity name per detection, matched by string against the tracker's state
     * names.
     */
    public void onActivity(String activity);
    public void stop();

}
