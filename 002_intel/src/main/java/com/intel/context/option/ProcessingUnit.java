package com.intel.context.option;

/**
 * Processing unit a provider asks for. OptionBuilder sends the lower-case name as procUnit
 * ("default" or "host").
 */
public enum ProcessingUnit {
    DEFAULT,
    HOST
}
