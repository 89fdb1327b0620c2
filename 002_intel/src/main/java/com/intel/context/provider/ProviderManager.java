package com.intel.context.provider;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.intel.aware.awareservice.client.AwareClientUtils;
import com.intel.aware.csp.datalooper.CSDKDataLooperFactory;
import com.intel.context.action.ActionException;
import com.intel.context.action.ActionManager;
import com.intel.context.action.ActionType;
import com.intel.context.core.ProviderEnableException;
import com.intel.context.error.ContextError;
import com.intel.context.exception.ContextProviderException;
import com.intel.context.item.ContextType;
import com.intel.context.item.Item;
import com.intel.context.looper.ContextLooperCallback;
import com.intel.context.provider.audio.FallbackAudioProvider;
import com.intel.context.provider.activity.ActivityRecognitionProvider;
import com.intel.context.provider.apps.InstalledAppsProvider;
import com.intel.context.provider.apps.RunningAppsProvider;
import com.intel.context.provider.battery.BatteryStateProvider;
import com.intel.context.provider.beacon.BeaconProvider;
import com.intel.context.provider.calendar.CalendarProvider;
import com.intel.context.provider.deviceinfo.DeviceInfoProvider;
import com.intel.context.provider.impl.deviceposition.DevicePositionProvider;
import com.intel.context.provider.impl.eartouch.EarTouchProvider;
import com.intel.context.provider.impl.energyexpenditure.EnergyExpenditureProvider;
import com.intel.context.provider.impl.flick.FlickProvider;
import com.intel.context.provider.glyph.GlyphProvider;
import com.intel.context.provider.instantactivity.InstantActivityProvider;
import com.intel.context.provider.lift.LiftProvider;
import com.intel.context.provider.worker.WorkerProvider;
import com.intel.context.provider.network2.NetworkProvider;
import com.intel.context.provider.panzoomtilt.PanZoomTiltProvider;
import com.intel.context.provider.pedometer.PedometerProvider;
import com.intel.context.provider.shaking.ShakingProvider;
import com.intel.context.provider.tapping.TappingProvider;
import com.intel.context.provider.ringing.RingingProvider;
import com.intel.context.provider.builtin.telephony.contacts.ContactsProvider;
import com.intel.context.provider.sms.SmsStateProvider;
import com.intel.context.provider.terminal.TerminalContextProvider;
import com.intel.context.provider.udg.UdgContextProvider;
import com.intel.context.provider.custom.CustomProviderDescriptor;
import com.intel.context.provider.custom.CustomProviderLoader;
import com.intel.context.provider.location.LocationProvider;
import com.intel.context.provider.unsupported.UnsupportedProvider;
import com.intel.context.provider2.SyncException;
import com.intel.context.provider2.TimedSyncStrategy;
import com.intel.util.ContextLocator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is the registry and manager of all State Providers.
 * All Providers must be registered in this class,
 * but they are not started on instance creation. Instead the Providers can be started or
 * stopped individually by using the enable or disable methods.<br>
 * <br>
 * If a state provider publishes an update, this class will execute every registered update
 * trigger that is used for this state.
 * 
 */
public class ProviderManager implements IProviderPublisher
{
  private static final String TAG = ProviderManager.class.getName();

  /** Registers all known Providers, keyed by their state type identifier */
  private static final HashMap<String, ProviderHolder> stateProviders = new HashMap<String, ProviderHolder>();
  /**
   * Alias lists keyed by type identifier. Only registerProviderWithAliases fills this map.
   */
  private static final HashMap<String, ProviderConfig> providerConfigs = new HashMap<String, ProviderConfig>();
  /**
   * Holds only the custom types added by loadCustomProviders. It is consulted when checking for
   * item class name clashes.
   */
  private static final ArrayList<ContextType> registeredTypes = new ArrayList<ContextType>();
  private ActionManager triggerManager = null;
  private Context context = null;

