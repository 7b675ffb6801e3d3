/*
 * Callback that receives a single Location once one has been obtained.
 */
package com.mivevik.dearcar.interfaces;

import android.location.Location;

public interface GetLocationListener {
    void onLocationReceived(Location location);
}
