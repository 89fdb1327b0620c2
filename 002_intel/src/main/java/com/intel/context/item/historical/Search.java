package com.intel.context.item.historical;

import com.intel.context.item.ContextType;
import com.intel.context.item.Item;
import com.intel.context.item.historical.common.Point;

/**
 * Historical search item.
 * For more information read the description on the properties
 *
 */
public final class Search extends Item {

    /**
     * All fields start as null. No setter checks its input, so any field can still be null when
     * read.
     */
    private String mName;
    private String mSourceDomain;
    private String mValue;
    private String mType;
    private Point mLocation;


    /**
     * Marks this item with the SEARCH context type identifier.
     */
    @Override
    public final String getContextType() {
        return ContextType.SEARCH.getIdentifier();
    }


    /**
     * Get the name of the search
     * @return the name of the search
     */
    public final String getName() {
        return mName;
    }

    /**
     * Set the name of the search
     * @param name the name of the search
     */
    public final void setName(String name) {
        mName = name;
    }

    /**
     * Domain id where the search result belongs
     * @return domain id where the search result belongs
     */
    public final String getSourceDomain() {
        return mSourceDomain;
    }

    /**
     * Domain id where the search result belongs
     * @param sourceDomain domain id where the search result belongs
     */
    public final void setSourceDomain(String sourceDomain) {
        mSourceDomain = sourceDomain;
    }

    /**
     * Value of the search result
     * @return the value of the search result
     */
    public final String getValue() {
        return mValue;
    }

    /**
     * Value of the search result
     * @param value the value of the search result
     */
    public final void setValue(String value) {
        mValue = value;
    }

    /**
     * Type of the search result
     * @return the type of the search result
     */
    public final String getType() {
        return mType;
    }

    /**
     * Type of the search result
     * @param type the type of the search result
     */
    public final void setType(String type) {
        mType = type;
    }

    /**
     * Geographic location of the searc result
     * @return the geographic location of the search result
     */
    public final Point getLocation() {
        return mLocation;
    }

    /**
     * Geographic location of the searc result
     * @param location the geographic location of the search result
     */
    public final void setLocation(Point location) {
        // The reference is stored as given. Later changes to that Point object show through
        // getLocation.
        mLocation = location;
    }


}
