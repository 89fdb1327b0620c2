package com.intel.context.item;

/**
 * This class represents a rating and contains the necessary items to
 * describe it.
 * 
 */
public final class Rating extends Item {

	/**
	 * This field contains the rating.
	 */
	private float mRating = 0;

	/**
	 * This field contains items used to classify the rating.
	 */
	private String mDomain = null;

	/**
	 * This field contains the url of item what is rated.
	 */
	private String mHref = null;

	/**
	 * {@inheritDoc} override
	 */
	@Override
	public final String getContextType() {
		return ContextType.RATING.getIdentifier();
	}

	/**
	 * This method establishes the rating, which must be between 1 and 5.
	 * 
	 * @param rating
	 *            value of the rating to set.
	 */
	public final void setRating(final float rating) {
	    // The range is inclusive: 1 and 5 are accepted, while 0.5 or 5.1 throw. A rejected value
	    // leaves the previous rating unchanged.
	    if (rating < 1 || rating > 5) {
	        throw new IllegalArgumentException("Value out of range.");
	    } else {
	        this.mRating = rating;
	    }
	}

	/**
	 * This method returns the rating.
	 * 
	 * @return The value of the rating.
	 */
	public final float getRating() {
		// This returns 0 until setRating succeeds, so 0 distinguishes an unrated item from any
		// accepted value.
		return mRating;
	}

	/**
	 * This method establishes the items used to classify the rating.
	 * 
	 * @param domain
	 *            The items used to classify the rating.
	 */
	public final void setDomain(final String domain) {
	    // Domain and href take any value, including null, with no checks.
	    this.mDomain = domain;
	}

	/**
	 * This method returns the items used to classify the rating.
	 * 
	 * @return A string containing the items used to classify the rating.
	 */
	public final String getDomain() {
		return mDomain;
	}

	/**
	 * This method establishes the url of item what is rated.
	 * 
	 * @param href
	 *            The url of item what is rated.
	 */
	public final void setHref(final String href) {
	    this.mHref = href;
	}

	/**
	 * This method returns the url of item what is rated.
	 * 
	 * @return A string containing the url of item what is rated.
	 */
	public final String getHref() {
		return mHref;
	}
}
