package com.intel.context.item.calendar;

/**
 * Class that represents calendar events.
 */
public final class CalendarEvent {
	/**
	 * Start date.
	 */
	private String startDate = null;
	/**
	 * End date.
	 */
	private String endDate = null;
	/**
	 * Duration.
	 */
	private String duration = null;
	/**
	 * Event title.
	 */
	private String title = null;
	/**
	 * Description.
	 */
	private String description = null;
	/**
	 * Location.
	 */
	private String location = null;
	/**
	 * Time zone.
	 */
	private String timezone = null;
	/**
	 * Dates, duration and timezone are all kept as raw strings. Nothing here parses them or checks
	 * that endDate follows startDate or that duration matches the two.
	 */
	public CalendarEvent(String startDate, String endDate, String duration,
			String title, String description, String location, String timezone) {
		this.startDate = startDate;
		this.endDate = endDate;
		this.duration = duration;
		this.title = title;
		this.description = description;
		this.location = location;
		// Any argument may be null, and it is stored as given.
		this.timezone = timezone;
	}
	/**
	 * Gets the event start date.
	 * @return the startDate
	 */
	public final String getStartDate() {
		return startDate;
	}
	/**
	 * Sets the event start date.
	 * @param startDate the startDate
	 */
	public final void setStartDate(String startDate) {
		// Setters overwrite one field each without checking it against the others, so the event
		// may become inconsistent.
		this.startDate = startDate;
	}
	/**
	 * Gets the event end date.
	 * @return the endDate
	 */
	public final String getEndDate() {
		return endDate;
	}
	/**
	 * Sets the event end date.
	 * @param endDate the endDate
	 */
	public final void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	/**
	 * Gets the event duration.
	 * @return the duration
	 */
	public final String getDuration() {
		return duration;
	}
	/**
	 * Sets the event duration.
	 * @param duration the duration
	 */
	public final void setDuration(String duration) {
		this.duration = duration;
	}
	/**
	 * Gets the event title.
	 * @return the title
	 */
	public final String getTitle() {
		return title;
	}
	/**
	 * Sets the event title.
	 * @param title the title
	 */
	public final void setTitle(String title) {
		this.title = title;
	}
	/**
	 * Gets the event description.
	 * @return the description
	 */
	public final String getDescription() {
		return description;
	}
	/**
	 * Sets the event description.
	 * @param description the description
	 */
	public final void setDescription(String description) {
		this.description = description;
	}
	/**
	 * Gets the event location.
	 * @return the location
	 */
	public final String getLocation() {
		return location;
	}
	/**
	 * Sets the event location.
	 * @param location the location
	 */
	public final void setLocation(String location) {
		this.location = location;
	}
	/**
	 * Gets the timezone.
	 * @return the timezone
	 */
	public final String getTimezone() {
		return timezone;
	}
	/**
	 * Sets the timezone.
	 * @param timezone the timezone
	 */
	public final void setTimezone(String timezone) {
		// The timezone is only stored beside the dates. It is never applied to startDate or
		// endDate here.
		this.timezone = timezone;
	}
}
