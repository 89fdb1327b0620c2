package com.intel.context.statemanager.itemhelpers;

/**
 * Base of the item helpers. ItemHelper finds a helper by name and calls its static methods by
 * reflection.
 */
public abstract class BaseHelper {
}
