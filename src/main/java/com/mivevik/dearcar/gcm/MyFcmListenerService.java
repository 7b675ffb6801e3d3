/*
 * Handles each incoming Firebase push. It clears the Retrofit client's cache and takes the title
 * and body from the notification part, or else from the data payload. It then packs them with the
 * sender fields into a Bundle. When the saved notifications preference is on, that Bundle is sent
 * as a local "dearCar" broadcast if the app is visible. In every such case it is also posted as a
 * system notification that opens MainActivity with the same extras. mTitle and mBody are instance
 * state written by onMessageReceived and read back through getTitle and getBody, so those getters
 * only hold this push's values after that step.
 */
package com.mivevik.dearcar.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mivevik.dearcar.MainActivity;
import com.mivevik.dearcar.MyApplication;
import com.mivevik.dearcar.R;
import com.mivevik.dearcar.apis.RetrofitClient;
import com.mivevik.dearcar.engine.SavePref;

import java.util.Map;

/**
 * We'll get the push notifications in this class. (opened app)
 */
public class MyFcmListenerService extends FirebaseMessagingService {

    /**
     * Data-payload keys, reused unchanged as the Bundle extra keys, so the broadcast receiver and
     * MainActivity read the values under these same names.
     */
    public static final String KEY_FIELD_TYPE = "from_field";
    public static final String KEY_FIELD_VAL = "from_value";
    public static final String KEY_USERNAME = "from_name";

    public static final String KEY_TITLE = "title";
    public static final String KEY_BODY = "body";

    public static final String KEY_E = "e";
    public static final String KEY_SOUND = "sound";
    public static final String KEY_SOUND2 = "sound2";

    public static final String KEY_NOTIFICATION = "notification";

    private String TAG = MyFcmListenerService.class.getName();
    private String mBody;
    private String mTitle;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Runs before the preference check, so the cache is cleared even when notifications are
        // switched off.
        RetrofitClient.clearCache();
        // Values are cast to String when read; a key the payload lacks gives null.
        Map m = remoteMessage.getData();
        // A data-only push has no notification part.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        mBody = notification != null ? notification.getBody() : null;
        mTitle = notification != null ? notification.getTitle() : null;

        // Fall back to the data payload when the notification carries no title/body; a value the
        // payload lacks stays null.
        if (mTitle == null || "".equals(mTitle)) {
            mTitle = (String) m.get(KEY_TITLE);
        }

        if (mBody == null || "".equals(mBody)) {
            mBody = (String) m.get(KEY_BODY);
        }

        // SavePref.getInstance below relies on this initialisation with the service context.
        SavePref.initializeInstance(this);

        // The Bundle keeps the resolved title and body as they are, possibly null, unlike the
        // notification text, which gets defaults.
        Bundle b = new Bundle();
        b.putString(KEY_TITLE, mTitle);
        b.putString(KEY_BODY, mBody);

        b.putString(KEY_FIELD_TYPE, (String) m.get(KEY_FIELD_TYPE));
        b.putString(KEY_FIELD_VAL, (String) m.get(KEY_FIELD_VAL));
        b.putString(KEY_USERNAME, (String) m.get(KEY_USERNAME));

        // With the preference off, nothing is broadcast or shown and the push ends here.
        if (SavePref.getInstance().isGetNotificationOn()) {
            // The broadcast goes out only while an activity is visible; the notification below is
            // posted whether or not the app is visible.
            if (MyApplication.isActivityVisible()) { //when the app is active
                Intent intent = new Intent("dearCar");
                intent.putExtras(b);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
            // getTitle and getBody put "Dear Car" and "New message" in place of null or empty
            // values, while the extras keep the raw ones.
            sendNotification(getTitle(), getBody(), b);
        }
    }

    private void sendNotification(String title, String messageBody, Bundle extras) {
        // CLEAR_TOP reuses an existing MainActivity in the task and drops the activities above it
        // instead of stacking a new one.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtras(extras);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT means this pending intent can be sent only once. FLAG_UPDATE_CURRENT gives
        // a pending intent not yet sent this push's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        // Vibration pattern of {1000, 1000}: wait 1000 ms, then vibrate 1000 ms; setDefaults below
        // also asks for the default sound and vibration.
        long pattern[] = new long[2];
        pattern[0] = 1000;
        pattern[1] = 1000;

        // Vibrates the device for 2000 ms directly, apart from the notification's own vibration,
        // each time a notification is posted.
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(2000);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(getNotificationIcon())
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setContentTitle(title)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setVibrate(pattern)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Fixed ID 0, so each new push replaces the notification already shown rather than adding
        // another.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Example: a null or "" title gives "Dear Car"; "Hi" stays "Hi".
     */
    private String getTitle() {
        return mTitle != null && mTitle.length() >= 1 ? mTitle : "Dear Car";
    }

    private String getBody() {
        return mBody != null && mBody.length() >= 1 ? mBody : "New message";
    }

    /**
     * On Lollipop (API 21) and later the small icon is the ic_stat_tes drawable; earlier versions
     * use the launcher mipmap.
     */
    private int getNotificationIcon() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.ic_stat_tes
                : R.mipmap.ic_launcher;
    }

}