  /**
   * Create a new ProviderManager, This Method pre register all core providers
   */
  public ProviderManager(Context context, ActionManager triggerManager)
  {
    super();
    this.context = context;
    this.triggerManager = triggerManager;

    // One factory instance is shared by all looper-based providers below.
    CSDKDataLooperFactory csdkDataLooperFactory = CSDKDataLooperFactory.get();

    // Registration only creates disabled holders, and nothing starts until enable. The maps are
    // static, so a new ProviderManager replaces holders registered by an earlier one, along with
    // their enabled state.
    this.registerProvider(ContextType.LOCATION, new LocationProvider());
    this.registerProvider(ContextType.CALL, new RingingProvider());
    this.registerProvider(ContextType.BATTERY, new BatteryStateProvider());
    this.registerProvider(ContextType.BEACONS, new BeaconProvider());
    this.registerProvider(ContextType.APPS, new RunningAppsProvider());
    this.registerProvider(ContextType.MUSIC, new WorkerProvider());
    this.registerProvider(ContextType.CALENDAR, new CalendarProvider());
    this.registerProvider(ContextType.NETWORK, new NetworkProvider());
    this.registerProvider(ContextType.INSTALLED_APPS, new InstalledAppsProvider());
    this.registerProvider(ContextType.CONTACTS, new ContactsProvider());
    this.registerProvider(ContextType.MESSAGE, new SmsStateProvider());
    this.registerProvider(ContextType.DEVICE_INFORMATION, new DeviceInfoProvider());
    // Each looper-based provider gets a callback bound to its own context type.
    this.registerProvider(ContextType.ACTIVITY_RECOGNITION, new ActivityRecognitionProvider(new ContextLooperCallback(
        ContextType.ACTIVITY_RECOGNITION), csdkDataLooperFactory));
    this.registerProvider(ContextType.AUDIO, new FallbackAudioProvider());
    this.registerProvider(ContextType.TERMINAL_CONTEXT, new TerminalContextProvider(new ContextLooperCallback(
        ContextType.TERMINAL_CONTEXT), csdkDataLooperFactory));
    // These types are registered with UnsupportedProvider, so enable finds a holder instead of
    // throwing "not registered".
    this.registerProvider(ContextType.LOCATION_VISITS, new UnsupportedProvider());
    this.registerProvider(ContextType.RATING, new UnsupportedProvider());
    this.registerProvider(ContextType.PEDOMETER, new PedometerProvider(new ContextLooperCallback(
        ContextType.PEDOMETER), csdkDataLooperFactory));
    this.registerProvider(ContextType.TAPPING, new TappingProvider(new ContextLooperCallback(ContextType.TAPPING),
        csdkDataLooperFactory));
    this.registerProvider(ContextType.SHAKING, new ShakingProvider(new ContextLooperCallback(ContextType.SHAKING),
        csdkDataLooperFactory));
    this.registerProvider(ContextType.INSTANT_ACTIVITY, new InstantActivityProvider(new ContextLooperCallback(
        ContextType.INSTANT_ACTIVITY), csdkDataLooperFactory));
    this.registerProvider(ContextType.GESTURE_EAR_TOUCH, new EarTouchProvider(
        new ContextLooperCallback(ContextType.GESTURE_EAR_TOUCH), csdkDataLooperFactory));
    this.registerProvider(ContextType.GLYPH, new GlyphProvider(new ContextLooperCallback(ContextType.GLYPH),
        csdkDataLooperFactory));
    this.registerProvider(ContextType.DEVICE_POSITION, new DevicePositionProvider(new ContextLooperCallback(
        ContextType.DEVICE_POSITION), csdkDataLooperFactory));
    this.registerProvider(ContextType.GESTURE_FLICK, new FlickProvider(new ContextLooperCallback(
        ContextType.GESTURE_FLICK), csdkDataLooperFactory));
    this.registerProvider(ContextType.LIFT, new LiftProvider(new ContextLooperCallback(ContextType.LIFT),
        csdkDataLooperFactory));
    this.registerProvider(ContextType.PANZOOMTILT, new PanZoomTiltProvider(new ContextLooperCallback(
        ContextType.PANZOOMTILT), csdkDataLooperFactory));
    this.registerProvider(ContextType.USER_DEFINED_GESTURE, new UdgContextProvider(new ContextLooperCallback(
        ContextType.USER_DEFINED_GESTURE), csdkDataLooperFactory));
    this.registerProvider(ContextType.ENERGY_EXPENDITURE, new EnergyExpenditureProvider(new ContextLooperCallback(
        ContextType.ENERGY_EXPENDITURE), csdkDataLooperFactory));

    // Runs after the core registrations. Registration uses put, so a custom type whose identifier
    // equals a core one replaces that holder.
    loadCustomProviders();
  }

