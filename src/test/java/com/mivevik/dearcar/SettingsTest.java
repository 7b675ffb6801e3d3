/*
 * Robolectric tests of the settings screen in MainActivity: registering a new device, keeping a
 * registration answered after a rotation, checking input before sending, showing the server's
 * error for a taken plate, saving a registered user's settings, and switching language. Tests type
 * into the settings fragment, press its buttons and read the resulting dialog, then check SavePref
 * and what checkaccount returns. drag and touch move a row of the field-order list with real touch
 * events, laying the list out after each event.
 */
package com.mivevik.dearcar;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.mivevik.dearcar.apis.ApiManager;
import com.mivevik.dearcar.engine.SavePref;
import com.mivevik.dearcar.fragments.DatePickerFragment;
import com.mivevik.dearcar.model.UserModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {

    /**
     * Image bytes the content resolver serves as the chosen profile picture.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    @Test
    public void newDeviceRegisters() throws Exception {
        // A device token must be stored before registering; without one the form stops with the
        // null-token message.
        SavePref.getInstance().setToken("device-1");
        MainActivity activity = start().get();
        View s = activity.findViewById(R.id.settings_fragment);
        type(s, R.id.nickname, "ana");
        type(s, R.id.plate_nr, "B22ANA");
        click(s.findViewById(R.id.btn_register));
        // The auth token being saved marks that the register answer was processed.
        waitFor(() -> SavePref.getInstance().getAuthToken().length() > 0);
        assertEquals(activity.getString(R.string.message_thanks_for_register), dialogText());
        assertTrue(SavePref.getInstance().isAdded());
        // Registration enables the first tab and hides the new-account section.
        assertTrue(((TabHost) activity.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(0).isEnabled());
        assertEquals(View.GONE, s.findViewById(R.id.wrap_new_account).getVisibility());
        UserModel user = ApiManager.getInstance().parseType(call(new Object(), "checkaccount"), UserModel.class);
        assertEquals("B22ANA", user.plate);
        // The server keeps the device token as the user's register_id.
        assertEquals("device-1", user.register_id);
    }

    @Test
    public void registrationAnsweredAfterARotationIsKept() throws Exception {
        SavePref.getInstance().setToken("device-1");
        ActivityController<MainActivity> controller = start();
        View s = controller.get().findViewById(R.id.settings_fragment);
        type(s, R.id.nickname, "ana");
        // The click and the recreate both happen while this thread holds the server object's
        // monitor; the test relies on that to make the answer arrive after the rotation, and
        // expects it saved anyway.
        synchronized (server) {
            click(s.findViewById(R.id.btn_register));
            controller.recreate();
        }
        waitFor(() -> SavePref.getInstance().getAuthToken().length() > 0);
        assertTrue(SavePref.getInstance().isAdded());
    }

    @Test
    public void registerChecksNicknamePlateAndToken() throws Exception {
        MainActivity activity = start().get();
        View s = activity.findViewById(R.id.settings_fragment);
        View register = s.findViewById(R.id.btn_register);
        // An empty form gives the mandatory-fields message; a plate of only letters or only digits
        // counts as invalid.
        click(register);
        assertEquals(activity.getString(R.string.mandatory_fields), dialogText());
        type(s, R.id.nickname, "ana");
        for (String plate : new String[]{"ABCDEF", "123456"}) {
            type(s, R.id.plate_nr, plate);
            click(register);
            assertEquals(activity.getString(R.string.message_invalid_plate), dialogText());
        }
        type(s, R.id.plate_nr, "B22ANA");
        click(register);
        // A valid form still stops without a device token, and the loading bar is hidden again.
        assertEquals(activity.getString(R.string.settings_null_token), dialogText());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_bar).getVisibility());
    }

    @Test
    public void takenPlateShowsServerError() throws Exception {
        signUp("bob", "B22BOB");
        // Clearing saved data after bob signs up makes this a fresh device, so ana tries bob's
        // plate and gets the server's error.
        SavePref.getInstance().clear();
        SavePref.getInstance().setToken("device-2");
        MainActivity activity = start().get();
        View s = activity.findViewById(R.id.settings_fragment);
        type(s, R.id.nickname, "ana");
        type(s, R.id.plate_nr, "B22BOB");
        click(s.findViewById(R.id.btn_register));
        assertTrue(dialogText().contains("The plate B22BOB is already registered"));
        assertFalse(SavePref.getInstance().isAdded());
    }

    @Test
    public void registeredUserSavesSettings() throws Exception {
        signUp("ana", "A11ANA");
        MainActivity activity = start().get();
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        idle();
        View s = activity.findViewById(R.id.settings_fragment);
        type(s, R.id.first_name, "Ana");
        type(s, R.id.phone, "0722");
        click(s.findViewById(R.id.add_xplate));
        ((EditText) ((ViewGroup) s.findViewById(R.id.xplate_layout)).getChildAt(0)).setText("X9ANA");
        SwitchCompat notifications = (SwitchCompat) s.findViewById(R.id.get_notification);
        assertTrue(notifications.isChecked());
        // Notifications start on for a signed-up user; this click turns them off, saved as 0.
        click(notifications);

        click(s.findViewById(R.id.insurance_1));
        DatePickerDialog picker = (DatePickerDialog) ((DatePickerFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("datePicker")).getDialog();
        // DatePicker months are zero-based, so 4 is May and the field shows 2030-05-07.
        picker.updateDate(2030, 4, 7);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("2030-05-07", ((TextView) s.findViewById(R.id.insurance_1)).getText().toString());

        // Dragging row 0 down to row 2 must make the saved order 2:3:1:4:5.
        drag((RecyclerView) s.findViewById(R.id.list_order), 0, 2);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        click(s.findViewById(R.id.add_profile));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The profile button must start a chooser; answering it with the registered Uri supplies
        // the PNG bytes.
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Uri image = Uri.parse("content://media/external/images/1");
        shadowOf(activity.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(PNG));
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(image));

        click(s.findViewById(R.id.save));
        assertEquals(activity.getString(R.string.message_data_saved), dialogText());
        UserModel user = ApiManager.getInstance().parseType(call(new Object(), "checkaccount"), UserModel.class);
        assertEquals("Ana", user.fname);
        assertEquals("0722", user.phone);
        assertEquals("[\"X9ANA\"]", user.xplate);
        assertEquals(0, user.notifications);
        assertEquals("2030-05-07", user.date_exp_rca);
        assertEquals("2:3:1:4:5", user.show_id_order);
        // After saving, the prphoto answer must name the uploaded photo path.
        assertTrue(call(new Object(), "prphoto").contains("/photos/1.jpg"));
    }

    @Test
    public void choosingRomanianRestartsInRomanian() {
        MainActivity activity = start().get();
        ((Spinner) activity.findViewById(R.id.spinner_language)).setSelection(0);
        idle();
        assertEquals("ro", SavePref.getInstance().getLanguage());
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TabHost tabs = (TabHost) restarted.findViewById(android.R.id.tabhost);
        assertEquals("Mesaje", ((TextView) tabs.getTabWidget().getChildTabViewAt(0).findViewById(R.id.text)).getText().toString());
    }

    /** Drags a row by its handle (the right edge) with touch events, as a finger would. */
    private static void drag(RecyclerView list, int from, int to) {
        View row = list.getChildAt(from);
        // Presses 10 px from the list's right edge, where the handle is, at the middle of the
        // start row, and ends 4 px past the middle of the target row.
        float x = list.getWidth() - 10;
        float y = row.getTop() + row.getHeight() / 2f;
        float end = list.getChildAt(to).getTop() + row.getHeight() / 2f + 4;
        long down = SystemClock.uptimeMillis();
        touch(list, down, MotionEvent.ACTION_DOWN, x, y);
        // Twenty evenly spaced moves; with y 50 and end 254, each step goes 10.2 px further.
        for (int i = 1; i <= 20; i++) {
            touch(list, down, MotionEvent.ACTION_MOVE, x, y + (end - y) * i / 20);
        }
        touch(list, down, MotionEvent.ACTION_UP, x, end);
        idle();
    }

    /** Sends one touch event, then lays the list out again as the next frame would. */
    private static void touch(View view, long down, int action, float x, float y) {
        // Every event shares the down time so the list treats them as one gesture.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        // No frame is drawn between events, so measuring and laying out at the current size
        // applies moved rows before the next event.
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

}
