package com.intel.context.item.cloud;

import com.intel.context.item.ContextType;

import java.util.List;

/**
 * Date object containing the day of week, part of a week, season and if its a holiday in a specific day. It may be sent as a
 * free word description about the day.
 * 
 */
public final class Date extends CloudItem {
    /**
     * All fields start unset: the strings and list are null and holiday is false, so a date whose
     * holiday flag was never set reads as not a holiday.
     */
    private String day = null;
    private String partOfWeek = null;
    private String season = null;
    private boolean holiday;
    private List<String> descriptions = null;

    /**
     * @return the day
     */
    public final String getDay() {
        return this.day;
    }

    /**
     * @return the part of week
     */
    public final String getPartOfWeek() {
        return this.partOfWeek;
    }

    /**
     * @return season
     */
    public final String getSeason() {
        return this.season;
    }

    /**
     * @return value indicating if its holiday.
     */
    public final boolean isHoliday() {
        return this.holiday;
    }

    /**
     * @return the descriptions
     */
    public final List<String> getDescriptions() {
        // Returns the stored list itself, or null until setDescriptions is called, so changes made
        // by the caller show up here.
        return this.descriptions;
    }

    /**
     * @param day
     *            the day to set
     */
    public final void setDay(final String day) {
        this.day = day;
    }

    /**
     * @param partOfWeek
     *            the part of week to set
     */
    public final void setPartOfWeek(final String partOfWeek) {
        this.partOfWeek = partOfWeek;
    }

    /**
     * @param season
     *            season
     */
    public final void setSeason(final String season) {
        this.season = season;
    }

    /**
     * @param isHoliday
     *            value indicating if its holiday.
     */
    public final void isHoliday(final boolean isHoliday) {
        // This setter shares the getter's name and differs only by its parameter. It is the only
        // way to change the holiday flag.
        this.holiday = isHoliday;
    }

    /**
     * @param descriptions
     *            the descriptions to set
     */
    public final void setDescriptions(final List<String> descriptions) {
        this.descriptions = descriptions;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String getContextType() {
        return ContextType.DATE.getIdentifier();
    }
}
