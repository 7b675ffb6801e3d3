/*
 * Supplies the device location to a Google Map and to callers through the fused location API of
 * Google Play services. The map hands in a listener through activate, and fused updates started by
 * requestUpdate arrive in onLocationChanged. That method forwards each update to the listener and
 * caches it in a static field that all instances share and getLastLocation returns. activate
 * replays the cached fix at once, so the map has a position before the next update. Permission
 * helpers gate the fused calls, and the settings dialog sends the user to the system location
 * screen.
 */
package com.mivevik.dearcar.engine;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.mivevik.dearcar.utils.DialogUtils;

public class CurrentLocationProvider implements LocationSource, LocationListener, GoogleMap.OnMyLocationButtonClickListener{
    /**
     * Request codes that callers can pass as reqCode; the chosen code comes back in the activity's
     * permission result callback.
     */
    public static final int REQUEST_LOCATION = 45;
    public static final int REQUEST_UPDATE = 54;

    private static final long POLLING_FREQ = 1000 * 5;
    private static final long FASTEST_UPDATE_FREQ = 1000 * 2;
    private static final float MIN_DISTANCE = 5; // meters

    /**
     * One request object is shared by all instances; each constructor call sets the same values on
     * it (5000 ms interval, 2000 ms fastest interval, 5 m smallest displacement), so building
     * several providers leaves its settings unchanged.
     */
    private static final LocationRequest REQUEST = LocationRequest.create()
            .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

    private OnLocationChangedListener mListener;
    /**
     * Static, so the latest fix outlives any one provider and a newly activated listener can still
     * receive it.
     */
    private static Location mLastLocation;

    public CurrentLocationProvider(Context context, GoogleApiClient apiClient)
    {
        REQUEST.setInterval(POLLING_FREQ);
        REQUEST.setFastestInterval(FASTEST_UPDATE_FREQ);
        REQUEST.setSmallestDisplacement(MIN_DISTANCE);
    }

    @Override
    public boolean onMyLocationButtonClick() {
        // Returning false lets the map keep its default behaviour of moving the camera to the
        // user's location.
        return false;
    }

    @Override
    public void activate(OnLocationChangedListener listener) {

        mListener = listener;
        // Replay the cached fix so the map gets a position without waiting for the next update.
        if ( mLastLocation!=null )
        {
            mListener.onLocationChanged( mLastLocation );
        }
    }

    @Override
    public void deactivate() {
        // After this, updates are still cached but no longer forwarded.
        mListener = null;
    }

    @Override
    public void onLocationChanged(Location location) {
        if(mListener != null)
        {
            mListener.onLocationChanged(location);

        }
        // Cached even when no listener is attached, for later activate and getLastLocation calls.
        mLastLocation = location;
    }

    @Nullable
    public Location getNowLocation(GoogleApiClient apiClient, Activity activity)
    {
        // Without permission this returns null; with permission the fused API can still return
        // null when it has no fix yet.
        if ( checkPermission(activity)) {
            return LocationServices.FusedLocationApi
                    .getLastLocation(apiClient);
        }
        return null;
    }

    @Nullable
    public Location getNowLocationNoPermissionCheck(GoogleApiClient apiClient, Activity activity)
    {
        if ( ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ) {
            return LocationServices.FusedLocationApi
                    .getLastLocation(apiClient);
        }
        return null;
    }
    
    public void requestUpdate(GoogleApiClient googleApi, Activity activity)
    {
        if ( checkPermission(activity)) {
            // Updates are delivered to this object's onLocationChanged; without permission nothing
            // is requested and no prompt is shown.
            LocationServices.FusedLocationApi
                    .requestLocationUpdates(googleApi, REQUEST, this);
        }
    }
    
    public boolean isLocationEnabled(Context context){
        boolean gps_enabled=false,network_enabled=false;

        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        //exceptions will be thrown if provider is not permitted.
        try{gps_enabled=lm.isProviderEnabled(LocationManager.GPS_PROVIDER);}catch(Exception ex){}
        try{network_enabled=lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);}catch(Exception ex){}

        // True if either the GPS or the network provider is on; a provider whose check threw
        // counts as off.
        return gps_enabled || network_enabled;

    }

    public static Location getLastLocation() {
        return mLastLocation;
    }

    public void showEnableLocationDialog(final Activity activity)
    {
        // OK opens the system location settings screen and then closes the dialog; Cancel only
        // closes it.
        DialogUtils.showConfirmDialog("Location services", "Please enable Location", activity, new DialogUtils.MyDialogInterface() {
            @Override
            public void onOk(Dialog dialog) {
                Intent myIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                activity.startActivity(myIntent);
                dialog.dismiss();
            }

            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onDismiss(Dialog dialog) {

            }
        }, "Ok", "Cancel");
    }

    /** 
     * Check if the app has fine or coarse location permission
     * 
     * @param activity 
     */ 
    public static boolean checkPermission(Activity activity)
    {
         return ( ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED );

    }

    public static boolean requestPermission(Activity activity, int reqCode)
    {
        // Only fine location is requested, though coarse alone satisfies checkPermission; false
        // means the answer arrives later through the activity's permission callback with reqCode.
        if ( checkPermission(activity) ) {
            return true;
        } else {
            // We don't have permission, so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    reqCode
            );
            return false;
        }
    }
}
