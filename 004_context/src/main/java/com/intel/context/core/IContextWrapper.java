/*
 * Abstracts storing historical state items, which may fail with ContextException.
 */
package com.intel.context.core;

import com.intel.core.context.Item;
import com.intel.context.exception.ContextException;

import java.util.List;

public interface IContextWrapper {

	public void setHistoricalStates(List<Item> list) throws ContextException;
}
