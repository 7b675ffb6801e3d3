/*
 * Robolectric tests of push handling. They feed RemoteMessage data straight into
 * MyFcmListenerService and read the posted notification through the notification manager's shadow,
 * and run the instance-ID service's token refresh. push builds one message from bob's plate
 * B22BOB, which tests trace to the notification text, its tap intent and the conversation that
 * intent opens. Other tests cover refreshing an open message list, notifications turned off, and a
 * refreshed token reaching the server once the user is registered.
 */
package com.mivevik.dearcar;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.mivevik.dearcar.apis.ApiManager;
import com.mivevik.dearcar.engine.SavePref;
import com.mivevik.dearcar.fragments.ConversationFragment;
import com.mivevik.dearcar.gcm.MyFcmListenerService;
import com.mivevik.dearcar.gcm.MyInstanceIDListenerService;
import com.mivevik.dearcar.model.UserModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestBase {

    @Test
    public void pushPostsNotificationThatOpensTheConversation() {
        signUp("bob", "B22BOB");
        // bob sends to ana's plate before ana signs up, so ana becomes the current user who
        // receives the push.
        send("plate", "A11ANA", "hello");
        signUp("ana", "A11ANA");
        push();
        Notification n = notifications().getNotification(0);
        assertNotNull(n);
        assertEquals("hello", shadowOf(n).getContentText().toString());
        // The notification's PendingIntent keeps the intent it wraps; it must target MainActivity
        // and carry the sender's field value.
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("B22BOB", intent.getStringExtra(MyFcmListenerService.KEY_FIELD_VAL));

        // Starting MainActivity with that intent must open the conversation on bob's plate with
        // field type plate.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ConversationFragment conversation = (ConversationFragment) main.getSupportFragmentManager()
                .findFragmentByTag(ConversationFragment.TAG);
        assertEquals("B22BOB", conversation.getConversationUser());
        assertEquals("plate", conversation.getFieldType());
    }

    @Test
    public void pushRefreshesVisibleApp() throws Exception {
        UserModel bob = signUp("bob", "B22BOB");
        send("plate", "A11ANA", "first");
        UserModel ana = signUp("ana", "A11ANA");
        // The started activity's list is polled until it shows the single first message.
        final RecyclerView list = (RecyclerView) start().get().findViewById(R.id.list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == 1;
            }
        });
        // Swapping the saved token makes this send run as bob and then restores ana, without the
        // app being told of the new message.
        SavePref.getInstance().setAuthToken(bob.accesstoken);
        send("plate", "A11ANA", "second");
        SavePref.getInstance().setAuthToken(ana.accesstoken);
        idle();
        // After idling the first row is still the old message, so only the push can cause the
        // refresh awaited below.
        assertEquals("first", firstRow(list));

        push();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "second".equals(firstRow(list));
            }
        });
    }

    @Test
    public void dataOnlyPushIsShownAndALaterPushUpdatesTheTap() {
        Map<String, String> data = new HashMap<>();
        data.put(MyFcmListenerService.KEY_BODY, "hi");
        // Data carrying only a body, with no sender fields, still posts a notification, titled
        // with the app name.
        Robolectric.setupService(MyFcmListenerService.class).onMessageReceived(new RemoteMessage(data));
        Notification n = notifications().getNotification(0);
        assertEquals("Dear Car", shadowOf(n).getContentTitle().toString());
        assertEquals("hi", shadowOf(n).getContentText().toString());
        // Tapping after a second push opens the second push's sender.
        push();
        // Notification 0 is read again after push; its tap intent now carries B22BOB.
        Intent intent = shadowOf(notifications().getNotification(0).contentIntent).getSavedIntent();
        assertEquals("B22BOB", intent.getStringExtra(MyFcmListenerService.KEY_FIELD_VAL));
    }

    @Test
    public void pushPostsNothingWhenNotificationsAreOff() {
        // With the notification preference off, a push must post nothing at all.
        SavePref.getInstance().setGetNotification(false);
        push();
        assertEquals(0, notifications().size());
    }

    @Test
    public void tokenRefreshOnNewDeviceStoresToken() {
        // With no signed-in user the refreshed token is only stored locally.
        Robolectric.setupService(MyInstanceIDListenerService.class).onTokenRefresh();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), SavePref.getInstance().getToken());
    }

    @Test
    public void tokenRefreshOfRegisteredUserReachesServer() throws Exception {
        signUp("ana", "A11ANA");
        final String fresh = FirebaseInstanceId.getInstance().getToken();
        // Precondition: the stored token differs from Firebase's, so the wait below can only pass
        // once the refresh saves the new one.
        assertNotEquals(fresh, SavePref.getInstance().getToken());
        Robolectric.setupService(MyInstanceIDListenerService.class).onTokenRefresh();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fresh.equals(SavePref.getInstance().getToken());
            }
        });
        // checkaccount returns the current user as the server holds them; register_id must equal
        // the fresh token.
        UserModel onServer = ApiManager.getInstance()
                .parseType(call(new Object(), "checkaccount"), UserModel.class);
        assertEquals(fresh, onServer.register_id);
    }

    /**
     * Builds bob's message to the current user: field type plate, value B22BOB, username bob, plus
     * the strings "bob" and "hello"; the first test expects "hello" as the notification text.
     */
    private static void push() {
        Map<String, String> data = new HashMap<>();
        data.put(MyFcmListenerService.KEY_FIELD_TYPE, "plate");
        data.put(MyFcmListenerService.KEY_FIELD_VAL, "B22BOB");
        data.put(MyFcmListenerService.KEY_USERNAME, "bob");
        Robolectric.setupService(MyFcmListenerService.class).onMessageReceived(new RemoteMessage(data, "bob", "hello"));
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Binds a fresh view holder for position 0 instead of reading an on-screen child, so the text
     * follows the adapter's data even before the list lays out again.
     */
    private static String firstRow(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        return ((TextView) holder.itemView.findViewById(R.id.message)).getText().toString();
    }
}
