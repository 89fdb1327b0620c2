/*
 * Maps a data looper name to a creator that builds either a version 2 looper or a legacy one. A
 * single shared instance is made lazily by the synchronized get(). Its constructor fills a
 * name-keyed table once; create() looks the name up and passes the version flag to the creator it
 * finds. Unknown names, and names with no legacy looper when the flag is false, yield null.
 */
package com.intel.aware.csp.datalooper;

import android.util.Log;

import java.util.HashMap;

public class CSDKDataLooperFactory {

    /**
     * Each entry chooses the looper kind from the flag passed to create().
     */
    interface ICreater {
      IDataLooper create(boolean isAwareV2);
    }

    private static String tag = "CSDKDataLooperFactory";

    /**
     * Synchronized so that concurrent first calls build only one factory.
     */
    public static synchronized CSDKDataLooperFactory get() {
        if (instance == null) {
            instance = new CSDKDataLooperFactory();
        }
        return instance;
    }

    private static CSDKDataLooperFactory instance = null;

    /**
     * Lookup is by exact, case-sensitive name; a name with no entry, including null, returns null
     * without calling any creator.
     */
    public IDataLooper create(String dlName, boolean isAwareV2) {

        if (!creators.containsKey(dlName)) {
            return null;
        }
        ICreater creater = creators.get(dlName);
        return creater.create(isAwareV2);
    }

    /**
     * Source of every legacy looper; creators read it only when create() runs, after construction.
     */
    private DataLooperFactory factory = DataLooperFactory.DEFAULT;
    /**
     * Written only by the constructor; create() only reads it.
     */
    private HashMap<String, ICreater> creators = new HashMap<String, ICreater>();

    // Add new Data Looper here
    private CSDKDataLooperFactory() {
        // In version 2 mode each entry passes its own key string to createLooper, so the key and
        // that string must match.
        creators.put("Activity", new ICreater() {
            @Override
            public IDataLooper create(boolean isAwareV2) {
                if (isAwareV2)
                    return  com.intel.aware.csp.datalooper.v2.DataLooper.createLooper("Activity");
                else
                    return factory.createActivityDataLooper();
            }
        });

        creators.put("DevicePosition", new ICreater() {
            @Override
            public IDataLooper create(boolean isAwareV2) {
                if (isAwareV2)
                    return  com.intel.aware.csp.datalooper.v2.DataLooper.createLooper("DevicePosition");
                else
                    return factory.createDevicePositionDataLooper();
            }
        });

        creators.put("EarTouch", new ICreater() {
            @Override
            public IDataLooper create(boolean isAwareV2) {
                if (isAwareV2)
                    return  com.intel.aware.csp.datalooper.v2.DataLooper.createLooper("EarTouch");
                else
                     return factory.createEarTouchDataLooper();
            }
        });

        creators.put("Flick", new ICreater() {
            @Override
            public IDataLooper create(boolean isAwareV2) {
                if (isAwareV2)
                    return  com.intel.aware.csp.datalooper.v2.DataLooper.createLooper("Flick");
                else
                    return factory.createFlickDataLooper();
            }
        });

        creators.put("Glyph", new ICreater() {
            @Override
            public IDataLooper create(boolean isAwareV2) {
                if(isAwareV2)
                    return  com.intel.aware.csp.datalooper.v2.DataLooper.createLooper("Glyph");
                else
                    return factory.createGlyphDataLooper();
            }
        });

        creators.put("InstantActivity", new ICreater() {
            @Override
            public IDataLooper create(boolean isAwareV2) {
                if(isAwareV2)
                    return  com.intel.aware.csp.datalooper.v2.DataLooper.createLooper("InstantActivity");
                else
                    return factory.createInstantActivityDataLooper();
            }
        });

        creators.put("Lift", new ICreater() {
            @Override
            public IDataLooper create(boolean isAwareV2) {
                if(isAwareV2)
                    return  com.intel.aware.csp.datalooper.v2.DataLooper.createLooper("Lift");
                else
                    return factory.createLiftDataLooper();
            }
        });

        creators.put("Shaking", new ICreater() {
            @Override
            public IDataLooper create(boolean isAwareV2) {
                if(isAwareV2)
                    return  com.intel.aware.csp.datalooper.v2.DataLooper.createLooper("Shaking");
                else
                    return factory.createShakingDataLooper();
            }
        });

        creators.put("PanZoomTilt", new ICreater() {
            @Override
            public IDataLooper create(boolean isAwareV2) {
                if(isAwareV2)
                    return  com.intel.aware.csp.datalooper.v2.DataLooper.createLooper("PanZoomTilt");
                else
                    return factory.createPanZoomTiltDataLooper();
            }
        });

        creators.put("Tapping", new ICreater() {
            @Override
            public IDataLooper create(boolean isAwareV2) {
                if(isAwareV2)
                    return com.intel.aware.csp.datalooper.v2.DataLooper.createLooper("Tapping");
                else
                    return factory.createTappingDataLooper();
            }
        });

        creators.put("TerminalContext", new ICreater() {
            @Override
            public IDataLooper create(boolean isAwareV2) {
                if(isAwareV2)
                    return com.intel.aware.csp.datalooper.v2.DataLooper.createLooper("TerminalContext");
                else
                    return factory.createTerminalContextDataLooper();
            }
        });

        creators.put("UserDefinedGesture", new ICreater() {
            @Override
            public IDataLooper create(boolean isAwareV2) {
                if(isAwareV2)
                    return com.intel.aware.csp.datalooper.v2.DataLooper.createLooper("UserDefinedGesture");
                else
                    return factory.createUDGDataLooper();
            }
        });

        // Legacy StepCounter and StepDetector both get a pedometer looper from the same factory
        // method.
        creators.put("StepCounter", new ICreater() {
            @Override
            public IDataLooper create(boolean isAwareV2) {
                if(isAwareV2)
                    return com.intel.aware.csp.datalooper.v2.DataLooper.createLooper("StepCounter");
                else
                    return factory.createPedometerDataLooper();
            }
        });

        // Same legacy looper as StepCounter; only version 2 tells the two apart by name.
        creators.put("StepDetector", new ICreater() {
            @Override
            public IDataLooper create(boolean isAwareV2) {
                if(isAwareV2)
                    return com.intel.aware.csp.datalooper.v2.DataLooper.createLooper("StepDetector");
                else
                    return factory.createPedometerDataLooper();
            }
        });

        creators.put("AudioClassification", new ICreater() {
            @Override
            public IDataLooper create(boolean isAwareV2) {
                if(isAwareV2)
                    return com.intel.aware.csp.datalooper.v2.DataLooper.createLooper("AudioClassification");
                else
                    return factory.createAudioDataLooper();
            }
        });

        // Has no legacy looper, so only the version 2 flag yields an object.
        creators.put("EnergyExpenditure", new ICreater() {
            @Override
            public IDataLooper create(boolean isAwareV2) {
                if(isAwareV2)
                    return com.intel.aware.csp.datalooper.v2.DataLooper.createLooper("EnergyExpenditure");
                else
                    Log.e(tag, "not supported datalooper");
                    // Reached only when the flag is false; the else covers just the log call.
                    return null;
            }
        });

        // Has no legacy looper; without the version 2 flag the error is logged and null returned.
        creators.put("PedestrianDeadReckoning", new ICreater() {
            @Override
            public IDataLooper create(boolean isAwareV2) {
                if(isAwareV2)
                    return com.intel.aware.csp.datalooper.v2.DataLooper.createLooper("PedestrianDeadReckoning");
                else
                    Log.e(tag, "not supported datalooper");
                    return null;
            }
        });
    }
}
