package com.intel.context.item;

/**
 * Class that represents rating of a place or activity in a scale 1 to 5,
 * being 5 the higher grade or classification.
 */
public final class Rating extends Item {
	/**
	 * Rating info.
	 */
	private float rating = 0;
	/**
	 * Domain identifier.
	 */
	private String domain = null;
	/**
	 * POI reference.
	 */
	private String href = null;
	@Override
	public final String getContextType() {
		return ContextType.RATING.getIdentifier();
	}
	/**
	 * Sets a rating info.
	 * @param rating the rating, between 1 and 5
	 * @throws IllegalArgumentException if the rating is out of range
	 */
	public final void setRating(float rating) {
		// Both bounds are inclusive, so 1 and 5 pass while 0.5 or 5.1 throw.
		if (rating < 1 || rating > 5)
			throw new IllegalArgumentException("Value out of range.");
		// A rejected value throws before this line, so the previous rating stays in place.
		this.rating = rating;
	}
	/**
	 * Gets rating info.
	 * @return the rating
	 */
	public final float getRating() {
		// This returns 0 until a valid rating is set, and 0 is a value setRating itself would
		// reject.
		return rating;
	}
	/**
	 * Sets domain identifier.
	 * @param domain the domain
	 */
	public final void setDomain(String domain) {
		this.domain = domain;
	}
	/**
	 * Gets domain identifier.
	 * @return the domain
	 */
	public final String getDomain() {
		return domain;
	}
	/**
	 * Sets POI's reference.
	 * @param href the POI's reference
	 */
	public final void setHref(String href) {
		this.href = href;
	}
	/**
	 * Gets POI's reference.
	 * @return the POI's reference
	 */
	public final String getHref() {
		return href;
	}
}
