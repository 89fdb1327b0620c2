package com.intel.context.option.udg;

/**
 * Progress of a user-defined gesture enrollment, as reported in dtwgs_enroll.
 */
public enum EnrollCode {
    READY,
    STAGE1_SUCCEED,
    STAGE2_SUCCEED,
    ALL_SUCCEED,
    FAILED,
    IGNORED,
    CONFUSED_UTTERLY_DIFFERENT,
    CONFUSED_WEAK_FORCE
}
