package com.mivevik.dearcar.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class MapUtils {

    private static final String TAG = MapUtils.class.getName();


	/**
     * Convert Location to Address
     *
     * @param context the current application context
     * @param latlon  the location we want the address of
     * @return the Address associated with the passed Location, or null if there is not exactly one
     */
    public static Address getAddressForLocation(Context context, LatLng latlon) throws IOException {
        if (latlon == null)
            return null;

        double latitude = latlon.latitude;
        double longitude = latlon.longitude;

        List<Address> addresses = null;

        // Addresses come back in the device's default locale.
        Geocoder gc = new Geocoder(context, Locale.getDefault());
        // maxResults 1 means the list holds at most one entry, so an empty result gives null. An
        // IOException from the geocoder propagates to the caller.
        addresses = gc.getFromLocation(latitude, longitude, 1); // get the found Address Objects

        // The geocoder may answer null when it finds nothing or has no backend.
        if (addresses != null && addresses.size() == 1)
            return addresses.get(0);
        else return null;
    }


    /**
     * Convert Location to Address
     *
     * @param context the current application context
     * @param latlon  the location we want the address of
     * @return the Address associated with the passed Location, or null if there is not exactly one
     */
    public static Address getAddressForLocation(Context context, Location latlon) throws IOException {
        // Same lookup as the LatLng overload, with coordinates taken from a Location.
        if (latlon == null)
            return null;

        double latitude = latlon.getLatitude();
        double longitude = latlon.getLongitude();

        List<Address> addresses = null;

        Geocoder gc = new Geocoder(context, Locale.getDefault());
        addresses = gc.getFromLocation(latitude, longitude, 1); // get the found Address Objects

        if (addresses != null && addresses.size() == 1)
            return addresses.get(0);
        else return null;
    }

    /**
     * Return the first two address lines of the location, joined by a comma, or the first alone
     * when there is no second.
     */
    public static String getStreetName(Context context,LatLng location)
    {
        // Stays null when any exception occurs, including when no address is found and
        // getAddressForLocation returns null.
        String streetName = null;

        try {
            Address address = getAddressForLocation(context, location);
            streetName = address.getAddressLine(0);
            // Produces "line0,line1", with no space after the comma.
            if (address.getAddressLine(1) != null)
                streetName += "," + address.getAddressLine(1);
        }
        catch (Exception ex){ex.printStackTrace(); Log.e(TAG,ex.toString());}
        return streetName;
    }
}
