/*
 * Collects context states for one classifier and passes each collection to the snapshot service.
 * The constructor builds a collector for the given state paths from the service's rule engine and
 * groups those paths by their first dot-separated segment. start attaches a listener that rekeys
 * each collected entry by that first segment and calls saveSnapshot, then optionally enables
 * automatic sensing; stop undoes both. The service later uses the grouped paths to resolve
 * individual values from each root's Resolver.
 */
package com.intel.context.rules.learner.snapshot;

import android.util.Log;

import com.intel.context.exception.RulesException;
import com.intel.context.rules.engine.AutoSensingConductor;
import com.intel.context.rules.engine.state.Collector;
import com.intel.context.rules.engine.state.RuleListener;
import com.intel.context.rules.engine.evaluator.Resolver;
import com.intel.context.rules.engine.evaluator.Rule;
import com.intel.context.rules.learner.SnapshotService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class SnapshotMonitor
{
  private Collector collector;
  private SnapshotService service;
  private String classifierId;
  /**
   * Holds the value passed to start; stop checks it to decide whether automatic sensing must be
   * disabled.
   */
  private boolean autoSense = true;
  private HashMap<String, ArrayList<String>> groupedStates;
  
  public SnapshotMonitor(SnapshotService service, String classifierId, List<String> states)
  {
    this.service = service;
    this.classifierId = classifierId;
    this.collector = this.service.getRuleEngine().createCollector(states);
    this.groupedStates = groupByRoot(states);
  }
  
  public final void start(boolean sense)
  {
    this.autoSense = sense;
    try
    {
      this.collector.start(new RuleListener()
      {
        @Override
        public final void onInputsCollected(Rule rule, Map<String, Resolver> collectedStates)
        {
          Map<String, Resolver> snapshotMap = new HashMap();
          Iterator<Map.Entry<String, Resolver>> itr = collectedStates.entrySet().iterator();
          while (itr.hasNext())
          {
            Map.Entry<String, Resolver> state = itr.next();
            
            // Keys are cut to their first segment, so if two collected keys share a root, the one
            // iterated later overwrites the earlier.
            String firstName = getFirstSegment(state.getKey());
            snapshotMap.put(firstName, state.getValue());
          }
          SnapshotMonitor.this.service.saveSnapshot(SnapshotMonitor.this.classifierId, snapshotMap);
        }
      });
    }
    catch (RulesException e)
    {
      Log.e("RulesLearner", "Error trying to start collector for Snapshot Monitor");
      // If the collector cannot start, automatic sensing is not enabled; the failure is only
      // logged, so the caller sees no exception.
      return;
    }
    if (this.autoSense) {
      try
      {
        AutoSensingConductor.getInstance().enableForLearnedRule(this.collector, this.classifierId);
      }
      catch (RulesException e)
      {
        Log.e("RulesLearner", "Error trying to enable automatic context sensing");
      }
    }
  }
  
  public final void stop()
  {
    if (this.autoSense) {
      // Sensing is disabled only when start was given true, mirroring the enable step.
      AutoSensingConductor.getInstance().disableForLearnedRule(this.collector, this.classifierId);
    }
    this.collector.stop();
  }
  
  public final HashMap<String, ArrayList<String>> getGroupedStates()
  {
    return this.groupedStates;
  }
  
  // Groups "root.leaf" state paths by their root segment.
  private HashMap<String, ArrayList<String>> groupByRoot(List<String> states)
  {
    HashMap<String, ArrayList<String>> grouped = new HashMap();
    for (String contextPath : states)
    {
      String leaf = contextPath;
      String root = getFirstSegment(leaf);
      // For example, "battery.level" gives root "battery" and leaf "level", "a.b.c" gives root "a"
      // and leaf "b.c", and "wifi" with no dot uses "wifi" as both. A repeated path is appended
      // again.
      if ((contextPath.length() > 0) && (contextPath.contains("."))) {
        leaf = contextPath.substring(contextPath.indexOf(".") + 1, contextPath.length());
      }
      if (grouped.containsKey(root))
      {
        grouped.get(root).add(leaf);
        continue;
      }
      ArrayList<String> leaves = new ArrayList();
      leaves.add(leaf);
      grouped.put(root, leaves);
    }
    
    return grouped;
  }
  
  private static String getFirstSegment(String state)
  {
    // An empty string or one without a dot is returned whole; ".x" yields the empty root "".
    if ((state.length() > 0) && (state.contains("."))) {
      return state.substring(0, state.indexOf("."));
    }
    return state;
  }
}
