/*
 * Callback that receives the name of each detected track.
 */
package com.intel.context.provider;

public interface TrackingListenerInterface {
        public void onTrackDetected(String trackName);
}
