package com.intel.context.item.cloud;

import com.google.gson.annotations.SerializedName;
import com.intel.context.item.ContextType;
import com.intel.context.item.cloud.date.TypeOfDay;

import java.util.NoSuchElementException;

/**
 * The date the device is thought to be in.
 */
public final class Date extends CloudItem {

  @SerializedName("day")
  private String mDay = null;
  @SerializedName("partOfWeek")
  private String mPartOfWeek = null;
  @SerializedName("season")
  private String mSeason = null;
  @SerializedName("typeOfDay")
  private TypeOfDay mTypeOfDay = null;

  /**
   * Construct a new Date instance from the weekday, season, part of the week, and type of day such
   * as holiday.
   * @param day The weekday.
   * @param partOfWeek The part of the week.
   * @param season The season.
   * @param typeOfDay The type of day, such as holiday.
   */
  public Date(final String day, final String partOfWeek, final String season,
      final TypeOfDay typeOfDay) {
    // All four values are required. Each setter throws IllegalArgumentException on null, so a
    // constructed Date never holds a null field.
    setDay(day);
    setPartOfWeek(partOfWeek);
    setSeason(season);
    setTypeOfDay(typeOfDay);
  }

  /**
   * Get the weekday.
   * @return The weekday.
   */
  public final String getDay() {
    return this.mDay;
  }

  /**
   * Get the part of the week.
   * @return The part of the week.
   */
  public final String getPartOfWeek() {
    return this.mPartOfWeek;
  }

  /**
   * Get the season.
   * @return The season.
   */
  public final String getSeason() {
    return this.mSeason;
  }

  /**
   * Check if this date is a holiday.
   * @return Whether this date is a holiday.
   */
  public final boolean isHoliday() {
    // The setter rejects null, so a null here can only come from deserialization without a
    // typeOfDay. That case throws NoSuchElementException rather than returning false.
    if (mTypeOfDay != null) {
      // The match is case-insensitive, so "Holiday" and "HOLIDAY" also count as a holiday.
      return this.mTypeOfDay.getType().equalsIgnoreCase("holiday");
    } else {
      throw new NoSuchElementException("typeOfDay is unavailable");
    }
  }

  /**
   * Get the type of day this date is, for example holiday or not.
   * @return The type of day this date is, for example holiday or not.
   */
  public final TypeOfDay getTypeOfDay() {
    return this.mTypeOfDay;
  }

  /**
   * Get the type of the context item in string format.
   * @return The type of the context item in string format.
   */
  @Override
  public final String getContextType() {
    // The context type comes from ContextType.DATE, not from any field.
    return ContextType.DATE.getIdentifier();
  }

  /**
   * Set the weekday.
   * @param day The weekday.
   */
  public final void setDay(final String day) {
    if (day == null) {
      throw new IllegalArgumentException("day can't be null");
    }
    this.mDay = day;
  }

  /**
   * Set the part of the week.
   * @param partOfWeek The part of the week.
   */
  public final void setPartOfWeek(final String partOfWeek) {
    if (partOfWeek == null) {
      throw new IllegalArgumentException("partOfWeek can't be null");
    }
    this.mPartOfWeek = partOfWeek;
  }

  /**
   * Set the season.
   * @param season The season.
   */
  public final void setSeason(final String season) {
    if (season == null) {
      throw new IllegalArgumentException("season can't be null");
    }
    this.mSeason = season;
  }

  /**
   * Set the type of day, for example holiday or not.
   * @param typeOfDay The type of day, for example holiday or not.
   */
  public final void setTypeOfDay(final TypeOfDay typeOfDay) {
    if (typeOfDay == null) {
      throw new IllegalArgumentException("typeOfDay can't be null");
    }
    this.mTypeOfDay = typeOfDay;
  }
}
