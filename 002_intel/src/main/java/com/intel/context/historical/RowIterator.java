package com.intel.context.historical;

import com.intel.context.exception.InvalidRangeParameter;

/**
 * Moves across pages of a result set. Page throws InvalidRangeParameter when the target page is
 * absent or the fetch fails.
 */
public interface RowIterator {
    void next() throws InvalidRangeParameter;
    void previous() throws InvalidRangeParameter;

    /**
     * Moves to the specified position where 1 is the first position.
     *
     * @param position Position number to move to.
     * @throws com.intel.context.exception.InvalidRangeParameter
     */
    void position(int position) throws InvalidRangeParameter;
}
