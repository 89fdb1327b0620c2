package com.intel.context.provider.location.exception;

/**
* Exception for handling Location related exceptions.
 */
public final class LocationException extends Exception
{
    /**
     * Generated serial id
     */
    private static final long serialVersionUID = 7737183449792879L;

    public LocationException()
    {
        super();
    }

    /**
     * Strategies pass the underlying platform exception's message here, which may be null.
     */
    public LocationException(final String detailMessage)
    {
        super(detailMessage);
    }
}
