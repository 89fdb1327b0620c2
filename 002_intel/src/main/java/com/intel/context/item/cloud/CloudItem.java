package com.intel.context.item.cloud;

import com.intel.context.item.Item;

/**
 * Base of the items that the cloud computes for the device (weather, place, time zone...).
 */
public abstract class CloudItem extends Item {
}