  /**
   * This method loads and registers the custom state providers found by the custom provider loader
   */
  private void loadCustomProviders()
  {
    CustomProviderLoader loader = new CustomProviderLoader(context);
    ArrayList<CustomProviderDescriptor> providerDescriptors = loader.loadDescriptors();

    // Descriptors are processed in list order. A type added here counts as registered in the item
    // class check for later descriptors.
    for (CustomProviderDescriptor descriptor : providerDescriptors)
    {
      Class<?> itemClass = descriptor.getItemClass();
      if (itemClass == null)
      {
        Log.e(TAG, "Inexistent item class for provider " + descriptor.getUrn());
        continue;
      }
      // Clashes are detected by simple class name only. Item classes in different packages that
      // share a simple name are treated as duplicates.
      if (isItemClassRegistered(itemClass))
      {
        Log.e(TAG, "Item class " + descriptor.getItemClassName() + " from custom provider " + descriptor.getUrn()
            + " is already registered in the system. Please use a different item class name.");
        continue;
      }
      String strClass = descriptor.getClassName();
      try
      {
        // The URN is validated before the class is loaded, so an invalid URN never instantiates
        // anything.
        if (AwareClientUtils.isValidUrn(descriptor.getUrn()))
        {
          // The class needs a public no-argument constructor. Load and instantiation failures are
          // logged by the catches below, and the loop moves on to the next descriptor.
          Class<?> classObj = Class.forName(strClass);
          IStateProvider csp = (IStateProvider) classObj.newInstance();

          ContextType type = new ContextType(descriptor.getUrn(), descriptor.getUrn(),
                          descriptor.getItemClass(), true, false);
          // When a library name is present, it is stored as the single alias in providerConfigs.
          if (descriptor.getLibraryName() == null)
            registerProvider(type, csp);
          else
            registerProviderWithAliases(type, csp, descriptor.getLibraryName());

          registeredTypes.add(type);

          boolean pushToCloudSensing = descriptor.getPushToCloudSensing();

          // Only the cloud push flag comes from the descriptor. The other strategy arguments are
          // the same for every custom type.
          TimedSyncStrategy syncStrategy = new TimedSyncStrategy(null, 0L, false, pushToCloudSensing, false, false, this.triggerManager, this.context);

          try
          {
            // A sync setup failure is logged and leaves the provider registered.
            ContextLocator.getContextProvider(this.context).setSyncStrategy(type, syncStrategy);
          } catch (SyncException e)
          {
            Log.e(TAG, "Error trying to set an item cloud sync strategy for custom context type: "+type.toString());
          }
        } else
        {
          Log.e(TAG, "Custom Provider '" + descriptor.getUrn() + "' is not valid. "
              + "The URN Identifier must follow the format: '" + "urn:company:context:provider'");
          continue;
        }
      } catch (ClassNotFoundException e)
      {
          Log.e(TAG, "Unable to find class " + strClass);
      } catch (IllegalAccessException e)
      {
          Log.e(TAG, "Unable to acccess class " + strClass);
      } catch (InstantiationException e)
      {
          Log.e(TAG, "Unable to instantiate class " + strClass);
      } catch (RuntimeException e)
      {
          Log.e(TAG, "Unable to instantiate class " + strClass);
      }
    }
  }

