package com.intel.aware.csp.datalooper;

/**
 * Task posted to the DataPoller control thread, carrying its arguments.
 */
abstract class Msg implements Runnable {
    final Object[] args;

    Msg(Object... args) {
        this.args = args;
    }
}
