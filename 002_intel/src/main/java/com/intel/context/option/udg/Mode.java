package com.intel.context.option.udg;

/**
 * User-defined gesture mode: enroll a new gesture or match enrolled ones.
 */
public enum Mode {
    ENROLL,
    MATCH
}
