package com.intel.context.sync.listeners;

import android.util.Log;

import com.intel.context.item.Item;
import com.intel.context.statemanager.StateChangeListener;
import com.intel.context.sync.SyncListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The Item Update Listener will be called by the State Vector every time a new
 * item is received. It will notify the Synchronizer with the received Item.
 *
 * @see SyncListener
 *
 */
public final class ItemUpdateListener implements StateChangeListener
{
  private final String TAG = ItemUpdateListener.class.getName();

  private SyncListener synchronizer;

  /**
   * Constructor
   *
   * @param synchronizer the Synchronizer that is listening for updates
   */
  public ItemUpdateListener(final SyncListener synchronizer)
  {
    this.synchronizer = synchronizer;
  }

  /*
   * (non-Javadoc)
   *
   * @see
   * com.intel.context.statemanager.StateChangeListener#onStateChanged(com.intel
   * .context.item.Item)
   */
  @Override
  public void onStateChanged(final Item item)
  {
    // item must be non-null, since getContextType is called before anything else.
    Log.d(TAG, "New item comming from State Vector " + item.getContextType());
    // The synchronizer takes lists, so the single item goes into a new one-element list. A fresh
    // list is built on every call, so no list is shared between calls.
    List<Item> stateVectorItems = new ArrayList<Item>();
    stateVectorItems.add(item);
    Log.d(TAG, "Triggering synchronization mechanism for " + item.getContextType());
    synchronizer.onItemsUpdated(stateVectorItems);
  }
}
