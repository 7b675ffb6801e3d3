/*
 * Reacts to Firebase instance-ID token refreshes. It reads the new token, may store it in SavePref
 * right away, and then sends it to the server through ApiManager with the refresh-token action.
 * The server reply comes back through a DownloadFileInterface callback. A reply without an error
 * stores the token; an error reply is only logged.
 */
package com.mivevik.dearcar.gcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.mivevik.dearcar.apis.ApiManager;
import com.mivevik.dearcar.apis.Consts;
import com.mivevik.dearcar.engine.SavePref;
import com.mivevik.dearcar.interfaces.DownloadFileInterface;
import com.mivevik.dearcar.model.BaseModel;
import com.mivevik.dearcar.model.RefreshTokenPojo;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService {

    private static final String TAG = "MyInstanceIDLS";

    /**
     * Called if InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);

        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Stores the token locally if needed and sends it to the server.
     *
     * @param registrationToken The new token.
     */
    private void sendRegistrationToServer(String registrationToken) {
        SavePref.initializeInstance(this);
        String token = SavePref.getInstance().getToken();

        // The token is saved at once only when no token is stored yet or isAdded is false;
        // otherwise the old token stays until the server accepts the new one.
        boolean notAdded = !SavePref.getInstance().isAdded();

        if (notAdded || token == null) {
            SavePref.getInstance().setToken(registrationToken);
        }

        // The server request is sent in every case, whatever the local check decided.
        refreshToken(registrationToken);
    }

    /**
     * Sends the new token to the server and saves it on success.
     */
    private void refreshToken(final String newToken) {
        DownloadFileInterface downloadFileInterface = new DownloadFileInterface() {
            @Override
            public void downloadComplete(String response) {
                ApiManager.logResponse(response);

                // If processResponse returns null, neither branch runs, so nothing is saved or
                // logged.
                BaseModel model = ApiManager.getInstance().processResponse(response);

                if (model != null && model.getError() == null) {
                    SavePref.getInstance().setToken(newToken);
                } else if (model != null && model.getError() != null) {
                    Log.e(TAG, model.getError());
                }
            }
        };


        // The request body carries only the new token, under new_register_id.
        RefreshTokenPojo pojo = new RefreshTokenPojo();
        pojo.new_register_id = newToken;

        ApiManager.getInstance().sendRequest(pojo, downloadFileInterface, Consts.ACTION_REFRESH_TOKEN);
    }
}
