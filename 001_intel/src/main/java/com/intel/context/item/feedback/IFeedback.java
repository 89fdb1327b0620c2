package com.intel.context.item.feedback;

/**
 * Interface that provides visit, like and rate methods
 */
public interface IFeedback {

    /**
     * Sets a visit flag
     */
    void visit();

    /**
     * Sets a like flag
     */
    void like();

    /**
     * Sets a rating flag
     * @param rating the rating to give
     */
    void rate(int rating);
}
