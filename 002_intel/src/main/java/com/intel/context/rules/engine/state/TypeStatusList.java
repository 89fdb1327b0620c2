package com.intel.context.rules.engine.state;

import com.intel.context.item.ContextType;
import com.intel.context.statemanager.StateManagerApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Class TypeStatusList.
 */
public final class TypeStatusList {

  private StateManagerApi stateManager;

  /**
   * Keyed by context type identifier. A second watcher for the same type replaces the first, so
   * only the last attribute name for a type is kept.
   */
  private Map<String, TypeWatcher> watchers = new HashMap<String, TypeWatcher>();

  /**
   * Instantiates a new type status list.
   * 
   * @param stateManager the state manager
   */
  public TypeStatusList(StateManagerApi stateManager) {
    this.stateManager = stateManager;
  }

  /**
   * Adds the watcher.
   * 
   * @param type the type
   * @param identifier the identifier
   * @param collector the collector
   */
  public final void addWatcher(final ContextType type, final String identifier, StateCollector collector) {
    // A replaced watcher is dropped without being unregistered.
    watchers.put(type.getIdentifier(), new TypeWatcher(stateManager, type, identifier, collector));
  }

  /**
   * Update status.
   * 
   * @param type the type
   * @param status the status
   */
  public final void updateStatus(final ContextType type, TypeWatcher.ReceiveStatus status) {

    // An unknown type leaves every status unchanged and raises nothing.
    boolean valid = false;
    for (String key : watchers.keySet()) {
      if (key.equals(type.getIdentifier())) {
        watchers.get(key).setStatus(status);
        valid = true;
        break;
      }
    }

    if (!valid) {

    }
  }

  /**
   * Checks for pending.
   * 
   * @return true, if successful
   */
  public final boolean hasPending() {

    // True while any watcher has not received an item. An empty list gives false.
    boolean pending = false;

    for (TypeWatcher watcher : watchers.values()) {
      if (watcher.getStatus() == TypeWatcher.ReceiveStatus.PENDING) {
        pending = true;
        break;
      }
    }

    return pending;
  }

  /**
   * Gets the types names.
   * 
   * @return the types names
   */
  public final List<ContextType> getContextTypes() {

    // Order follows the HashMap and is unspecified.
    List<ContextType> contextTypeList = new ArrayList<ContextType>();

    for (Map.Entry<String, TypeWatcher> pair : watchers.entrySet()) {
      contextTypeList.add(pair.getValue().getContextType());
    }
    return contextTypeList;
  }

  /**
   * Gets the watched name.
   * 
   * @param type the context type
   * @return the watched name
   */
  public final String getWatchedName(ContextType type) {

    // Unlike updateStatus, an unknown type raises IllegalArgumentException.
    for (Map.Entry<String, TypeWatcher> pair : watchers.entrySet()) {
      if (pair.getKey().equals(type.getIdentifier())) {
        return pair.getValue().getIdentifier();
      }
    }
    throw new IllegalArgumentException(new StringBuilder("The context type: ")
        .append(type.getIdentifier()).append(" could not be found on contextType status list").toString());
  }

  /**
   * Gets the watchers.
   * 
   * @return the watchers
   */
  public final List<TypeWatcher> getWatchers() {
    // Returns a new list, so changing it does not alter the watchers held here.
    return new ArrayList<TypeWatcher>(watchers.values());
  }

  /**
   * Watchers are dropped without being unregistered from the state manager.
   */
  public final void clear() {
    watchers.clear();
  }
}
