package com.intel.context.provider2;

/**
 * Represents an error occurred on cloud synchronization component
 *
 */
public final class SyncException extends Exception {
	/**
	 * Fixed serialization version; changing it breaks deserialization of previously serialized
	 * instances.
	 */
	private static final long serialVersionUID = 247712316229625762L;

    /**
     * Creates a new exception with a given message
     * 
     * @param message error message
     */
	public SyncException(String message) {
        super(message);
    }
}
