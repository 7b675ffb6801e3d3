// Stand-in for the Google Maps part of Google Play services: the map renderer is part of an
// on-device host program absent here, and the served maps AARs are AndroidX-based and do not fit
// this support-library code.
package com.google.android.gms.maps;

import android.location.Location;

/**
 * Feeds the map's my-location layer: activated when the layer is turned on.
 */
public interface LocationSource {

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }

    void activate(OnLocationChangedListener listener);

    void deactivate();
}
