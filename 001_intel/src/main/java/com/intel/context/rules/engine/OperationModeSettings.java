/*
 * Holds fixed provider configuration tables for three rule operation modes and looks them up by
 * mode and context type. Static initializers fill one map per mode with a Bundle for each context
 * type, and getSettings picks the map for the given mode and returns the matching Bundle or null.
 * getIntervalFor reads a separate integer per mode. All lookups are static, so the instance kept
 * by getInstance holds no state of its own.
 */
package com.intel.context.rules.engine;

import android.os.Bundle;
import android.util.Log;

import com.intel.context.RuleManager;
import com.intel.context.item.ContextType;

import java.util.HashMap;
import java.util.Map;

/**
 * Contains the predefined set of Providers parameters that allows to control their operation to conserve their energy consumption.
 */
public final class OperationModeSettings {
  /**
   * Set by every constructor call, so the most recently created instance replaces the one
   * getInstance returned earlier.
   */
  private static OperationModeSettings instance;
  
  /**
   * Used for FAST; its values are the shortest intervals and fewest rings of the three tables,
   * e.g. apps 3000 against 10000 regular and 20000 economy.
   */
  private static HashMap<ContextType, Bundle> fastSettings = new HashMap<ContextType, Bundle>();
  /**
   * Each static block runs at class load right after the map field above it is created, so the map
   * exists before it is filled.
   */
  static
  {
    Bundle pedometerFastBundle = new Bundle();
    pedometerFastBundle.putString("MODE", "fast");
    fastSettings.put(ContextType.PEDOMETER, pedometerFastBundle);
    
    Bundle audioFastBundle = new Bundle();
    // AUDIO uses the key "INTERVAL" rather than "MONITOR_INTERVAL", so the key name depends on the
    // context type.
    audioFastBundle.putLong("INTERVAL", 20L);
    fastSettings.put(ContextType.AUDIO, audioFastBundle);
    
    Bundle activityFastBundle = new Bundle();
    activityFastBundle.putString("MODE", "fast");
    fastSettings.put(ContextType.ACTIVITY_RECOGNITION, activityFastBundle);
    
    Bundle appsFastBundle = new Bundle();
    appsFastBundle.putInt("MONITOR_INTERVAL", 3000);
    fastSettings.put(ContextType.APPS, appsFastBundle);
    
    Bundle batteryFastBundle = new Bundle();
    batteryFastBundle.putInt("MONITOR_INTERVAL", 60000);
    batteryFastBundle.putString("OPERATION_MODE", "FULL_MODE");
    fastSettings.put(ContextType.BATTERY, batteryFastBundle);
    
    Bundle calendarFastBundle = new Bundle();
    // 15*60*1000L = 900000, stored with putLong; these long values must be read as long, unlike
    // the int "MONITOR_INTERVAL" used for apps and battery.
    calendarFastBundle.putLong("MONITOR_INTERVAL", 15*60*1000L);
    fastSettings.put(ContextType.CALENDAR, calendarFastBundle);
    
    Bundle callFastBundle = new Bundle();
    // CALL is set by ring count instead of an interval: 2 fast, 3 regular, 4 economy.
    callFastBundle.putInt("RINGS_PER_NOTIFICATION", 2);
    fastSettings.put(ContextType.CALL, callFastBundle);
    
    Bundle contactsFastBundle = new Bundle();
    contactsFastBundle.putLong("MONITOR_INTERVAL", 60*60*1000L);
    fastSettings.put(ContextType.CONTACTS, contactsFastBundle);
    
    Bundle networkFastBundle = new Bundle();
    networkFastBundle.putLong("MONITOR_INTERVAL", 10*60*1000L);
    fastSettings.put(ContextType.NETWORK, networkFastBundle);
  }
  
  /**
   * Used for REGULAR; same nine context types and keys as the fast table with larger values, e.g.
   * calendar 30*60*1000 = 1800000.
   */
  private static HashMap<ContextType, Bundle> regularSettings = new HashMap<ContextType, Bundle>();
  static
  {
    Bundle pedometerRegularBundle = new Bundle();
    pedometerRegularBundle.putString("MODE", "regular");
    regularSettings.put(ContextType.PEDOMETER, pedometerRegularBundle);
    
    Bundle audioRegularBundle = new Bundle();
    audioRegularBundle.putLong("INTERVAL", 120L);
    regularSettings.put(ContextType.AUDIO, audioRegularBundle);
    
    Bundle activityRegularBundle = new Bundle();
    activityRegularBundle.putString("MODE", "regular");
    regularSettings.put(ContextType.ACTIVITY_RECOGNITION, activityRegularBundle);
    
    Bundle appsRegularBundle = new Bundle();
    appsRegularBundle.putInt("MONITOR_INTERVAL", 10000);
    regularSettings.put(ContextType.APPS, appsRegularBundle);
    
    Bundle batteryRegularBundle = new Bundle();
    batteryRegularBundle.putInt("MONITOR_INTERVAL", 120000);
    batteryRegularBundle.putString("OPERATION_MODE", "MEDIUM_MODE");
    regularSettings.put(ContextType.BATTERY, batteryRegularBundle);
    
    Bundle calendarRegularBundle = new Bundle();
    calendarRegularBundle.putLong("MONITOR_INTERVAL", 30*60*1000L);
    regularSettings.put(ContextType.CALENDAR, calendarRegularBundle);
    
    Bundle callRegularBundle = new Bundle();
    callRegularBundle.putInt("RINGS_PER_NOTIFICATION", 3);
    regularSettings.put(ContextType.CALL, callRegularBundle);
    
    Bundle contactsRegularBundle = new Bundle();
    // 3*60*60*1000L = 10800000, three times the fast contacts value.
    contactsRegularBundle.putLong("MONITOR_INTERVAL", 3*60*60*1000L);
    regularSettings.put(ContextType.CONTACTS, contactsRegularBundle);
    
    Bundle networkRegularBundle = new Bundle();
    networkRegularBundle.putLong("MONITOR_INTERVAL", 30*60*1000L);
    regularSettings.put(ContextType.NETWORK, networkRegularBundle);
  }
  
