/*
 * Links one context type to a StateCollector. register subscribes this watcher to the state
 * manager for that type, and each item received goes straight to the collector's handleItem.
 * TypeStatusList reads and sets the status: RECEIVED when an item arrives, and back to PENDING
 * when a state lookup finds nothing. Errors from the state manager are ignored.
 */
package com.intel.context.rules.engine.state;

import com.intel.context.error.ContextError;
import com.intel.context.item.ContextType;
import com.intel.context.item.Item;
import com.intel.context.sensing.ContextTypeListener;
import com.intel.context.statemanager.StateManagerApi;

/**
 * Listens to one context type and forwards received items to its collector.
 */
public final class TypeWatcher implements ContextTypeListener {

  enum ReceiveStatus {
    PENDING, RECEIVED
  }

  private StateCollector collector;

  private ContextType contextType;
  /**
   * The attribute string from the rule, which may be a full dotted key; TypeStatusList returns it
   * as the input name for this type.
   */
  private String identifier;
  private StateManagerApi stateManager;

  /**
   * Starts as PENDING, so the collector reports nothing until every watched type has delivered an
   * item.
   */
  private ReceiveStatus status = ReceiveStatus.PENDING;

  TypeWatcher(StateManagerApi stateManager, ContextType contextType, String identifier, StateCollector collector) {
    this.identifier = identifier;
    this.collector = collector;
    this.stateManager = stateManager;
    this.contextType = contextType;
  }

  /**
   * @return the identifier
   */
  public final String getIdentifier() {
    return identifier;
  }

  /**
   * @return the status
   */
  public final ReceiveStatus getStatus() {
    return status;
  }

  /**
   * @param status the status to set
   */
  public final void setStatus(ReceiveStatus status) {
    this.status = status;
  }

  public final void register() {
    stateManager.addListener(contextType, this);
  }

  /**
   * Removal is by listener alone; the context type is not passed.
   */
  public final void unregister() {
    stateManager.removeListener(this);
  }

  @Override
  public final void onReceive(Item item) {
    collector.handleItem(item);
  }

  @Override
  public final void onError(ContextError error) {
  }

  /**
   * @return the contextType
   */
  public final ContextType getContextType() {
    return contextType;
  }

}
