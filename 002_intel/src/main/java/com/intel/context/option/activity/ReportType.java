package com.intel.context.option.activity;

/**
 * RAW reports each sample; FREQUENCY sets calc-freq, so the share of each activity is reported.
 */
public enum ReportType {
    RAW,
    FREQUENCY
}
