/*
 * Turns a stream of location fixes into activity events (staying, in, out, moving) by tracking
 * which stored area the device is in. StrategyManager delivers fixes to onLocation, which filters
 * them and lets processSpecial handle disabled fixes. For other fixes it either keeps the current
 * area through isSameArea, or closes that area through processNewArea and then looks up or creates
 * the next one in AreaDatabase. Areas start as tentative routes and become places after five
 * minutes, or routes if left sooner. Events go to the listener that start sets and stop clears.
 */
package com.intel.context.provider.location.classifier;

import android.content.Context;
import android.location.Location;

import com.intel.context.item.LocationCurrent;
import com.intel.context.provider.location.classifier.storage.AreaDatabase;
import com.intel.context.provider.location.exception.LocationException;
import com.intel.context.provider.location.filter.FilterChain;
import com.intel.context.provider.location.filter.LocationFilter;
import com.intel.context.provider.location.request.LocationOptions;
import com.intel.context.provider.location.strategy.StrategyManager;
import com.intel.context.provider.location.strategy.IStrategyObserver;

import lombok.SneakyThrows;

/**
 * Location classification component implementation.
 *
 */
public final class LocationClassifier implements IStrategyObserver {
  private ClassifierListener listener = null;
  private StrategyManager strategyManager = null;
  /**
   * The area of the latest accepted fix; null until the first fix is classified.
   */
  private Area currentArea = null;
  private FilterChain filters = null;
  private AreaDatabase database = null;

  /**
   * Constructor with params.
   * 
   * @param androidContext Android context to get location updates
   */
  public LocationClassifier(final Context androidContext) {
    this.strategyManager = new StrategyManager(androidContext);

    // The database opens here already; start's open call only reopens it after a stop.
    this.database = new AreaDatabase(androidContext);

    this.filters = new FilterChain();
    LocationFilter locationFilter = new LocationFilter();
    this.filters.addFilter(locationFilter);
  }

  @Override
  public void onLocation(final Location location) {
    // A rejected location is not classified at all. The synthetic "disabled" fix (zero
    // coordinates) skips the filter, which would drop it.
    if (!location.getProvider().equals("disabled") && this.filters.isRejected(location)) {
      return;
    }

    Area processingArea = null;

    // processSpecial returns true only for disabled fixes, which never move the device to another
    // area.
    if (!processSpecial(location, this)) {
      if (this.currentArea != null) {
        if (isSameArea(location, this)) {
          return;
        }
        // Reached only when the fix lies outside the current area: that area is closed, its events
        // are sent and it is saved before the next one is looked up.
        processNewArea(location, this);
      }

      processingArea = this.database.findArea(location);
      if (processingArea == null) {
        processingArea = new Area(location);

        // Staying is reported only for the very first area; later new areas send nothing until
        // they are promoted or left.
        if (this.currentArea == null) {
            notifyNewEvent(processingArea.toCurrent("urn:activity:staying"));
        }

        this.currentArea = processingArea;

      } else {
        this.currentArea = processingArea;

        this.currentArea.reshape(location);
        this.currentArea.setLastUsed(location.getTime());

        // A stored area met again reports in for a place and moving for any other type.
        if (this.currentArea.getType().equals("place")) {
          notifyNewEvent(this.currentArea.toCurrent("urn:activity:in"));

        } else {
          notifyNewEvent(this.currentArea.toCurrent("urn:activity:moving"));

        }
      }
    }
  }

  /**
   * Notify the registered listener on a new event.
   *
   * @param location the new location event to notify
   */
  private void notifyNewEvent(final LocationCurrent location) {
    this.listener.onActivity(location);
  }

  /**
   * Start to classify the location data.
   * @param activityListener the {@link ClassifierListener} object
   * @param options unused, the strategy is started without options
   * @param filterChain unused, the strategy is started with a new empty filter chain
   * @throws LocationException Location exception
   */
  public void start(final ClassifierListener activityListener,
    final LocationOptions options,
    final FilterChain filterChain) throws LocationException {

    if (activityListener == null) {
      throw new IllegalArgumentException("ILocationClassifierListener object must not be null");
    }

    final LocationOptions internalOptions = null;

    final FilterChain internalChain = new FilterChain();

    // If starting the strategy fails, the database is closed again and the listener stays unset.
    this.database.open();
    try {
      this.strategyManager.startStrategy(
        StrategyManager.StrategyType.STRATEGY_NETWORK_OVER_GPS,
        internalOptions,
        this,
        internalChain);
    } catch (LocationException e) {
      this.database.close();
      throw e;
    }
    this.listener = activityListener;
  }

