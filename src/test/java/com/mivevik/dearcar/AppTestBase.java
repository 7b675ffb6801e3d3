package com.mivevik.dearcar;

import android.app.Dialog;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivevik.dearcar.apis.ApiManager;
import com.mivevik.dearcar.engine.SavePref;
import com.mivevik.dearcar.model.MessagePojo;
import com.mivevik.dearcar.model.RegisterPojo;
import com.mivevik.dearcar.model.UserModel;
import com.mivevik.dearcar.server.DearCarServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server stand-in for each test, points the app at it, and resets the app's singletons
 * afterwards (they keep the first test's context otherwise).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected DearCarServer server;

    @Before
    public void startServer() {
        server = DearCarServer.start(0);
        System.setProperty("dearcar.api", server.apiUrl());
    }

    @After
    public void reset() throws Exception {
        // Runs what is still queued, such as ButterKnife re-enabling clicks after one.
        idle();
        server.stop();
        String[][] singletons = {{"engine.SavePref", "sInstance"}, {"apis.ApiManager", "sInstance"},
                {"apis.RetrofitClient", "instance"}, {"apis.RetrofitClient", "cache"},
                {"providers.nickname.NickNameProvider", "instance"}, {"providers.contact.ContactProvider", "instance"},
                {"engine.CurrentLocationProvider", "mLastLocation"}};
        for (String[] s : singletons) {
            java.lang.reflect.Field f = Class.forName("com.mivevik.dearcar." + s[0]).getDeclaredField(s[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        MyApplication.activityPaused();
    }

    /** Runs the main looper until the condition holds; server replies arrive on other threads. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /**
     * Registers a user through the app's ApiManager and stores it as this device's user, replacing
     * whoever was signed in before.
     */
    protected UserModel signUp(String nickname, String plate) {
        SavePref.getInstance().clear();
        SavePref.getInstance().setToken("token-" + nickname);
        RegisterPojo pojo = new RegisterPojo();
        pojo.nickname = nickname;
        pojo.plate = plate;
        pojo.email = nickname + "@mail.test";
        pojo.password = "secret";
        pojo.notifications = 1;
        UserModel user = ApiManager.getInstance().parseType(call(pojo, "register"), UserModel.class);
        SavePref.getInstance().saveUserData(user);
        return user;
    }

    /** Sends a message from the signed-in user. */
    protected void send(String toField, String toValue, String text) {
        MessagePojo pojo = new MessagePojo();
        pojo.to_field = toField;
        pojo.to_value = toValue;
        pojo.message = text;
        call(pojo, "message");
    }

    /** One blocking request through the app's ApiManager; returns the raw reply. */
    protected static String call(Object params, String action) {
        return ApiManager.getInstance().sendSyncRequest(params, action);
    }

    protected static ActivityController<MainActivity> start() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Runs what is queued on the main looper. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks and idles: ButterKnife ignores clicks until its posted re-enable has run. */
    protected static void click(View view) {
        view.performClick();
        idle();
    }

    protected static void type(View parent, int id, String text) {
        ((EditText) parent.findViewById(id)).setText(text);
    }

    /** Waits for DialogUtils' alert, dismisses it and returns its message. */
    protected static String dialogText() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.dismiss();
        return ((TextView) dialog.findViewById(R.id.textView1)).getText().toString();
    }

    /** Clicks the more button and picks the item in the popup menu it shows, as a tap on the menu does. */
    protected static void pickMenuItem(View moreButton, int itemId) {
        click(moreButton);
        pickOpenMenuItem(itemId);
    }

    /** Picks the item in the popup menu shown last. */
    protected static void pickOpenMenuItem(int itemId) {
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == itemId) {
                menu.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item");
    }
}
