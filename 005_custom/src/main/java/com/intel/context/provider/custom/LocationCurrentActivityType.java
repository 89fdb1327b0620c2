package com.intel.context.provider.custom;

/** Activity types. */
enum LocationCurrentActivityType
{

    /** The location is in. */
    IN ("urn:activity:in"),

    /** The location is out. */
    OUT ("urn:activity:out"),

    /** The location is Moving. */
    MOVING ("urn:activity:moving"),

    /** The location is staying. */
    STAYING ("urn:activity:staying");

    /** Activity type as string. */
    private final String text;

    /**
     * The Activity type constructor.
     *
     * @param text Activity type as string
     */
    LocationCurrentActivityType(final String text)
    {
        this.text = text;
    }

    /**
     * Returns the URN rather than the constant name; the estimator compares location activity
     * strings against this value.
     */
    @Override
    public final String toString()
    {
        return text;
    }
}