  /**
   * Compares simple names against both built-in and custom types. A null class never counts as
   * registered.
   */
  private static boolean isItemClassRegistered(Class<?> itemClass)
  {
    if (itemClass == null)
      return false;

    String simpleClassName = itemClass.getSimpleName();
    for (ContextType type : ContextType.values())
    {
      if (type.getItemClass().getSimpleName().equals(simpleClassName))
        return true;
    }
    for (ContextType type : registeredTypes)
    {
      if (type.getItemClass().getSimpleName().equals(simpleClassName))
        return true;
    }
    return false;
  }

  /**
   * For each device id starting with urn + "/", returns the text after the first "/". For example,
   * "urn:a:context:p/lib" with urn "urn:a:context:p" yields "lib". The list is empty when nothing
   * matches.
   */
  public static List<String> getAliases(String urn)
  {
    ArrayList<String> aliases = new ArrayList<String>();
    for (String cType : providerConfigs.keySet())
    {
      ProviderConfig pc = providerConfigs.get(cType);
      for (String di : pc.getPaths())
      {
        if (di.startsWith(urn + "/"))
        {
          String alias = di.substring(di.indexOf("/") + 1);
          aliases.add(alias);
        }
      }
    }
    return aliases;
  }

  /**
   * Registers a new Provider.
   * 
   * @param type the registered State Update Type
   * @param provider the registered Publisher of the State Update.
   */
  private synchronized void registerProvider(ContextType type, IStateProvider provider)
  {
    // The type identifier is the only key, so a repeated identifier replaces the earlier holder.
    String key = type.getIdentifier();

    stateProviders.put(key, new ProviderHolder(provider));
  }

  /**
   * Registers a new Provider with one or more aliases.
   * 
   * @param type
   *          the registered State Update Type
   * @param provider
   *          the registered Publisher of the State Update.
   * @param aliases
   *          aliases of the same Provider
   */
  private void registerProviderWithAliases(ContextType type, IStateProvider provider,
      String... aliases)
  {
    // The provider is registered under its identifier first. Aliases only add a providerConfigs
    // entry.
    registerProvider(type, provider);

    /* Save the aliases too, for easier access to Provider */
    ArrayList<String> deviceIds = new ArrayList<String>();
    for (String alias : aliases)
      deviceIds.add(alias);
    providerConfigs.put(type.getIdentifier(), new ProviderConfig(type, deviceIds, ""));
  }

  /** The StateProvider uses this method to publish a new state Update. */
  @Override
  public final synchronized void updateState(Item data)
  {
    // Synchronized so that provider callbacks on this instance run their triggers one at a time.
    try
    {
      // Trigger failures are logged and not passed back to the publishing provider.
      this.triggerManager.trigger(ActionType.STATE_UPDATE, data, null);
    } catch (ActionException ex)
    {
      Log.e(TAG, "Error executing trigger");
    }
  }

  /** The StateProvider uses this method to publish an Error. */
  @Override
  public final synchronized void onError(ContextError error)
  {
    Log.e(TAG, "Provider Error");
    try
    {
      // As with updates, trigger failures stay here and do not reach the provider.
      this.triggerManager.trigger(ActionType.NOTIFY_ERROR, error, null);
    } catch (ActionException ex)
    {
      Log.e(TAG, "Error executing trigger");
    }
  }

  /**
   * Enable the Provider that matches the given state. This method will throw an Exception if the
   * state does not exist or the Provider is already enabled.
   * 
   * @param appContext the android context needed to access the state providers
   *          internally.
   * @param type the type / state of the new Provider
   * @param options a Bundle with options.
   * @throws ContextProviderException
   * @throws ProviderEnableException 
   */
  public final void enable(Context appContext, ContextType type, Bundle options) throws ContextProviderException, ProviderEnableException
  {
    if (type == null)
      throw new IllegalArgumentException("state parameter must not be null");

    // Looks up the exact identifier first, then falls back to a suffix match on the registered
    // keys.
    ProviderHolder holder = ProviderManager.stateProviders.get(type.getIdentifier());
    if (holder == null)
      holder = findProviderByAlias(type.getIdentifier());

    if (holder != null)
    {
      // Throws ProviderEnableException if this provider is already enabled.
      holder.start(appContext, this, options);
    } else
      throw new IllegalArgumentException("State Provider not registered");
  }

