/*
 * Robolectric tests of the new-message screen. Each test signs up users through the shared base,
 * opens NewMessageFragment from the main activity's new-message button and drives its widgets. It
 * then reads back what the server stored by calling its API directly. submit fills the target and
 * text fields, presses send and returns the text of the answering dialog, so tests compare what
 * the user is shown. The Geocoder shadow resolves any point to one fixed two-line address, which
 * the location test expects to see joined in the attached-location label. Stored messages are
 * checked by switching the saved user to the recipient and fetching the conversation with the
 * sender.
 */
package com.mivevik.dearcar;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivevik.dearcar.apis.ApiManager;
import com.mivevik.dearcar.engine.SavePref;
import com.mivevik.dearcar.fragments.MapFragment;
import com.mivevik.dearcar.fragments.NewMessageFragment;
import com.mivevik.dearcar.model.MessageModel;
import com.mivevik.dearcar.model.MessagesPojo;
import com.mivevik.dearcar.model.RegisterPojo;
import com.mivevik.dearcar.model.UserModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Installing StreetGeocoder for the whole class means every Geocoder the app creates gets the same
 * address back, whatever instance it uses.
 */
@Config(shadows = NewMessageTest.StreetGeocoder.class)
public class NewMessageTest extends AppTestBase {

    /** The host's geocoder answer: one address for any point (Robolectric's own answers per instance only). */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        /**
         * Read on each call; the location test relies on the value "Town" to produce the label
         * "Attached location: Main St 1,Town".
         */
        static String secondLine = "Town";

        /**
         * Ignores the coordinates and max, and always returns a list of exactly one address, so
         * the result does not depend on the fix a test sets.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address a = new Address(Locale.US);
            a.setAddressLine(0, "Main St 1");
            a.setAddressLine(1, secondLine);
            return Collections.singletonList(a);
        }
    }

    /**
     * Sends four messages to the same user, one for each position of the spin_to spinner, and
     * checks that each is stored under its own field type.
     */
    @Test
    public void sendsToPlateNicknameEmailAndPhone() throws Exception {
        // bob is created straight through the API without becoming the app's user, while ana is
        // signed up as the sender.
        UserModel bob = register("bob", "B22BOB", "0722000111");
        signUp("ana", "A11ANA");
        NewMessageFragment f = openNewMessage(start().get());
        // values[i] is the target for spinner position i: 0 plate, 1 nickname, 2 email, 3 phone,
        // as the to_field keys checked at the end confirm.
        String[] values = {"B22BOB", "bob", "bob@mail.test", "0722000111"};
        for (int i = 0; i < 4; i++) {
            ((Spinner) f.getView().findViewById(R.id.spin_to)).setSelection(i);
            // Idling runs the spinner's selection callback before the form is filled.
            idle();
            assertEquals("Your message was sent.", submit(f, values[i], "m" + i));
            // After a successful send the target field must be emptied.
            assertEquals("", ((TextView) f.getView().findViewById(R.id.plate_nr)).getText().toString());
        }
        // Saving bob's data makes the following API call run as bob, so the conversation is read
        // from the recipient's side.
        SavePref.getInstance().saveUserData(bob);
        Map<String, String> got = new HashMap<>();
        for (MessageModel m : conversationWith("ana")) got.put(m.to_field + ":" + m.to_value, m.message);
        assertEquals(4, got.size());
        assertEquals("m0", got.get("plate:B22BOB"));
        assertEquals("m1", got.get("nickname:bob"));
        assertEquals("m2", got.get("email:bob@mail.test"));
        assertEquals("m3", got.get("phone:0722000111"));
    }

