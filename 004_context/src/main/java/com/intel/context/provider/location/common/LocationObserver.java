/*
 * Receives location updates and hands each non-null fix to the strategy observer unless the
 * optional filter chain rejects it. A disabled provider is reported through the same onLocation
 * call, as a location whose provider is "disabled" and which carries only the current time. The
 * observer must therefore tell the two cases apart by provider.
 */
package com.intel.context.provider.location.common;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.intel.context.provider.location.filter.IFilterChain;
import com.intel.context.provider.location.strategy.IStrategyObserver;

import java.util.Date;

public class LocationObserver implements LocationListener {

  public LocationObserver(IStrategyObserver strategyObserver, IFilterChain filterChain) {
    if (strategyObserver == null) {
      throw new IllegalArgumentException("IStrategyObserver object must not be null");
    }
    mStrategyObserver = strategyObserver;
    // A null chain is allowed and means every non-null location is forwarded.
    mFilterChain = filterChain;
  }

  private IStrategyObserver mStrategyObserver = null;
  private IFilterChain mFilterChain = null;

  @Override
  public void onLocationChanged(Location location) {

    if (location == null) {
      return;
    }

    if (mFilterChain != null) {
      // applyFilter returns true on rejection, which is the reverse of IFilter.pass.
      boolean rejected = mFilterChain.applyFilter(location);
      if (rejected) {
        return;
      }
    }
    mStrategyObserver.onLocation(location);
  }

  @Override
  public void onProviderDisabled(String provider) {
    Location disabledLocation = new Location("disabled");
    long now = (new Date()).getTime();
    disabledLocation.setTime(now);
    mStrategyObserver.onLocation(disabledLocation);
  }

  @Override
  public void onProviderEnabled(String provider) {
    // we do not care
  }

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) {
    // we do not care
  }

}
