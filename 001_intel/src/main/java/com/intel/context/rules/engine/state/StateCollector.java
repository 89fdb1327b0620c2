/*
 * Gathers the latest item for each context type that a rule, or a snapshot attribute list, refers
 * to, and hands the whole set to a RuleEvaluationListener. start maps the leading segment of each
 * key to a ContextType and subscribes one watcher per type. Each incoming item marks its type
 * RECEIVED. Once no type is PENDING, that item and the last known items of the other types are
 * wrapped and reported together. start, stop and handleItem all hold the statusList lock, so they
 * never run at the same time.
 */
package com.intel.context.rules.engine.state;

import android.util.Log;

import com.intel.context.item.ContextType;
import com.intel.context.item.Item;
import com.intel.context.rules.engine.evaluator.EvaluationValue;
import com.intel.context.rules.engine.evaluator.Rule;
import com.intel.context.statemanager.StateManagerApi;
import com.intel.context.exception.RulesException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StateCollector implements Collector {
	private Rule rule;
	private StatusList statusList;
	private RuleEvaluationListener listener;
	private StateManagerApi stateManager;
	private List<String> attributes;

	/**
	 * Blocks a second start; stop clears it so the collector can be started again.
	 */
	private boolean started = false;

	public StateCollector(final StateManagerApi stateManager, final Rule rule) {
		this.stateManager = stateManager;
		this.rule = rule;
		statusList = new StatusList(stateManager);
	}

	public StateCollector(final StateManagerApi stateManager,
			final List<String> attributes) {
		this.stateManager = stateManager;
		this.attributes = attributes;
		statusList = new StatusList(stateManager);
	}

	public void start(final RuleEvaluationListener listener)
			throws RulesException {
		synchronized (statusList) {
			this.listener = listener;
			if (started) {
				throw new RulesException(
						"The stated collector is already started");
			}

			// Rule input keys take precedence over the attribute list. Each constructor sets only
			// one of the two.
			if (rule != null) {
				registerAttributes(rule.getInputKeys());
			} else if (attributes != null) {
				registerAttributes(attributes);
			} else {
				throw new IllegalArgumentException(
						"StateCollector can't be started without a rule or a snapshot attributes list.");
			}

			// Subscribing happens only after every key has resolved, so a key that cannot be
			// resolved makes start throw before any watcher is registered.
			for (ContextTypeWatcher statusItem : statusList.getWatchers()) {
				statusItem.register();
			}
			started = true;
		}
	}

	public void stop() {
		synchronized (statusList) {
			for (ContextTypeWatcher statusItem : statusList.getWatchers()) {
				statusItem.unregister();
			}
			// With listener set to null, an item handled after stop is not reported.
			started = false;
			listener = null;
		}
	}

	private void registerAttributes(final List<String> keys)
			throws RulesException {
		// Clearing first makes a restart rebuild every watcher, with all statuses back at PENDING.
		statusList.clear();
		for (String key : keys) {
			try {
				ContextType contextType = null;
				String attributeName = key;
				String[] nestedKey;
				String typeName = attributeName;
				if (attributeName.length() > 0
						&& attributeName.contains(".")) {
					nestedKey = attributeName.split("[.]+");
					// Only the part before the first dot names the type, so "location.city" gives
					// "location".
					typeName = nestedKey[0];
				}
				for (ContextType contextTypeIterator : Arrays
						.asList(ContextType.values())) {
					// The first ContextType whose item class name contains the segment, ignoring
					// case, is chosen, so the order of ContextType.values() settles ties.
					if (contextTypeIterator.getItemClass().getName().toUpperCase()
							.contains(typeName.toUpperCase())) {
						contextType = contextTypeIterator;
						break;
					}
				}

				if (contextType == null) {
					Log.d("RulesEngine",
							"The object name: " + typeName
									+ " on the rule is not valid");
					throw new RulesException("The object name: "
							+ typeName + " on the rule is not valid");
				}
				// Keys that map to the same type replace each other, and the type keeps the last
				// key seen.
				statusList.add(contextType, key, this);
			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();
			}
		}
	}

	public void handleItem(final Item item) {
		synchronized (statusList) {
			Map<String, EvaluationValue> ruleInputs = new HashMap<String, EvaluationValue>();
			ContextType type = ContextType.getValueOf(item.getContextType());
			statusList.setStatus(type, ContextTypeWatcher.ListenerStatus.RECEIVED);
			// Nothing is reported until each watched type has delivered at least once. After that,
			// every new item triggers a report, because statuses are not reset here.
			if (!statusList.hasPending()) {
				try {
					// The item that triggered the report is wrapped directly; the other types are
					// read from the state manager's last item in fillOtherStates.
					ruleInputs.put(statusList.getKey(type), new ItemWrapper(item));
					fillOtherStates(item, ruleInputs);
					if (listener != null) {
						listener.onRuleInputsReady(rule, ruleInputs);
					}

				} catch (RulesException ex) {
					Log.d("RulesEngine", ex.getMessage());
				} catch (IllegalArgumentException ex) {
					Log.d("RulesEngine", ex.getMessage());
				}
			}
		}
	}

	/**
	 * If another type has no last item, it is set back to PENDING and the exception cancels this
	 * report, which handleItem then logs.
	 */
	private void fillOtherStates(final Item item,
			final Map<String, EvaluationValue> ruleInputs)
			throws RulesException {
		for (ContextType type : statusList.getTypes()) {
			if (!type.getIdentifier().equals(item.getContextType())) {
				Item anItem = stateManager.getLastItem(type);
				if (anItem != null) {
					ruleInputs
							.put(statusList.getKey(type), new ItemWrapper(anItem));
				} else {
					statusList.setStatus(type,
							ContextTypeWatcher.ListenerStatus.PENDING);
					throw new RulesException("The context type " + type
							+ " is deprecated.");
				}
			}
		}
	}

	public List<ContextType> getTypes() {
		return statusList.getTypes();
	}
}
