// Stand-in for Firebase instance IDs: no served firebase-iid has FirebaseInstanceIdService and the
// push server cannot be reached. Starting the service plays the "token refreshed" event.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Told when this install's token is (re)issued; subclasses override onTokenRefresh.
 */
public class FirebaseInstanceIdService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onTokenRefresh() {
    }
}
