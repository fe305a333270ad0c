/*
 * Records each location update in the static LocationHelper.lastLocation and ignores provider
 * status changes.
 */
package com.elvevik.fenvolin.util;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Keeps the newest network location for the common request parameters.
 */
class NetworkLocationListener implements LocationListener {

    @Override
    public void onLocationChanged(Location location) {
        // Overwrites without comparing accuracy or time, so the last update delivered wins; the
        // field is static and shared by all instances.
        LocationHelper.lastLocation = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
