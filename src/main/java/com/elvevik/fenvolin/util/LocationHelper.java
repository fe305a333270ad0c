/*
 * Keeps a lazily fetched LocationManager and the most recent network-provider location in static
 * fields shared by all callers.
 */
package com.elvevik.fenvolin.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.elvevik.fenvolin.log.Logger;
import com.elvevik.fenvolin.log.LoggerFactory;

public class LocationHelper {
    private static LocationManager locationManager;
    private static LocationListener listener = new NetworkLocationListener();
    static Location lastLocation;
    static Logger log = LoggerFactory.getLogger();

    /**
     * A null from the provider keeps the previously cached value, which may itself still be null.
     */
    public static Location getLastLocation(Context context) {
        if (locationManager == null) {
            locationManager = (LocationManager) AppContext.getContext().getSystemService(Context.LOCATION_SERVICE);
        }
        Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (location != null) {
            lastLocation = location;
        }
        return lastLocation;
    }

    public static void startLocationUpdates(Context context) {
        if (locationManager == null) {
            locationManager = (LocationManager) AppContext.getContext().getSystemService(Context.LOCATION_SERVICE);
        }
        // A minimum time and distance of zero ask for every update the provider delivers.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0F, listener);
    }

    /**
     * Requires locationManager to have been set by an earlier call to getLastLocation or
     * startLocationUpdates.
     */
    public static void stopLocationUpdates(Context context) {
        locationManager.removeUpdates(listener);
    }

}
