/*
 * Base for builders that turn sensor options into an Android Bundle; subclasses serialize their
 * own settings to a JSON string and pass it through processOption, which appends the shared
 * sensor-hub continuity flag and processing unit set through the chained setters.
 */
package com.intel.context.option;

import android.os.Bundle;

import org.json.JSONObject;

/**
 * Abstract class for component to build Bundle.
 *
 */
public abstract class OptionBuilder {
    protected ContinuousFlag mCont;
    protected ProcessingUnit mProcUnit;

    /**
     * Constructor.
     */
    public OptionBuilder() {
        mCont = ContinuousFlag.PAUSE_ON_SLEEP;
        mProcUnit = ProcessingUnit.DEFAULT;
    }

    /**
     * Parses the subclass JSON, adds shCont (0 for PAUSE_ON_SLEEP, 1 for NOPAUSE_ON_SLEEP) and
     * procUnit ("default" or "host"), and returns the re-serialized text; for example "{}" with
     * the constructor defaults gains shCont 0 and procUnit "default".
     */
    protected String processOption(String option) {
        try {
            JSONObject json = new JSONObject(option);
            int shCont = 0;
            switch (mCont) {
                case PAUSE_ON_SLEEP:
                    shCont = 0;
                    break;
                case NOPAUSE_ON_SLEEP:
                    shCont = 1;
                    break;
                default:
                    break;
            }
            json.put("shCont", shCont);
            switch (mProcUnit) {
                case DEFAULT:
                    json.put("procUnit", "default");
                    break;
                case HOST:
                    json.put("procUnit", "host");
                    break;
            }
            return json.toString();
        } catch (Exception e) {
            // Any failure, including unparsable input, yields null, which subclasses then store
            // unchanged as the bundle's option string.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Abstract method to convert option to bundle.
     * @return bundle comprises option
     */
    public abstract Bundle toBundle();

    /**
     * Set SensorHubContinuousFlag.
     * @param flag SensorHubContinuousFlag
     * @return this
     */
    public OptionBuilder setSensorHubContinuousFlag(ContinuousFlag flag) {
        this.mCont = flag;
        return this;
    }

    /**
     * Set ProcessingUnit.
     * @param procUnit ProcessingUnit
     * @return this
     */
    public OptionBuilder setProcessingUnit(ProcessingUnit procUnit) {
        this.mProcUnit = procUnit;
        return this;
    }
}
