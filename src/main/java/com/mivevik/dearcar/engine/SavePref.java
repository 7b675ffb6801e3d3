/*
 * Keeps the signed-in user's profile, settings and tokens in one private SharedPreferences file
 * behind a process-wide singleton. initializeInstance must run once with a Context before any
 * getInstance call. Most setters write with commit, which blocks until the value is stored, and
 * getters fall back to fixed defaults when a key is absent. saveUserData copies a whole user model
 * into the store, or wipes the store when there is no model or no access token.
 */
package com.mivevik.dearcar.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.mivevik.dearcar.model.UserModel;
import com.mivevik.dearcar.utils.Constants;
import com.mivevik.dearcar.utils.SerializeUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class SavePref {
	private final static String PREF_NAME = "mivevik_dearcar";

	private static final String KEY_GET_NOTIFICATION = "get_notification";

	private static final String KEY_TOKEN = "device_token";

	private static final String KEY_EMAIL = "email";
	private static final String KEY_PHONE = "phone";
	private static final String KEY_FNAME = "fname";
	private static final String KEY_LNAME = "lname";
	private static final String KEY_NICKNAME = "nickname";
	private static final String KEY_PLATE = "plate";
	private static final String KEY_XPLATE = "xplate";
	private static final String KEY_ADD_DEVICE = "add_device";
	private static final String KEY_PROFILE = "profile_img";

	private static final String KEY_LANGUAGE = "language";
	
	private static final String KEY_FIELD_ORDER = "field_order";
	private static final String DEFAULT_ORDER = "1:2:3:4:5";

	/**
	 * Public so callers can read or write these entries directly through getField, getString and
	 * setString.
	 */
	public static final String KEY_AUTH_TOKEN = "auth";

	public static final String KEY_INSURANCE_1 = "insurance1";
	public static final String KEY_INSURANCE_2 = "insurance2";
	public static final String KEY_ROAD_TAX = "road_tax";
	public static final String KEY_TECHNICAL_CHECK = "technical_check";



	private static SavePref sInstance;

	private final SharedPreferences mPref;

	/**
	 * Later calls are ignored, so the preferences come from the Context passed on the first call.
	 */
	public static synchronized void initializeInstance(Context context) {
		if (sInstance == null) {
			sInstance = new SavePref(context);
		}
	}

	public static synchronized SavePref getInstance() {
		// Throws instead of returning null, so a missing initialization fails at the first access.
		if (sInstance == null) {
			throw new IllegalStateException(SavePref.class.getSimpleName()
					+ " is not initialized, call initializeInstance(..) method first.");
		}
		return sInstance;
	}

	private SavePref(Context context) {
		mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public void remove(String key) {
		mPref.edit().remove(key).commit();
	}

	public boolean clear() {
		// Removes every key, including tokens and profile fields; returns whether the commit
		// succeeded.
		return mPref.edit().clear().commit();
	}

	public void setDeviceAdded(boolean isAdded) {
		mPref.edit().putBoolean(KEY_ADD_DEVICE, isAdded).commit();
	}

	public boolean isAdded() {
		return mPref.getBoolean(KEY_ADD_DEVICE, false);
	}

	public void setToken(String token) {
		mPref.edit().putString(KEY_TOKEN, token).commit();
	
	}

	public String getToken() {
		return mPref.getString(KEY_TOKEN, "");
	}

	public void setGetNotification(boolean b) {
		mPref.edit().putBoolean(KEY_GET_NOTIFICATION, b).commit();

	}

	public boolean isGetNotificationOn() {
		// Notifications count as on until a value has been stored.
		return mPref.getBoolean(KEY_GET_NOTIFICATION, true);
	}

	public void setEmail(String email) {
		mPref.edit().putString(KEY_EMAIL, email).commit();

	}

	public String getEmail() {
		return mPref.getString(KEY_EMAIL, "");
	}

	public void setPhone(String phone) {
		mPref.edit().putString(KEY_PHONE, phone).commit();
	
	}

	public String getPhone() {
		return mPref.getString(KEY_PHONE, "");
	}

	public void setFirstName(String firstName) {
		mPref.edit().putString(KEY_FNAME, firstName).commit();
	
	}

	public String getFirstName() {
		return mPref.getString(KEY_FNAME, "");
	}

	public void setLastName(String lastName) {
		mPref.edit().putString(KEY_LNAME, lastName).commit();
	
	}

	public String getLastName() {
		return mPref.getString(KEY_LNAME, "");
	}

	public void setPlateNr(String plateNr) {
		mPref.edit().putString(KEY_PLATE, plateNr).commit();
		
	}

	public String getPlateNr() {
		return mPref.getString(KEY_PLATE, "");
	}

	public void setXPlate(String xPlate) {
		mPref.edit().putString(KEY_XPLATE, xPlate).commit();
	}

	public String getXPlate() {
		return mPref.getString(KEY_XPLATE, "");
	}

	public void setProfile(String profile) {
        mPref.edit().putString(KEY_PROFILE, profile).commit();
	}

	public String getProfile() {

		// Defaults to null, unlike most string getters here, which default to an empty string.
		return mPref.getString(KEY_PROFILE, null);
	}

	public String getField(String key) {
		return mPref.getString(key, "");
	}

	public void setLanguage(String language){
		mPref.edit().putString(KEY_LANGUAGE, language).commit();
	}

	@Nullable
	public String getLanguage(){
		// Returns null while no language has been stored.
		return mPref.getString(KEY_LANGUAGE, null);
	}
	
	public void setFieldOrder(String order){
		mPref.edit().putString(KEY_FIELD_ORDER, order).commit();
	}
	
	public String getFieldOrderAsString(){
		// Falls back to DEFAULT_ORDER when no order has been saved.
		return mPref.getString(KEY_FIELD_ORDER, DEFAULT_ORDER);
	}
	
	public long[] getFieldOrder(){
		// Parses the stored order string into numbers, split at the shared array delimiter.
		return SerializeUtils.deserializeLongArrayWithDelimiter(getFieldOrderAsString(), Constants.DELIMITER_ARRAY);
	}


	public void setFieldNickname(String nickname) {
		// Uses apply, so unlike the other setters this write completes in the background.
		mPref.edit().putString(KEY_NICKNAME, nickname).apply();
	}

	public String getNickname() {
		return mPref.getString(KEY_NICKNAME, "");
	}


    public void setAuthToken(String token) {
        setString(KEY_AUTH_TOKEN, token);
    }


	public String getAuthToken() {
		return mPref.getString(KEY_AUTH_TOKEN, "");
	}

	public void setString(String key, String value) {
		mPref.edit().putString(key, value).commit();
	
	}

	public String getString(String key) {
		return mPref.getString(key, "");
	}

    public void saveUserData(UserModel userModel) {
        // A missing model or access token wipes all stored data instead of saving a partial
        // profile.
        if ( userModel==null || userModel.accesstoken==null ) {
            clear();
        } else {
            setDeviceAdded(true);
            setPlateNr(userModel.plate);
            String xplate = "";
            // The plate list is rebuilt through JSONArray before storing; if that throws, an empty
            // string is stored.
            try {
                xplate = new JSONArray(userModel.xplate).toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            setXPlate(xplate);
            setEmail(userModel.email);
            setPhone(userModel.phone);
            setFirstName(userModel.fname);
            setLastName(userModel.lname);
            setFieldNickname(userModel.nickname);
            setFieldOrder(userModel.show_id_order);
            // Only a value of 1 turns notifications on; any other number turns them off.
            setGetNotification(((userModel.notifications==1) ? true : false));
            setString(KEY_INSURANCE_1, userModel.date_exp_rca);
            setString(KEY_INSURANCE_2, userModel.date_exp_casco);
            setString(KEY_TECHNICAL_CHECK, userModel.date_exp_itp);
            setString(KEY_ROAD_TAX, userModel.date_exp_vigneta);
            setAuthToken(userModel.accesstoken);
        }
    }
}
