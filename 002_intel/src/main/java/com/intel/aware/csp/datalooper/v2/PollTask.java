package com.intel.aware.csp.datalooper.v2;

/**
 * Task posted to the DataPoller control thread, carrying its arguments.
 */
abstract class PollTask implements Runnable {
	final Object[] args;

	PollTask(Object... args) {
		this.args = args;
	}
}
