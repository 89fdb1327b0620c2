package com.intel.context.rules.learner;

import com.intel.context.exception.RuleLearnerException;
import com.intel.context.rules.engine.state.RuleFactory;
import com.intel.context.rules.engine.evaluator.Resolver;
import com.intel.context.rules.learner.snapshot.Snapshot;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stores and reads context snapshots per classifier id, and starts or stops the monitors that
 * collect them.
 */
public abstract interface SnapshotService
{
  public abstract void saveSnapshot(String classifierId, Map<String, Resolver> states);
  
  public abstract ArrayList<Snapshot> getSnapshots(String classifierId);
  
  public abstract void registerMonitor(String classifierId, List<String> providedStates, boolean sense)
    throws RuleLearnerException;
  
  public abstract void unregisterMonitor(String classifierId);
  
  /**
   * Returns how many stored snapshots were removed for the classifier.
   */
  public abstract int clearSnapshots(String classifierId);
  
  public abstract RuleFactory getRuleEngine();
}
