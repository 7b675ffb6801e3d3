// Stand-in for the Google Maps part of Google Play services: the map renderer is part of an
// on-device host program absent here, and the served maps AARs are AndroidX-based and do not fit
// this support-library code.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position);
    }
}