    /**
     * Covers the plate autocomplete, an attached photo and a map-picked location in one message,
     * then the map's cancel path and its not-yet-loaded path.
     */
    @Test
    public void suggestionPhotoAndMapLocationGoWithTheMessage() throws Exception {
        UserModel bob = register("bob", "B22BOB", null);
        signUp("ana", "A11ANA");
        // Granting location, camera and storage permissions first keeps the fragment from stopping
        // at permission requests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The map is expected to centre on this last-known GPS fix, and the sent message stores it
        // as "44.43,26.1".
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(44.43);
        fix.setLongitude(26.1);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        final MainActivity activity = start().get();
        final NewMessageFragment f = openNewMessage(activity);
        final View v = f.getView();

        TextView plate = (TextView) v.findViewById(R.id.plate_nr);
        plate.setText("B22");
        // Advancing the main looper by 800 ms lets any delayed work queued by typing run before
        // the adapter is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        final ListAdapter suggestions = ((android.widget.AutoCompleteTextView) plate).getAdapter();
        waitFor(() -> suggestions.getCount() > 0);
        assertEquals("B22BOB", suggestions.getItem(0));
        // Clicking the first suggestion's row must fill the plate field with the full plate
        // B22BOB.
        suggestions.getView(0, null, new FrameLayout(activity)).performClick();
        assertEquals("B22BOB", plate.getText().toString());

        v.findViewById(R.id.upload_photo).performClick();
        // pickImage answers the next activity-for-result, so it must come after the upload click
        // that starts the chooser.
        pickImage(activity);
        // The picture view is polled until it becomes visible, which the test takes as the picked
        // image having loaded.
        waitFor(() -> v.findViewById(R.id.picture).getVisibility() == View.VISIBLE);

        final SwitchCompat useLocation = (SwitchCompat) v.findViewById(R.id.user_location);
        useLocation.performClick();
        // Turning the switch on adds the map fragment under the tag "map"; the test waits for it,
        // then for its centre to reach the fix latitude.
        final MapFragment map = waitForMap(activity);
        waitFor(() -> map.getMiddleLocation().latitude == 44.43);
        // Confirming the centre runs the geocoder shadow and shows its address in the label on the
        // message screen.
        map.getView().findViewById(R.id.use_location).performClick();
        idle();
        TextView locName = (TextView) v.findViewById(R.id.locationName);
        assertEquals(View.VISIBLE, locName.getVisibility());
        assertEquals("Attached location: Main St 1,Town", locName.getText().toString());

        assertEquals("Your message was sent.", submit(f, "B22BOB", "see photo"));

        // Turning the switch on again and cancelling the map must turn the switch back off and
        // hide the label.
        useLocation.performClick();
        assertTrue(useLocation.isChecked());
        waitForMap(activity).getView().findViewById(R.id.cancel).performClick();
        idle();
        assertFalse(useLocation.isChecked());
        assertEquals(View.GONE, locName.getVisibility());
        // Used before the map has loaded, the map gives no location.
        useLocation.performClick();
        // Committing the transaction at once lets the button be pressed before the map reports a
        // centre; with no location the switch turns back off.
        activity.getSupportFragmentManager().executePendingTransactions();
        ((MapFragment) activity.getSupportFragmentManager().findFragmentByTag("map")).getView()
                .findViewById(R.id.use_location).performClick();
        idle();
        assertFalse(useLocation.isChecked());

        // Exactly one message is stored: the cancelled and the unloaded map attempts sent nothing,
        // and the sent one carries the coordinates and a photo URL.
        SavePref.getInstance().saveUserData(bob);
        MessageModel[] got = conversationWith("ana");
        assertEquals(1, got.length);
        assertEquals("44.43,26.1", got[0].location);
        assertNotNull(got[0].photo_url);
    }

    /**
     * A nickname nobody holds yields the server's error text, and the target field keeps what was
     * typed so the user can correct it.
     */
    @Test
    public void unknownNicknameShowsTheServersText() throws Exception {
        signUp("ana", "A11ANA");
        NewMessageFragment f = openNewMessage(start().get());
        ((Spinner) f.getView().findViewById(R.id.spin_to)).setSelection(1);
        idle();
        assertEquals("Nobody has the nickname nobody", submit(f, "nobody", "hi"));
        assertEquals("nobody", ((TextView) f.getView().findViewById(R.id.plate_nr)).getText().toString());
    }

