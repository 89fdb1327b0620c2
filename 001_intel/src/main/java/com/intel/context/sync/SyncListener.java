package com.intel.context.sync;

import com.intel.context.item.Item;

import java.util.List;

/**
 * This is for receiving notifications that the Synchronize controller has
 * completed some operation.
 */
public interface SyncListener {

  /**
   * Notifies that items have been added.
   * 
   * @param items the list of items that been added
   */
  public void onItemsAdded(List<Item> items);

  /**
   * Notifies that items have been updated.
   * 
   * @param items the list of items that been updated
   */
  public void onItemsUpdated(List<Item> items);
  /**
   * Notifies that items have been removed.
   * 
   * @param items the list of items that been removed
   */
  public void onItemsRemoved(List<Item> items);

  /**
   * Notifies that the Synchronize cycle of the controller has started
   */
  public void onSyncStarted();

  /**
   * Notifies that the Synchronize cycle has completed
   */
  public void onSyncFinished();
}
