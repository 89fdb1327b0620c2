package com.intel.context.item.calendar;

import com.google.gson.annotations.SerializedName;

/**
 * Information about an event: the time it starts and ends, its duration, title, description,
 * location, and time zone.
 */
public final class CalendarEvent {

  /**
   * The SerializedName keys are the wire format. Renaming a key breaks reading and writing of
   * existing data, while renaming a field does not.
   */
  @SerializedName("startDate")
  private String mStartDate;
  @SerializedName("endDate")
  private String mEndDate;
  /**
   * The optional fields have no validation. Their getters return null when a value was never set.
   */
  @SerializedName("duration")
  private String mDuration = null;
  @SerializedName("title")
  private String mTitle = null;
  @SerializedName("description")
  private String mDescription = null;
  @SerializedName("location")
  private String mLocation = null;
  @SerializedName("timeZone")
  private String mTimeZone = null;

  /**
   * Construct a new CalendarEvent instance from the time in which this event starts or ends.
   * @param startDate When this event starts.
   * @param endDate When this event ends.
   */
  public CalendarEvent(final String startDate, final String endDate) {
    // Both dates go through setters, so a null for either one throws IllegalArgumentException.
    // Nothing checks that the end comes after the start or that either string parses as a date.
    setStartDate(startDate);
    setEndDate(endDate);
  }

  /**
   * Set the start time for the event.
   * @param startDate When this event starts.
   */
  public final void setStartDate(final String startDate) {
    // The start date is required. Any non-null string is accepted, including an empty one.
    if (startDate == null) {
      throw new IllegalArgumentException("StartDate can not be null");
    }
    this.mStartDate = startDate;
  }

  /**
   * Set the end time for the event.
   * @param endDate When this event ends.
   */
  public final void setEndDate(final String endDate) {
    // The end date is required. It is kept as given, with no parsing or ordering check against the
    // start.
    if (endDate == null) {
      throw new IllegalArgumentException("EndDate can not be null");
    }
    this.mEndDate = endDate;
  }

  /**
   * Get the start time for the event.
   * @return When this event starts.
   */
  public final String getStartDate() {
    return this.mStartDate;
  }

  /**
   * Get the end time for the event.
   * @return When this event ends.
   */
  public final String getEndDate() {
    return this.mEndDate;
  }

  /**
   * Get the duration time of the event.
   * @return The duration time of the event.
   */
  public final String getDuration() {
    return this.mDuration;
  }

  /**
   * Get the event title.
   * @return The event title.
   */
  public final String getTitle() {
    return this.mTitle;
  }

  /**
   * Set the duration time of the event.
   * @param duration The duration time of the event.
   */
  public final void setDuration(final String duration) {
    this.mDuration = duration;
  }

  /**
   * Set the event title.
   * @param title The event title.
   */
  public final void setTitle(final String title) {
    this.mTitle = title;
  }

  /**
   * Get the event description.
   * @return The event description.
   */
  public final String getDescription() {
    return mDescription;
  }

  /**
   * Set the event description.
   * @param description The event description.
   */
  public final void setDescription(final String description) {
    this.mDescription = description;
  }

  /**
   * Get the event location.
   * @return The event location.
   */
  public final String getLocation() {
    return this.mLocation;
  }

  /**
   * Set the event location.
   * @param location The event location.
   */
  public final void setLocation(final String location) {
    this.mLocation = location;
  }

  /**
   * Get the time zone in which this event occurs.
   * @return The time zone in which this event occurs.
   */
  public final String getTimezone() {
    // The accessors spell it "Timezone" but the JSON key is "timeZone". Changing either one alters
    // the public API or the wire format.
    return this.mTimeZone;
  }

  /**
   * Set the time zone in which this event occurs.
   * @param timeZone The time zone in which this event occurs.
   */
  public final void setTimezone(final String timeZone) {
    this.mTimeZone = timeZone;
  }
}