  /**
   * Used for ECONOMY; battery keeps the regular interval of 120000 and differs only in its
   * operation mode string.
   */
  private static HashMap<ContextType, Bundle> slowSettings = new HashMap<ContextType, Bundle>();
  static
  {
    Bundle pedometerSlowBundle = new Bundle();
    pedometerSlowBundle.putString("MODE", "slow");
    slowSettings.put(ContextType.PEDOMETER, pedometerSlowBundle);
    
    Bundle audioSlowBundle = new Bundle();
    // 60*60 = 3600, thirty times the regular audio value of 120.
    audioSlowBundle.putLong("INTERVAL", 60*60L);
    slowSettings.put(ContextType.AUDIO, audioSlowBundle);
    
    Bundle activitySlowBundle = new Bundle();
    activitySlowBundle.putString("MODE", "slow");
    slowSettings.put(ContextType.ACTIVITY_RECOGNITION, activitySlowBundle);
    
    Bundle appsSlowBundle = new Bundle();
    appsSlowBundle.putInt("MONITOR_INTERVAL", 20000);
    slowSettings.put(ContextType.APPS, appsSlowBundle);
    
    Bundle batterySlowBundle = new Bundle();
    batterySlowBundle.putInt("MONITOR_INTERVAL", 120000);
    batterySlowBundle.putString("OPERATION_MODE", "ECONOMIZER_MODE");
    slowSettings.put(ContextType.BATTERY, batterySlowBundle);
    
    Bundle calendarSlowBundle = new Bundle();
    calendarSlowBundle.putLong("MONITOR_INTERVAL", 60*60*1000L);
    slowSettings.put(ContextType.CALENDAR, calendarSlowBundle);
    
    Bundle callSlowBundle = new Bundle();
    callSlowBundle.putInt("RINGS_PER_NOTIFICATION", 4);
    slowSettings.put(ContextType.CALL, callSlowBundle);
    
    Bundle contactsSlowBundle = new Bundle();
    contactsSlowBundle.putLong("MONITOR_INTERVAL", 6*60*60*1000L);
    slowSettings.put(ContextType.CONTACTS, contactsSlowBundle);
    
    Bundle networkSlowBundle = new Bundle();
    networkSlowBundle.putLong("MONITOR_INTERVAL", 2*60*60*1000L);
    slowSettings.put(ContextType.NETWORK, networkSlowBundle);
  }
  
  /**
   * One integer per mode: FAST 30*60 = 1800, REGULAR 60*60 = 3600, ECONOMY 12*60*60 = 43200.
   */
  private static Map<RuleManager.RULE_OPERATION_MODE,Integer> intervalsByMode = new HashMap<RuleManager.RULE_OPERATION_MODE, Integer>();
  static
  {
    intervalsByMode.put(RuleManager.RULE_OPERATION_MODE.FAST, 30*60);
    intervalsByMode.put(RuleManager.RULE_OPERATION_MODE.REGULAR, 60*60);
    intervalsByMode.put(RuleManager.RULE_OPERATION_MODE.ECONOMY, 12*60*60);
  }
  

  public OperationModeSettings()
  {
    instance = this;
  }
  
  /**
   * Gets a singleton reference.
   * @return The singleton reference.
   */
  public static OperationModeSettings getInstance()
  {
    if (instance == null)
      instance = new OperationModeSettings();
    return instance;
  }
  
  /**
   * Gets the predefined configuration bundle based on an operation mode and a context type.
   * @param mode The desired operation mode.
   * @param type The context type.
   * @return The bundle with the predefined operation mode settings, or null if there is none.
   */
  public static Bundle getSettings(RuleManager.RULE_OPERATION_MODE mode, ContextType type)
  {
    // Stays null when the mode has no table or the table has no entry for the type, e.g. any
    // context type outside the nine keyed here.
    Bundle result = null;
    HashMap<ContextType, Bundle> settings = null;
    // A null mode makes this enum switch throw NullPointerException.
    switch (mode)
    {
    case ECONOMY: 
      Log.d("OperationModeSettings", "Retrieving provider settings for 'Economy' Rule Operation Mode.");
      settings = slowSettings;
      break;
      
    case FAST:
      Log.d("OperationModeSettings", "Retrieving provider settings for 'Fast' Rule Operation Mode.");
      settings = fastSettings;
      break;
      
    // REGULAR continues into default, which only breaks, so settings stays regularSettings.
    case REGULAR:
      Log.d("OperationModeSettings", "Retrieving provider settings for 'Regular' Rule Operation Mode.");
      settings = regularSettings;
    default:
      break;
    }
    
    // The Bundle held in the table is returned itself, so changes a caller makes to it persist for
    // later lookups of the same mode and type.
    if (settings != null && settings.containsKey(type))
    {
      result = settings.get(type);
    }
    return result;
  }
  
  /**
   * Gets the default time interval for a specified operation mode.
   * @param mode The operation mode.
   * @return The time interval.
   */
  public static Integer getIntervalFor(RuleManager.RULE_OPERATION_MODE mode)
  {
    // Returns null for a mode with no entry; unboxing that null into an int throws
    // NullPointerException at the caller.
    return intervalsByMode.get(mode);
  }
}
