package com.intel.context.common;

import android.os.ConditionVariable;

/**
 * {@link ConditionVariable} and a field for store a possible
 * {@link com.intel.common.Error}.
 * 
 */
public class PiConditionVariable extends ConditionVariable {

	/**
	 * Neither open nor close resets this field. A stored error stays until setError(null) is
	 * called.
	 */
	private com.intel.common.Error mErrorValue = null;

	/**
	 * Create a ConditionVariable with the corresponding state
	 * 
	 * @param state
	 *            is the initial state of the PiConditionVariable. If state is
	 *            true the PiConditionVariable is open otherwise it is closed
	 */
	public PiConditionVariable(boolean state) {
		super(state);
	}

	/**
	 * Store an error for the waiting side.
	 * 
	 * @param value
	 */
	public void setError(com.intel.common.Error value) {
		// Call this before open() so the thread woken from block() finds the error.
		this.mErrorValue = value;
	}

	public com.intel.common.Error getError() {
		return this.mErrorValue;
	}
}