  @SuppressWarnings("javadoc")
  private static ProviderHolder findProviderByAlias(String name)
  {
    // Suffix match over a HashMap. If several keys end with name, which one is returned is not
    // fixed. An empty name matches any key.
    for (Map.Entry<String, ProviderHolder> entry : ProviderManager.stateProviders.entrySet())
    {
      if (entry.getKey().endsWith(name))
      {
        return entry.getValue();
      }
    }
    return null;
  }

  @SuppressWarnings("javadoc")
  public static String findIdentifierByAlias(String name)
  {
    // Same suffix rule as findProviderByAlias, but returns the key. Returns null when nothing
    // matches.
    for (Map.Entry<String, ProviderHolder> entry : ProviderManager.stateProviders.entrySet())
    {
      if (entry.getKey().endsWith(name))
        return entry.getKey();
    }
    return null;
  }

  /**
   * Disable the Provider that matches the given state. This method will throw an Exception if the
   * state does not exist.
   * 
   * @param type The type of the requested State
   */
  public final void disable(ContextType type) throws ContextProviderException
  {
    // type must be non-null. Stop failures are logged inside stopProvider rather than thrown from
    // here.
    ProviderHolder holder = ProviderManager.stateProviders.get(type.getIdentifier());
    if (holder == null)
      holder = findProviderByAlias(type.getIdentifier());

    if (holder != null)
    {
      ProviderManager.stopProvider(holder);
    } else
      throw new IllegalArgumentException("State Provider not registered");
  }

  /**
   * Disables all states in the current instance.
   */
  public final void disableAll()
  {
    // One failing stop does not prevent the rest, since stopProvider catches the failure.
    for (ProviderHolder holder : ProviderManager.stateProviders.values())
    {
      ProviderManager.stopProvider(holder);
    }
  }

  /**
   * Checks if the single provider is running. This Function will throw an Exception if the
   * provider is not registered.
   * 
   * @param type The identifier of the requested State
   * @return True if the provider is running, otherwise False
   * @throws ContextProviderException
   */
  public static final boolean isRunning(String type) throws ContextProviderException
  {
    // Exact key lookup only; aliases are not resolved here.
    ProviderHolder provider = ProviderManager.stateProviders.get(type);
    if (provider != null)
      return provider.isEnabled();
    else
      throw new ContextProviderException("State Provider not registered");
  }

  private static void stopProvider(ProviderHolder provider)
  {
    try
    {
      // Only enabled holders are stopped, so disabling an already stopped provider does nothing.
      if (provider.isEnabled())
      {
        provider.stop();
      }
    } catch (ContextProviderException e)
    {
      Log.e(TAG, "Error stopping provider");
    }
  }

  /**
   * Check if any provider other than the device information provider is running.
   * 
   * @return True if at least one Provider is running, otherwise False
   */
  public static boolean anyProviderRunning()
  {
    boolean running = false;

    for (Map.Entry<String, ProviderHolder> entry : ProviderManager.stateProviders.entrySet())
    {
      // Device information is excluded, so if it is the only provider running, the result is
      // false.
      if (entry.getKey().equals(ContextType.DEVICE_INFORMATION.getIdentifier()))
        continue;

      try
      {
        if (isRunning(entry.getKey()))
        {
          running = true;
          // The first running provider is enough to answer.
          break;
        }
      } catch (ContextProviderException e)
      {
        Log.e(TAG, "Error verifying if providers are running");
      }
    }

    return running;
  }

  /**
   * is the Provider linked to the State running
   * 
   * @param type
   *          the type of the state
   * @return is the provider running
   */
  public static boolean isRunning(ContextType type)
  {
    boolean running = false;
    try
    {
      // An unregistered type reports false instead of throwing.
      running = isRunning(type.getIdentifier());
    } catch (ContextProviderException e)
    {
      Log.e(TAG, "Error verifying if providers are running");
    }
    return running;
  }

  public static List<ContextType> getRegisteredTypes()
  {
    // Returns the shared static list itself, not a copy. Caller changes affect later item class
    // checks.
    return registeredTypes;
  }
}
