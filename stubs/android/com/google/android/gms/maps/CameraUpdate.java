// Stand-in for the Google Maps part of Google Play services: the map renderer is part of an
// on-device host program absent here, and the served maps AARs are AndroidX-based and do not fit
// this support-library code.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * A camera move, made by CameraUpdateFactory and applied by GoogleMap.animateCamera.
 */
public final class CameraUpdate {
    final CameraPosition mPosition;

    CameraUpdate(CameraPosition position) {
        mPosition = position;
    }
}