    @Test
    public void leavingBeforeTheAnswerOrThePreviewDropsThem() throws Exception {
        signUp("ana", "A11ANA");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final MainActivity activity = start().get();
        NewMessageFragment f = openNewMessage(activity);
        // Submit and Back both happen while this thread holds the server object's monitor; the
        // test relies on that to make the fragment leave before its answer arrives.
        synchronized (server) {
            ((TextView) f.getView().findViewById(R.id.plate_nr)).setText("B22BOB");
            f.getView().findViewById(R.id.submit).performClick();
            activity.onBackPressed();
        }
        // The loading bar returning to GONE marks that the late answer has been handled.
        waitFor(() -> activity.findViewById(R.id.loading_bar).getVisibility() == View.GONE);

        f = openNewMessage(activity);
        click(f.getView().findViewById(R.id.upload_photo));
        pickImage(activity);
        // The preview is resized off the main thread, then posted to it; Back comes in between.
        Thread.sleep(200);
        // Nothing is asserted here: the test passes if idle runs the posted preview for the
        // departed fragment without throwing.
        activity.onBackPressed();
        idle();
    }

    private static UserModel register(String nick, String plate, String phone) {
        RegisterPojo p = new RegisterPojo();
        p.nickname = nick;
        p.plate = plate;
        p.email = nick + "@mail.test";
        p.phone = phone;
        p.password = "secret";
        return ApiManager.getInstance().parseType(call(p, "register"), UserModel.class);
    }

    /**
     * Idling after the click commits the fragment transaction, after which the fragment can be
     * looked up by its TAG.
     */
    private static NewMessageFragment openNewMessage(MainActivity activity) {
        activity.findViewById(R.id.btn_new_message).performClick();
        idle();
        return (NewMessageFragment) activity.getSupportFragmentManager().findFragmentByTag(NewMessageFragment.TAG);
    }

    /** Fills in the target and text, sends, and returns the text of the dialog that answers. */
    private static String submit(NewMessageFragment f, String to, String text) throws Exception {
        // Remembering the latest dialog first lets the wait tell the new answer from a dialog left
        // by an earlier send.
        final Dialog before = ShadowDialog.getLatestDialog();
        ((TextView) f.getView().findViewById(R.id.plate_nr)).setText(to);
        ((TextView) f.getView().findViewById(R.id.message)).setText(text);
        f.getView().findViewById(R.id.submit).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        Dialog d = ShadowDialog.getLatestDialog();
        // Dismissed before its text is read, so the next submit starts with no answer dialog
        // showing.
        d.dismiss();
        return ((TextView) d.findViewById(R.id.textView1)).getText().toString().trim();
    }

    /**
     * The map fragment is added later than the click that asks for it, so it is polled by tag.
     */
    private static MapFragment waitForMap(final MainActivity activity) throws Exception {
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("map") != null);
        return (MapFragment) activity.getSupportFragmentManager().findFragmentByTag("map");
    }

    /** Hands an image back to the chooser's request, as a picked content Uri. */
    static void pickImage(Activity activity) {
        // A content Uri backed by a 40x30 PNG made in memory; the shadow content resolver serves
        // those bytes when the app opens the Uri.
        Uri uri = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        // Takes the next activity the app started for a result, so a chooser must already be
        // pending, and answers it with RESULT_OK and the Uri.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** The signed-in user's messages with that nickname, newest first, as the server returns them. */
    static MessageModel[] conversationWith(String nickname) {
        // Asks the messages endpoint, as the current saved user, for up to 50 messages exchanged
        // with that nickname.
        MessagesPojo p = new MessagesPojo();
        p.other_field = "nickname";
        p.other_value = nickname;
        p.limit = 50;
        return ApiManager.getInstance().parseMessages(call(p, "messages"));
    }
}
