/*
 * Holds the latest item for one context type, optionally behind a TimestampFilter.
 */
package com.intel.context.statemanager;

import com.intel.context.item.Item;

public class StateHolder {
	private TimestampFilter filter = null;
	private Item item = null;

	public void setItem(Item item) {
		this.item = item;
	}

	public Item getItem() {
		Item result = this.item;
		// The item is hidden, returning null, whenever the filter accepts it; setItem still keeps
		// it.
		if ((this.item != null) && (this.filter != null)
				&& (this.filter.acceptsItem(this.item))) {
			result = null;
		}
		return result;
	}

	public void setFilter(TimestampFilter filter) {
		this.filter = filter;
	}

	public StateHolder(TimestampFilter filter) {
		this.filter = filter;
	}

	public StateHolder() {
	}
}
