package com.mivevik.dearcar.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permission requests made on behalf of a fragment.
 */
public class PermissionUtils {

    /**
     * Returns true when fine and coarse location are already granted. Otherwise asks for both;
     * the answer arrives in the fragment's onRequestPermissionsResult with requestCode.
     */
    public static boolean checkLocationPermissions(Fragment fragment, int requestCode) {
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        boolean granted = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(fragment.getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        if (!granted)
            fragment.requestPermissions(permissions, requestCode);
        return granted;
    }
}
