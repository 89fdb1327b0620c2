/*
 * Builds the activity-recognition option bundle: mode, report type and an activity filter are
 * collected through chained setters, and toBundle turns them into an InternalOption whose Gson
 * JSON, extended by processOption, goes under "option", with a calc-freq flag beside it. The
 * filter becomes a bit mask whose bit order depends on whether the chosen processing unit is
 * reported as supported.
 */
package com.intel.context.option.activity;

import android.os.Bundle;

import com.google.gson.Gson;
import com.intel.context.item.activityrecognition.ActivityName;
import com.intel.context.option.OptionBuilder;
import com.intel.context.provider.ProcessingUnitChecker;

import java.util.TreeSet;

public class ActivityOptionBuilder extends OptionBuilder {
    /* Members */
    private Mode mode;
    private ReportType rt;
    private TreeSet<ActivityName> activityFilter;
    private InternalOption internalOption;
    private Bundle bundle;
    /**
     * Static, so shared by every instance; each constructor call reassigns them with the same
     * contents, and toBundle reads them as the bit order for the class mask.
     */
    private static ActivityName[] altActivityOrder = null;
    private static ActivityName[] defaultActivityOrder = null;

    /* Constructors */
    public ActivityOptionBuilder() {
        super();

        /* Default Mode is FAST. Default ReportType is RAW */
        mode = Mode.FAST;
        rt = ReportType.RAW;

        /* Bit order of the activities in the class mask */
        altActivityOrder = new ActivityName[]{
                ActivityName.BIKING,
                ActivityName.WALKING,
                ActivityName.RUNNING,
                ActivityName.INCAR,
                ActivityName.INTRAIN,
                ActivityName.RANDOM,
                ActivityName.SEDENTARY,
        };
        defaultActivityOrder = new ActivityName[]{
                ActivityName.WALKING,
                ActivityName.RUNNING,
                ActivityName.BIKING,
                ActivityName.INCAR,
                ActivityName.SEDENTARY,
                ActivityName.UNKNOWN,
                ActivityName.RANDOM,
        };

        /* Default Filter: every activity except the first one */
        activityFilter = new TreeSet<ActivityName>();
        // Starts at 1 so the activity with ordinal 0 is left out of the default filter; the
        // TreeSet keeps activities in ordinal order and ignores duplicates.
        for (int i = 1; i < ActivityName.values().length; i++) {
            activityFilter.add(ActivityName.values()[i]);
        }
    }

    public ActivityOptionBuilder setMode(Mode mode) {
        this.mode = mode;
        return this;
    }

    public ActivityOptionBuilder setReportType(ReportType rt) {
        this.rt = rt;
        return this;
    }

    /**
     * Sets an activity recognition activity filter.
     *
     * @param values Included activities
     * @return This instance
     */
    public ActivityOptionBuilder setFilter(ActivityName[] values) {
        // Replaces rather than extends the filter; an empty array leaves it empty and produces a
        // class mask of 0.
        activityFilter.clear();
        for (ActivityName value : values) {
            activityFilter.add(value);
        }
        return this;
    }

    /**
     * Internal Option implementation.
     */
    static class InternalOption {
        public int mode;
        public int logN;
        public int logM;
        public int summary;
        public int classMask;
        /**
         * Gson serializes final instance fields, so every option JSON built here carries
         * sensitivity 1.
         */
        public final int sensitivity = 1;
    }

    @Override
    public Bundle toBundle() {
        internalOption = new InternalOption();
        bundle = new Bundle();

        /* Process Mode */
        switch (mode) {
            // The modes differ only in logN and logM: FAST 0/0, NORMAL 3/0, POWER_SAVING 5/1; mode
            // and summary stay 0 in every case.
            case FAST:
                internalOption.mode = 0;
                internalOption.logN = 0;
                internalOption.logM = 0;
                internalOption.summary = 0;
                break;
            case NORMAL:
                internalOption.mode = 0;
                internalOption.logN = 3;
                internalOption.logM = 0;
                internalOption.summary = 0;
                break;
            case POWER_SAVING:
                internalOption.mode = 0;
                internalOption.logN = 5;
                internalOption.logM = 1;
                internalOption.summary = 0;
                break;
        }

        /* Process activity filter */
        internalOption.classMask = 0;
        // When the lowercased processing unit name is supported, bit i marks
        // defaultActivityOrder[i]; a filter of WALKING and RUNNING gives bits 0 and 1, mask 3.
        if (ProcessingUnitChecker.isSupportedProcUnit(mProcUnit.toString().toLowerCase())) {
            for (int i = 0; i < defaultActivityOrder.length; i++) {
                if (activityFilter.contains(defaultActivityOrder[i]))
                    internalOption.classMask |= (1 << i);
            }
        } else {
            // Otherwise bits are shifted up by one, so bit 0 stays clear: WALKING and RUNNING sit
            // at indexes 1 and 2 of altActivityOrder and give bits 2 and 3, mask 12.
            for (int i = 0; i < altActivityOrder.length; i++) {
                if (activityFilter.contains(altActivityOrder[i]))
                    internalOption.classMask |= (1 << (i + 1));
            }
        }

        /* Serialize Options */
        Gson gson = new Gson();
        String option = gson.toJson(internalOption);

        bundle.putString("option", processOption(option));
        bundle.putBoolean("calc-freq", rt == ReportType.FREQUENCY);
        return bundle;
    }
}
