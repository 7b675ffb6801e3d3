// Stand-in for Google Play services: Play services is an on-device host program, absent here;
// the fused location provider is played by Android's own LocationManager.
package com.google.android.gms.location;

import android.location.Location;

/**
 * Receives the fixes asked for with FusedLocationProviderApi.requestLocationUpdates.
 */
public interface LocationListener {
    void onLocationChanged(Location location);
}
