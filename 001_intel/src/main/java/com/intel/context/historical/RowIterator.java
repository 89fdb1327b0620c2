package com.intel.context.historical;

import com.intel.context.exception.InvalidRangeParameter;

/**
 * Define the basic functions related with iterate rows of a Query filter.
 *
 */
public interface RowIterator {
	
	/**
	 * Page throws InvalidRangeParameter both when the move is out of range and when the fetch
	 * fails.
	 */
	void next() throws InvalidRangeParameter;
	
	void previous() throws InvalidRangeParameter;
	
	void position(int index) throws InvalidRangeParameter;
	
}
