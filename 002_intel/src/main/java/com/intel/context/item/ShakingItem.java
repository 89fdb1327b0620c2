package com.intel.context.item;

/**
 * This class represents a shaking of the device. An item is published only when shaking is
 * detected, so it carries no value.
 */
public class ShakingItem extends Item {

    @Override
    public String getContextType() {
        return ContextType.SHAKING.getIdentifier();
    }
}
