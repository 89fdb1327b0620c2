package com.intel.context.rules.learner.snapshot;

import java.util.HashMap;
import java.util.Map;

/**
 * The context states collected at one moment, keyed "root.leaf", with the time they were saved.
 */
public final class Snapshot
{
  private final long timestamp;
  private final HashMap<String, Object> values;

  public Snapshot(long timestamp, HashMap<String, Object> values)
  {
    this.timestamp = timestamp;
    this.values = values;
  }

  public final Map<String, Object> getValues()
  {
    return this.values;
  }
}
