package com.intel.context.provider.custom;

/**
 * Enumeration of possible transport types.
 */
public enum TransportType {
	/** Unknown transport mode. */
	UNKNOWN, 
	
	/** Mode of transport is transit. */
	TRANSIT, 
	
	/** Mode of transport is car. */
	CAR
}
