package com.intel.context.item;

import com.intel.context.item.historical.common.Point;

/**
 * Class that represents visited locations.
 */
public final class LocationVisit extends Item {
	/**
	 * Comment about current location.
	 */
	private String comment = null;
	/**
	 * Point that represents geographical location.
	 */
	private Point geoLoc = null;
	/**
	 * POI domain.
	 */
	private String poiDomain = null;
	/**
	 * POI's reference.
	 */
	private String poiHref = null;
	/**
	 * Location's accuracy.
	 */
	private double accuracy = -1;
	
	/**
	 * This constructor sets the four reference fields to the null they already hold from their
	 * declarations. Accuracy keeps its starting -1.
	 */
	public LocationVisit() {
		comment = null;
		geoLoc = null;
		poiDomain = null;
		poiHref = null;
	}
	@Override
	public final String getContextType() {
		// This type is distinct from the LOCATION type that LocationCurrent reports.
		return ContextType.LOCATION_VISITS.getIdentifier();
	}
	/**
	 * Gets comment about the location.
	 * @return the comment about the location
	 */
	public final String getComment() {
		return comment;
	}
	/**
	 * Sets the comment about the location.
	 * @param comment comment about the location
	 */
	public final void setComment(String comment) {
		this.comment = comment;
	}
	/**
	 * Gets the geographic location.
	 * @return the geographic location
	 */
	public final Point getGeoLoc() {
	    return geoLoc;
	}
	/**
	 * Sets the geographic location.
	 * @param point the geographic location
	 */
	public final void setGeoLoc(Point point) {
		// The caller's Point itself is kept, not a copy, and null is accepted.
		geoLoc = point;
	}
	/**
	 * Gets the poiDomain attribute.
	 * @return the poiDomain
	 */
	public final String getPOIDomain() {
		return poiDomain;
	}
	/**
	 * Sets the poiDomain attribute.
	 * @param poiDomain the poiDomain
	 */
	public final void setPOIDomain(String poiDomain) {
		this.poiDomain = poiDomain;
	}
	/**
	 * Gets the link to POI's past information.
	 * @return the POI link 
	 */
	public final String getPOIHref() {
		return poiHref;
	}
	/**
	 * Sets the POI's past information.
	 * @param poiHref the POI link  
	 */
	public final void setPOIHref(String poiHref) {
		this.poiHref = poiHref;
	}
	/**
	 * Sets the location's accuracy.
	 * @param accuracy the accuracy
	 */
	public final void setAccuracy(double accuracy) {
		// Unlike the Network setters, this one stores negative values too. The starting value is
		// -1.
		this.accuracy = accuracy;
	}
	/**
	 * Gets the location's accuracy.
	 * @return the accuracy
	 */
	public final double getAccuracy() {
		return accuracy;
	}
}
