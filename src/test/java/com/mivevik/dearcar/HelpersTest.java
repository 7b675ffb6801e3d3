/*
 * Checks the app's small helpers one at a time under Robolectric: a bitmap disk cache, asset
 * fonts, network detection, reverse geocoding to a street line, multidex path listing, a decimal
 * input filter, the received and sent message adapters, a search results dialog, and the confirm
 * and alert dialogs. Each test builds what it needs from the shared application object. Where
 * views need a window, the test also sets up a fresh plain Activity. One test changes a static
 * field of the geocoder shadow taken from NewMessageTest and restores it in a finally block, so
 * later tests see the default again.
 */
package com.mivevik.dearcar;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.mivevik.dearcar.adapter.ReceivedMessagesAdapter;
import com.mivevik.dearcar.adapter.SentMessageAdapter;
import com.mivevik.dearcar.custom.MyDecimalKeyListener;
import com.mivevik.dearcar.engine.SearchController;
import com.mivevik.dearcar.engine.cache.DiskCache;
import com.mivevik.dearcar.model.MessageModel;
import com.mivevik.dearcar.utils.ConnectionDetector;
import com.mivevik.dearcar.utils.DialogUtils;
import com.mivevik.dearcar.utils.Fonts;
import com.mivevik.dearcar.utils.MapUtils;
import com.mivevik.dearcar.utils.MultiDexUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HelpersTest extends AppTestBase {

    /**
     * JUnit creates a new test instance per test, so each test reads the application Robolectric
     * set up for its own run.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void diskCacheKeepsBitmap() {
        DiskCache cache = new DiskCache(app, DiskCache.DISK_CACHE_SIZE, Bitmap.CompressFormat.PNG, 70);
        // A 3x2 bitmap has a different width and height, so a read-back with the two swapped would
        // fail the size asserts.
        Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        cache.put("pic", bitmap);
        assertTrue(cache.containsKey("pic"));
        Bitmap back = cache.getBitmap("pic");
        assertEquals(3, back.getWidth());
        assertEquals(2, back.getHeight());
        // A key that was never put must read back as null rather than throw.
        assertNull(cache.getBitmap("other"));
    }

    @Test
    public void fontsLoadFromAssets() {
        // Each id from 1 through 21 must map to a loaded font; differing from the default typeface
        // shows it was really read from assets.
        for (int id = 1; id <= 21; id++) {
            Typeface font = Fonts.getFont(id, app);
            assertNotNull(font);
            assertNotSame(Typeface.DEFAULT, font);
        }
        // Id 0 returns the shared default typeface itself, checked by identity.
        assertSame(Typeface.DEFAULT, Fonts.getFont(0, app));
    }

    @Test
    public void connectionDetectorFollowsNetworks() {
        // Robolectric starts with an active network, so the detector first reports a connection.
        assertTrue(new ConnectionDetector(app).isConnectingToInternet());
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Both the mobile and the Wi-Fi entries are replaced with disconnected infos; leaving
        // either one active would keep the detector reporting a connection.
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            cm.setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        assertFalse(new ConnectionDetector(app).isConnectingToInternet());
    }

    @Test
    @Config(shadows = NewMessageTest.StreetGeocoder.class)
    public void mapUtilsJoinsTwoAddressLines() {
        // The shadow geocoder gives two address lines, joined by a comma with no space.
        assertEquals("Main St 1,Town", MapUtils.getStreetName(app, new LatLng(45.6, 25.6)));
        // With no second line, only the first is returned, with no trailing comma.
        NewMessageTest.StreetGeocoder.secondLine = null;
        try {
            assertEquals("Main St 1", MapUtils.getStreetName(app, new LatLng(45.6, 25.6)));
        } finally {
            // The field is static and shared with other tests using this shadow, so it is put back
            // even if the assert fails.
            NewMessageTest.StreetGeocoder.secondLine = "Town";
        }
    }

    @Test
    public void multiDexListsExtractedSecondaryDex() throws Exception {
        // Tells the multidex preferences that there are two dex files, so exactly one secondary
        // file, classes2, is looked up.
        app.getSharedPreferences("multidex.version", Context.MODE_PRIVATE).edit().putInt("dex.number", 2).commit();
        File apk = new File(app.getApplicationInfo().sourceDir);
        // The secondary path is the apk file name plus ".classes2.zip", under
        // code_cache/secondary-dexes in the data directory.
        File dex = new File(app.getApplicationInfo().dataDir, "code_cache/secondary-dexes/" + apk.getName() + ".classes2.zip");
        // Both the directory and the file must be newly created; if either already exists the test
        // fails here, not later.
        assertTrue(dex.getParentFile().mkdirs() && dex.createNewFile());
        // The apk's own path comes first, then the extracted secondary dex.
        assertEquals(Arrays.asList(app.getApplicationInfo().sourceDir, dex.getAbsolutePath()),
                new MultiDexUtils().getSourcePaths(app));
    }

    @Test
    public void decimalKeyListenerDropsOtherCharacters() {
        EditText edit = new EditText(app);
        edit.setFilters(new InputFilter[]{new MyDecimalKeyListener()});
        // Letters are dropped and the dot becomes a comma, so "12b.x6" keeps 1, 2, the separator
        // and 6, giving "12,6".
        edit.setText("12b.x6");
        assertEquals("12,6", edit.getText().toString());
        // Input starting with a minus passes through unchanged, letters and all.
        edit.setText("-1a");
        assertEquals("-1a", edit.getText().toString());
        edit.setText("4.5");
        assertEquals("4,5", edit.getText().toString());
    }

    /**
     * A fixed created_at gives the sent adapter's date column a known value to compare.
     */
    private static MessageModel message(String from, String to, String text, int read) {
        MessageModel m = new MessageModel();
        m.from_value = from;
        m.to_value = to;
        m.message = text;
        m.read = read;
        m.created_at = "2024-01-02 10:00:00";
        return m;
    }

    /**
     * Measures and lays out a 480x800 list inside the activity so the RecyclerView creates and
     * binds holders; without layout, findViewHolderForAdapterPosition would find none.
     */
    private static RecyclerView.ViewHolder bind(Activity activity, RecyclerView.Adapter adapter, int position) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void messageAdaptersBindRows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Object> clicked = new ArrayList<>();
        // The second message has read set to 0, making it the unread row checked below.
        MessageModel[] received = {message("B22BOB", "A11ANA", "hi", 1), message("C33CAT", "A11ANA", "yo", 0)};
        ReceivedMessagesAdapter.ViewHolder row = (ReceivedMessagesAdapter.ViewHolder) bind(activity,
                new ReceivedMessagesAdapter(received, new ReceivedMessagesAdapter.OnListItemInteraction() {
                    @Override
                    public void onItemListClick(ReceivedMessagesAdapter.ViewHolder item) {
                        clicked.add(item.mItem);
                    }
                }), 1);
        // An unread received row shows its sender plate with an asterisk and is drawn selected.
        assertEquals("C33CAT*", row.mFrom.getText().toString());
        assertEquals("yo", row.mMessage.getText().toString());
        assertTrue(row.mView.isSelected());
        row.mView.performClick();
        // The click hands the holder to the listener, and its item is the bound model.
        assertEquals(Collections.<Object>singletonList(received[1]), clicked);
        // After the click, the model shows as read.
        assertEquals(1, received[1].read);

        MessageModel[] sent = {message("A11ANA", "B22BOB", "hello", 1)};
        // The sent adapter gets a null listener; binding must still work without one.
        SentMessageAdapter.ViewHolder sentRow = (SentMessageAdapter.ViewHolder) bind(activity, new SentMessageAdapter(sent, null), 0);
        // Sent rows show the recipient plate and the raw created_at string; a read message is not
        // selected.
        assertEquals("B22BOB", sentRow.mToPlate.getText().toString());
        assertEquals("2024-01-02 10:00:00", sentRow.mDate.getText().toString());
        assertFalse(sentRow.mView.isSelected());
    }

    @Test
    public void searchControllerShowsListDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new SearchController().showSearchRes(activity);
        // showSearchRes opens a dialog, found as the latest one Robolectric recorded.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.listView) instanceof ListView);
    }

    @Test
    public void dialogUtilsShowsTextsAndReportsButtons() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final StringBuilder events = new StringBuilder();
        // The listener records each callback in the order it arrives; onOk dismisses the dialog
        // itself.
        Dialog dialog = DialogUtils.showConfirmDialog("Title", "Body", activity, new DialogUtils.MyDialogInterface() {
            @Override
            public void onOk(Dialog d) {
                events.append("ok;");
                d.dismiss();
            }

            @Override
            public void onCancel(Dialog d) {
                events.append("cancel;");
            }

            @Override
            public void onDismiss(Dialog d) {
                events.append("dismiss;");
            }
        }, "Yes", "No");
        assertEquals("Title", ((TextView) dialog.findViewById(R.id.textView2)).getText().toString());
        assertEquals("Body", ((TextView) dialog.findViewById(R.id.textView1)).getText().toString());
        // button2 is the cancel button; it reports cancel but leaves the dialog open.
        dialog.findViewById(R.id.button2).performClick();
        assertTrue(dialog.isShowing());
        // button1 reports ok, and the listener's own dismiss closes the dialog.
        dialog.findViewById(R.id.button1).performClick();
        assertFalse(dialog.isShowing());
        // onDismiss is only delivered once the main looper runs.
        idle();
        // The expected order is cancel, then ok, then dismiss.
        assertEquals("cancel;ok;dismiss;", events.toString());

        DialogUtils.showAlertDialog("Oops", "Failed", activity);
        Dialog alert = ShadowDialog.getLatestDialog();
        // The alert variant hides button1, so button2 alone closes it.
        assertEquals(android.view.View.GONE, alert.findViewById(R.id.button1).getVisibility());
        alert.findViewById(R.id.button2).performClick();
        assertFalse(alert.isShowing());
    }
}
