// Stand-in for the Google Maps part of Google Play services: the map renderer is part of an
// on-device host program absent here, and the served maps AARs are AndroidX-based and do not fit
// this support-library code.
package com.google.android.gms.maps;

import android.location.Location;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * A map with nothing drawn but a real camera: animateCamera moves it at once and
 * getCameraPosition reads it. With the my-location layer on, the LocationSource is active and
 * each fix it gives goes to the OnMyLocationChangeListener.
 */
public final class GoogleMap {

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private LocationSource mLocationSource;
    private boolean mMyLocationEnabled;
    private OnMyLocationChangeListener mOnMyLocationChangeListener;

    private final LocationSource.OnLocationChangedListener mFixes = new LocationSource.OnLocationChangedListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (mMyLocationEnabled && mOnMyLocationChangeListener != null) {
                mOnMyLocationChangeListener.onMyLocationChange(location);
            }
        }
    };

    GoogleMap() {
    }

    public void animateCamera(CameraUpdate update) {
        mCamera = update.mPosition;
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public void setLocationSource(LocationSource source) {
        if (mMyLocationEnabled && mLocationSource != null) mLocationSource.deactivate();
        mLocationSource = source;
        if (mMyLocationEnabled && mLocationSource != null) mLocationSource.activate(mFixes);
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == mMyLocationEnabled) return;
        mMyLocationEnabled = enabled;
        if (mLocationSource == null) return;
        if (enabled) {
            mLocationSource.activate(mFixes);
        } else {
            mLocationSource.deactivate();
        }
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        mOnMyLocationChangeListener = listener;
    }
}
