package com.intel.context.rules.engine.state;

import android.util.Log;

import com.intel.aware.awareservice.client.AwareClientUtils;
import com.intel.context.exception.RulesException;
import com.intel.context.item.ContextType;
import com.intel.context.item.Item;
import com.intel.context.rules.engine.evaluator.Resolver;
import com.intel.context.rules.engine.evaluator.Rule;
import com.intel.context.statemanager.StateManagerApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Context collector, it gets set of events defined for setting in a rule. The collector is set to
 * be used with a rule. It will notify it's listener that all the Context Elements are populated
 */
public class StateCollector implements Collector {

  /**
   * Each constructor sets either rule or snapshotAttributes. If both are set, start uses the rule.
   */
  private Rule rule;
  private RuleListener collectorListener;

  // when it is used with the Snapshot rule. the code tries to make it generic for events
  // and snapshot rules
  private List<String> snapshotAttributes;

  // This will control the state of the collector
  // this will make sure all the element has intialized before notify to
  // the listener...
  private TypeStatusList statusList;

  private StateManagerApi stateManager;

  private boolean started = false;

  /**
   * @param rule The rule the collector is going to be used for
   */
  public StateCollector(StateManagerApi stateManager, Rule rule) {
    this.stateManager = stateManager;
    this.rule = rule;
    statusList = new TypeStatusList(stateManager);
  }

  public StateCollector(StateManagerApi stateManager, List<String> snapshotAttributes) {
    this.stateManager = stateManager;
    this.snapshotAttributes = snapshotAttributes;
    statusList = new TypeStatusList(stateManager);

  }

  @Override
  public void start(final RuleListener listener) throws RulesException {

    // Every state change locks statusList. Items delivered during start therefore wait until all
    // watchers are set up.
    synchronized (statusList) {
      // register the listener to this Collector
      this.collectorListener = listener;

      if (started) {
        throw new RulesException("The stated collector is already started.");
      }

      // the context type list needs to be populated
      if (rule != null) {
        // registerAttributes clears the list before adding watchers.
        registerAttributes(rule.getInputKeys());
      } else if (snapshotAttributes != null) {
        registerAttributes(snapshotAttributes);
      } else {
        throw new IllegalArgumentException(
            new StringBuilder("StateCollector can't be started")
                .append(" without a rule or a snapshot attributes list.").toString());
      }

      // register a listener for each context type
      for (TypeWatcher watcher : statusList.getWatchers()) {
        watcher.register();
      }

      started = true;
    }
  }

  /**
   * This method it's called from one of the subcollectors of this collector. Once all of the
   * context items has been received. The collectorListener is notifying that there are data
   * available.
   * 
   * @param item the item
   */
  public void handleItem(final Item item) {
    synchronized (statusList) {
      Map<String, Resolver> inputs = new HashMap<String, Resolver>();

      // Maps the item's context type identifier back to a ContextType.
      ContextType contextType = ContextType.getValueOf(item.getContextType());

      statusList.updateStatus(contextType, TypeWatcher.ReceiveStatus.RECEIVED);

      // Fires only after every watched type has received an item. Afterwards each new item fires
      // again, because statuses stay RECEIVED unless fillValues resets one.
      if (!statusList.hasPending()) {
        try {
          // The triggering item is wrapped directly. The other inputs are read from the state
          // manager in fillValues.
          inputs.put(statusList.getWatchedName(contextType), new ReflectiveWrapper(item));
          fillValues(item, inputs);
          // Null after stop, so late items are not reported.
          if (collectorListener != null) {
            collectorListener.onInputsCollected(rule, inputs);
          }
        } catch (RulesException e) {
        } catch (IllegalArgumentException exc) {
        }
      }
    }
  }

  /**
   * Stop.
   */
  @Override
  public void stop() {
    synchronized (statusList) {

      // Watchers are kept, and the next start clears and rebuilds them.
      for (TypeWatcher contextTypeListener : statusList.getWatchers()) {
        contextTypeListener.unregister();
      }

      started = false;
      collectorListener = null;
    }
  }

  /**
   * For "location.city", the part before the first dot, "location", selects the context type. The
   * full attribute becomes the watched name. An unknown name raises RulesException and aborts
   * start. An IllegalArgumentException is only logged and that attribute is skipped.
   */
  private void registerAttributes(List<String> inputKeys) throws RulesException {

    statusList.clear();

    for (String attribute : inputKeys) {
      try {
        String objectName = attribute;
        if (attribute.length() > 0 && objectName.contains(".")) {
          String[] subjectPieces = objectName.split("[.]+");
          objectName = subjectPieces[0];
        }

        ContextType contextType = AwareClientUtils.findContextType(objectName);

        if (contextType != null) {
          statusList.addWatcher(contextType, attribute, this);
        } else {
          throw new RulesException(
              new StringBuilder("The object name: ").append(objectName)
                  .append(" on the rule is not valid.").toString());

        }
      } catch (IllegalArgumentException e) {
        Log.e("RulesEngine", "Error trying to populate context type list");
      }
    }
  }

  private void fillValues(Item changedContextType, Map<String, Resolver> inputs)
      throws RulesException {

    for (ContextType type : statusList.getContextTypes()) {
      // The triggering type was already put by handleItem.
      if (type.getIdentifier().equals(changedContextType.getContextType())) {
        // this statuslist entry has already been populated with data
        continue;
      }

      Item contextTypeWrapper = stateManager.getState(type);

      if (contextTypeWrapper != null) {
        inputs.put(statusList.getWatchedName(type), new ReflectiveWrapper(contextTypeWrapper));
      } else {
        // With no stored state, the type goes back to PENDING, so the collector waits for a fresh
        // item of it before firing again.
        statusList.updateStatus(type, TypeWatcher.ReceiveStatus.PENDING);
        throw new RulesException(new StringBuilder("The context type ").append(type)
            .append(" is deprecated.").toString());
      }
    }
  }

  @Override
  public List<ContextType> getContextTypes() {

    return statusList.getContextTypes();
  }

}
