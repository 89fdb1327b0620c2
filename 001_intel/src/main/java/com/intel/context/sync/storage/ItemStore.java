package com.intel.context.sync.storage;

import com.intel.context.item.Item;
import com.intel.context.provider.cloud.storage.ItemFilter;
import com.intel.context.provider.storage.ItemQuery;

import java.util.List;

/**
 * This is the interface of object that stores Items
 */
public interface ItemStore {

  /**
   * Stores items in the database.
   * 
   * @param items the list of {@link Item} to store
   * 
   * @param ignoreExisting whether existing items are ignored
   */
  public void storeItems(List<Item> items, boolean ignoreExisting);

  /**
   * Loads items from the database that match the given query
   * 
   * @param query to filter the items.
   * 
   * @return the items that match the query
   */
  public List<Item> loadItems(ItemQuery query);
  
  /**
   * Allows to mark items as pushed, so we could decide whether or not we can
   * purge them.
   * 
   * @param items to be marked as pushed
   * @param purgeOthers whether items not listed in the 'items' argument
   *                    may be purged
   */
  public void markPushed(List<Item> items, boolean purgeOthers);

  /**
   * Queries items from the database that match the given query.
   * 
   * @param query to filter the items.
   * @param itemMatcher to provide conditions to match items.
   * @param limit of items to be returned.
   * @return the items that match the match fields.
   */
  public List<Item> queryItems(final ItemQuery query, ItemFilter itemMatcher, int limit);
  
}
