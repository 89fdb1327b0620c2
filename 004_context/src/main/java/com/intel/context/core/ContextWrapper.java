/*
 * Passes item lists to the Intel context API's historical states, so callers can depend on the
 * IContextWrapper interface instead.
 */
package com.intel.context.core;

import com.intel.api.Intel;
import com.intel.core.context.Item;
import com.intel.context.exception.ContextException;

import java.util.List;

public class ContextWrapper implements IContextWrapper {

	public ContextWrapper() {
		
	}

	@Override
	public void setHistoricalStates(List<Item> list) throws ContextException {
		Intel.context.setHistoricalStates(list);
	}
}
