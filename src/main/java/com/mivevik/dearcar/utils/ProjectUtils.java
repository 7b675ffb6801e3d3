package com.mivevik.dearcar.utils;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.mivevik.dearcar.engine.SavePref;
import com.mivevik.dearcar.model.MessageModel;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Helpers that know this user (SavePref) and the app's message fields.
 */
public class ProjectUtils {

    /**
     * True when the register id is this device's token.
     */
    public static boolean isItMe(String registerId) {
        return registerId != null && registerId.equals(SavePref.getInstance().getToken());
    }

    /**
     * True when value is one of my own identities for field: "plate" (my plate or one of my extra
     * plates), "nickname", "email" or "phone". Plates and e-mails compare ignoring case.
     */
    public static boolean isItMe(String field, String value) {
        if (field == null || value == null || value.length() == 0)
            return false;
        SavePref pref = SavePref.getInstance();
        switch (field) {
            case "plate":
                if (value.equalsIgnoreCase(pref.getPlateNr()))
                    return true;
                try {
                    JSONArray xplates = new JSONArray(pref.getXPlate());
                    for (int i = 0; i < xplates.length(); i++) {
                        if (value.equalsIgnoreCase(xplates.optString(i)))
                            return true;
                    }
                } catch (JSONException e) {
                    // no extra plates stored
                }
                return false;
            case "nickname":
                return value.equals(pref.getNickname());
            case "email":
                return value.equalsIgnoreCase(pref.getEmail());
            case "phone":
                return value.equals(pref.getPhone());
            default:
                return false;
        }
    }

    /**
     * The message's location, sent as "lat,lng".
     */
    public static LatLng getLocationFromMsg(MessageModel msg) {
        String[] parts = msg.location.split(",");
        return new LatLng(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
    }

    /**
     * The street name of the message's location, or its coordinates when none is found.
     */
    public static String getLocationName(MessageModel msg, Context context) {
        String name = MapUtils.getStreetName(context, getLocationFromMsg(msg));
        return name != null ? name : msg.location;
    }
}