  /**
   * Stop the classification.
   */
  @SneakyThrows
  public void stop() {
      // If stopping the strategy throws, SneakyThrows passes the checked exception on without
      // declaring it, and the listener and database are left as they were.
      this.strategyManager.stopStrategy();
      this.listener = null;
      this.database.close();
  }

  private static boolean processSpecial(final Location location, final LocationClassifier classifier) {
      /**
       * Special areas:
       * - tentative area (must classify or time out before returning to current)
       */
      boolean isSpecial = false;

      if (location.getProvider().equals("disabled")) {
        isSpecial = true;

          if (classifier.currentArea != null
                  && classifier.currentArea.getType().equals("tentative route")) {

              // A tentative route becomes a place once a disabled fix arrives more than 300000 ms
              // (five minutes) after the area was created; it is then saved and reported as in.
              // lastUsed is updated either way.
              long timeDelta = location.getTime() - classifier.currentArea.getCreated();

              if (timeDelta > (5 * 60 * 1000)) {
                  classifier.currentArea.setType("place");
                  classifier.currentArea.setRowId(classifier.database.saveArea(classifier.currentArea));

                  classifier.notifyNewEvent(classifier.currentArea.toCurrent("urn:activity:in"));

              }
              classifier.currentArea.setLastUsed(location.getTime());
          }
      }

      return isSpecial;
  }

  private static boolean isSameArea(final Location location, final LocationClassifier classifier) {
    boolean isWithinArea = false;

    // Distance is measured from the fixed center, not the averaged location. The fix counts as in
    // the area when that distance is below fix accuracy plus radius: radius 100 and accuracy 30
    // accept anything under 130 m.
    float[] distance = { 0 };
    Location.distanceBetween(
      classifier.currentArea.getCenter().getLatitude(), classifier.currentArea.getCenter().getLongitude(),
      location.getLatitude(), location.getLongitude(),
      distance);

    if (distance[0] < location.getAccuracy() + classifier.currentArea.getRadius()) {
      isWithinArea = true;
      {
        classifier.currentArea.reshape(location);

        if (classifier.currentArea.getType().equals("tentative route")) {
            long timeDelta = location.getTime() - classifier.currentArea.getCreated();

            if (timeDelta > (5 * 60 * 1000)) {
                classifier.currentArea.setType("place");

                classifier.notifyNewEvent(classifier.currentArea.toCurrent("urn:activity:in"));
                classifier.currentArea.setLastUsed(location.getTime());
                classifier.database.saveArea(classifier.currentArea);

            }
        } else if (classifier.currentArea.getType().equals("route")) {
            // A route is timed from lastUsed rather than from creation; reshape leaves lastUsed
            // unchanged.
            long timeDelta = location.getTime() - classifier.currentArea.getLastUsed();

            if (timeDelta > (5 * 60 * 1000)) {
                classifier.currentArea.setType("place");

                classifier.notifyNewEvent(classifier.currentArea.toCurrent("urn:activity:in"));
                classifier.currentArea.setLastUsed(location.getTime());
                classifier.database.saveArea(classifier.currentArea);

            }
        }

      }

    }

    return isWithinArea;
}

  private static void processNewArea(final Location location, final LocationClassifier classifier) {
      // Leaving a tentative route older than five minutes reports it as a place entered and left
      // at once. A younger one becomes a route and reports moving, a place reports out, and a
      // route reports nothing.
      if (classifier.currentArea.getType().equals("tentative route")) {

          long timeDelta = location.getTime() - classifier.currentArea.getCreated();

          if (timeDelta > (5 * 60 * 1000)) {
              classifier.currentArea.setType("place");

              classifier.notifyNewEvent(classifier.currentArea.toCurrent("urn:activity:in"));
              classifier.currentArea.setLastUsed(location.getTime());

              classifier.notifyNewEvent(classifier.currentArea.toCurrent("urn:activity:out"));

          } else {
              classifier.currentArea.setType("route");

              classifier.notifyNewEvent(classifier.currentArea.toCurrent("urn:activity:moving"));
          }
      } else if (classifier.currentArea.getType().equals("place")) {
          classifier.currentArea.setLastUsed(location.getTime());

          classifier.notifyNewEvent(classifier.currentArea.toCurrent("urn:activity:out"));
      }

      // The area is saved whatever its type, so later findArea calls can match it.
      classifier.database.saveArea(classifier.currentArea);
  }
}
