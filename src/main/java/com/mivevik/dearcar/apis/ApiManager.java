/*
 * Wraps the app's single server endpoint. Every call builds a BasePojo holding a register_id, an
 * action name from Consts and a params object, and RetrofitClient posts it. Asynchronous calls
 * hand the raw response text to a DownloadFileInterface, and the typed helpers pass that text
 * through executeCallback. executeCallback checks the "error" field with processResponse, then
 * maps the "result" field to the requested class with parseType. One shared Gson instance in the
 * lazily created singleton does the JSON mapping, and the parse helpers catch their own exceptions
 * and return null or -1 instead of throwing.
 */
package com.mivevik.dearcar.apis;

import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.mivevik.dearcar.engine.SavePref;
import com.mivevik.dearcar.interfaces.DownloadFileInterface;
import com.mivevik.dearcar.model.BaseModel;
import com.mivevik.dearcar.model.BasePojo;
import com.mivevik.dearcar.model.ErrorModel;
import com.mivevik.dearcar.model.MessageModel;
import com.mivevik.dearcar.model.PhotoModel;
import com.mivevik.dearcar.model.UserModel;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiManager {

    /**
     * Both methods are empty, so callers override only the outcome they handle; onFailure may
     * receive null when no error text is available.
     */
    public static abstract class Callback<T> {
        public void onSuccess(T result) {
        }

        public void onFailure(String error) {
        }
    }

    private static final String KEY_ERROR = "error";
    private static final String KEY_RESULT = "result";

    private Gson mGson;
    private static ApiManager sInstance;
    private static final String TAG = "com.mivevik.dearcar.apis.ApiManager";

    private ApiManager() {
        mGson = new Gson();
    }

    /**
     * Posts email and password under the login action and delivers either a UserModel or the
     * server's error text through the callback.
     */
    public void auth(final String email, final String password, final Callback<UserModel> callback) {
        HashMap params = new HashMap();
        params.put("email", email);
        params.put("password", password);
        sendRequest(params, new DownloadFileInterface() {
            @Override
            public void downloadComplete(String data) {
                executeCallback(data, callback, UserModel.class);
            }
        }, Consts.ACTION_LOGIN);
    }

    public void checkAccount(final Callback<UserModel> callback) {
        // Gson serializes a bare Object as {}, so the params part of the body carries nothing.
        sendRequest(new Object(), new DownloadFileInterface() {
            @Override
            public void downloadComplete(String data) {
                executeCallback(data, callback, UserModel.class);
            }
        }, Consts.ACTION_CHECK_ACCOUNT);
    }

    /**
     * The result type is Object, so any JSON object or array under "result" counts as success;
     * Gson maps it to a map or a list.
     */
    public void recoverPassword(final String email, final String registerId, final Callback<Object> callback) {
        HashMap params = new HashMap();
        params.put("email", email);
        params.put("unique_id", registerId);
        sendRequest(params, new DownloadFileInterface() {
            @Override
            public void downloadComplete(String data) {
                executeCallback(data, callback, Object.class);
            }
        }, Consts.ACTION_RECOVER_PASSWORD);
    }

    public void resetPassword(final String email, final String code, final String password, final String registerId, final Callback<UserModel> callback) {
        HashMap params = new HashMap();
        params.put("email", email);
        params.put("code", code);
        params.put("password", password);
        params.put("unique_id", registerId);
        sendRequest(params, new DownloadFileInterface() {
            @Override
            public void downloadComplete(String data) {
                executeCallback(data, callback, UserModel.class);
            }
        }, Consts.ACTION_RESET_PASSWORD);
    }


    /**
     * Chooses the callback method. Text that is not a JSON object makes processResponse return
     * null, so onFailure(null) runs. {"error":"Bad"} sets error, so onFailure gets
     * baseModel.getError(). {"result":{...}} with no error key passes the check, and the object is
     * mapped to tClass for onSuccess. A missing or scalar result makes parseType return null, so
     * onFailure(null) runs.
     */
    private <T> void executeCallback(String data, Callback<T> callback, Class<T> tClass) {
        BaseModel baseModel = ApiManager.getInstance().processResponse(data);
        if (baseModel == null || baseModel.error != null) {
            callback.onFailure(baseModel != null ? baseModel.getError() : null);
        } else {
            T result = ApiManager.getInstance().parseType(data, tClass);
            if (result != null) {
                callback.onSuccess(result);
            } else {
                callback.onFailure(null);
            }
        }
    }

    private static void logError(Exception e, String json) {
        e.printStackTrace();
    }

    /**
     * Lazy singleton; synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized ApiManager getInstance() {
        if (sInstance == null) {
            sInstance = new ApiManager();
        }
        return sInstance;
    }

    public static JSONObject getJsonObj(String json) throws JSONException {
        return new JSONObject(json);
    }

    public static void logResponse(String json) {
    }

    /**
     * Returns the "result" value as JSON text, trying an array first and then an object; for
     * {"result":[1,2]} it returns "[1,2]". If the value is absent or a scalar, the second lookup
     * throws JSONException to the caller.
     */
    public static String getResultField(JSONObject jsonObject) throws JSONException {
        String result;
        try {
            result = jsonObject.getJSONArray(KEY_RESULT).toString();
        } catch (JSONException e) {
            result = jsonObject.getJSONObject(KEY_RESULT).toString();
        }
        return result;
    }

    /**
     * Uses the token saved in SavePref as register_id and returns at once; the response text
     * arrives later on fileInterface.
     */
    public void sendRequest(Object params, DownloadFileInterface fileInterface, String action) {
        BasePojo pojo = new BasePojo();
        pojo.register_id = SavePref.getInstance().getToken();
        pojo.method = action;
        pojo.params = params;

        // Sending a new message empties the whole response cache first, so responses stored before
        // the message are not served afterwards.
        if (Consts.ACTION_NEW_MSG.equals(action)) {
            RetrofitClient.clearCache();
        }

        RetrofitClient.getInstance().action(pojo).enqueue(new RetrofitClient.StringCallback(fileInterface));
    }

    /**
     * Blocking variant that runs on the calling thread, so it cannot be used on the Android main
     * thread, which forbids network I/O. An IOException becomes the same {"error":...} shape that
     * processResponse reads, so callers see a failure rather than an exception.
     */
    public String sendSyncRequest(Object params, String action) {
        BasePojo pojo = new BasePojo();
        pojo.register_id = SavePref.getInstance().getToken();
        pojo.method = action;
        pojo.params = params;

        try {
            return RetrofitClient.getInstance().action(pojo).execute().body();
        } catch (IOException e) {
            e.printStackTrace();
            return "{\"error\":\"Error\"}";
        }
    }

    /**
     * Same as the three-argument form, but the caller supplies register_id and no action clears
     * the cache.
     */
    public void sendRequest(Object params, DownloadFileInterface fileInterface, String action, String registerId) {
        BasePojo pojo = new BasePojo();
        pojo.register_id = registerId;
        pojo.method = action;
        pojo.params = params;

        RetrofitClient.getInstance().action(pojo).enqueue(new RetrofitClient.StringCallback(fileInterface));
    }

    /**
     * Maps the "result" array to MessageModel[] and returns null if parsing, the field lookup or
     * the mapping fails.
     */
    public MessageModel[] parseMessages(String json) {
        MessageModel[] messages = null;
        try {
            JSONObject jsonObject = getJsonObj(json);
            String resultData = getResultField(jsonObject);
            messages = mGson.fromJson(resultData, MessageModel[].class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return messages;
    }

    /**
     * Reads "result" as an int; -1 means the text did not parse or the field was missing or not
     * convertible to an int.
     */
    public int parseInboxNr(String json) {
        int result = -1;
        try {
            JSONObject jsonObject = getJsonObj(json);
            result = jsonObject.getInt(KEY_RESULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Maps the "result" object or array to type; any exception, including a missing or scalar
     * result, yields null.
     */
    @Nullable
    public <T> T parseType(String json, Class<T> type) {
        T result = null;
        try {
            JSONObject jsonObject = getJsonObj(json);
            String resultData = getResultField(jsonObject);
            result = mGson.fromJson(resultData, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns null only when the text is not a JSON object. Otherwise it returns a BaseModel whose
     * error stays null unless the "error" key holds a string or an object. For {"error":{...}} the
     * object is mapped to ErrorModel and its getError() value is used. An error value of any other
     * type, such as a number, leaves error null.
     */
    public BaseModel processResponse(String json) {
        BaseModel result = null;
        try {
            JSONObject jsonObject = getJsonObj(json);
            result = new BaseModel();
            if (!jsonObject.has(KEY_ERROR)) return result;
            if (jsonObject.get(KEY_ERROR) instanceof String) {
                result.error = jsonObject.getString(KEY_ERROR);
            } else if (jsonObject.get(KEY_ERROR) instanceof JSONObject) {
                JSONObject errorObject = jsonObject.getJSONObject(KEY_ERROR);
                ErrorModel errorModel = mGson.fromJson(errorObject.toString(), ErrorModel.class);
                result.error = errorModel.getError();
            }
        } catch (JSONException e) {
            logError(e, json);
        } catch (Exception e) {
            logError(e, json);
        }

        return result;
    }

    /**
     * Unlike parseType, this maps the whole response text rather than its "result" field.
     */
    public PhotoModel parsePhoto(String response) {
        PhotoModel result = null;
        try {
            result = mGson.fromJson(response, PhotoModel.class);
        } catch (Exception e) {
            logError(e, response);
        }
        return result;
    }
}
