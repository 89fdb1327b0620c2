package com.intel.context.service;

import android.os.RemoteException;

/**
 * Wrapper class for (@link IItemObserver) that forwards calls to an (@link ItemObserver).
 *
 */
class ItemObserverWrapper extends IItemObserver.Stub {

  /** The observer. */
  ItemObserver iobserver;
  
  /**
   * Instantiates a new item observer wrapper.
   *
   * @param observer the observer
   */
  public ItemObserverWrapper(ItemObserver observer) {
    iobserver = observer;
  }

  /* (non-Javadoc)
   * @see com.intel.context.service.IItemObserver#itemReceived(com.intel.context.service.Item)
   */
  public void itemReceived(Item item) throws RemoteException {
    iobserver.itemReceived(item);
  }

  /* (non-Javadoc)
   * @see com.intel.context.service.IItemObserver#getHash()
   */
  public int getHash() throws RemoteException {
    // Reports the wrapped observer's hash, not the wrapper's. Separate wrappers around one
    // observer therefore give the same value.
    return iobserver.hashCode();
  }

  /* (non-Javadoc)
   * @see com.intel.context.service.IItemObserver#subscriptionStatus(com.intel.context.service.DataSetIdent, com.intel.context.service.CFSubscriptionState)
   */
  public void subscriptionStatus(DataSetIdent ident, CFSubscriptionState status)
      throws RemoteException {
    iobserver.subscriptionStatus(ident, status);
  }
  
}
