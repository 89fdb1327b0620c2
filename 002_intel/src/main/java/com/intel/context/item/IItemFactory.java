package com.intel.context.item;

/**
 * Turns the JSON data of a looper into an Item, or null when there is nothing to publish.
 */
public interface IItemFactory {
    Item create(String json);
}
