/*
 * Contract for saving and reading per-classifier snapshots of collected context states, starting
 * and stopping the monitors that collect them, and exposing the rule engine that monitors use to
 * build collectors.
 */
package com.intel.context.rules.learner;

import com.intel.context.exception.RuleLearnerException;
import com.intel.context.rules.engine.state.RuleFactory;
import com.intel.context.rules.engine.evaluator.Resolver;
import com.intel.context.rules.learner.snapshot.Snapshot;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface SnapshotService
{
  void saveSnapshot(String classifierId, Map<String, Resolver> states);
  
  ArrayList<Snapshot> getSnapshots(String classifierId);
  
  /**
   * sense chooses whether automatic context sensing is also enabled for the new monitor.
   */
  void registerMonitor(String classifierId, List<String> providedStates, boolean sense)
    throws RuleLearnerException;
  
  void unregisterMonitor(String classifierId);
  
  /**
   * Returns how many stored snapshots were deleted, 0 when there were none.
   */
  int clearSnapshots(String classifierId);
  
  RuleFactory getRuleEngine();
}
