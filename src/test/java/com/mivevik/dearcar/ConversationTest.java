/*
 * Exercises the conversation screen opened from the first row of the Messages list. It covers
 * paging through 25 messages, text and photo replies, the location row, the overflow menu, and
 * answers that arrive after the user has gone Back. Messages are set up through the API helpers:
 * sign in as the sender, send, then sign in as the receiver before the app starts. Several tests
 * hold the server's monitor so its answer waits while the test acts, and private fields of the
 * fragment and adapter are read by reflection.
 */
package com.mivevik.dearcar;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivevik.dearcar.apis.ApiManager;
import com.mivevik.dearcar.engine.SavePref;
import com.mivevik.dearcar.fragments.ConversationFragment;
import com.mivevik.dearcar.model.MessageModel;
import com.mivevik.dearcar.model.MessagePojo;
import com.mivevik.dearcar.model.UserModel;
import com.mivevik.dearcar.providers.contact.ContactProvider;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConversationTest extends AppTestBase {

    private MainActivity activity;
    private RecyclerView conv;

    @Test
    public void scrollingToTheEndShowsAll25OnceAndMarksThemRead() throws Exception {
        signUp("bob", "B22BOB");
        // Bob sends ana 25 messages to her plate before she signs in and opens the app.
        for (int i = 0; i < 25; i++) send("plate", "A11ANA", "m" + i);
        signUp("ana", "A11ANA");
        ConversationFragment c = openFromList();
        // The first page holds 12 of them.
        waitFor(() -> conv.getAdapter() != null && conv.getAdapter().getItemCount() == 12);
        final View loading = activity.findViewById(R.id.loading_bar);
        for (int page = 0; page < 4; page++) {
            // Each round scrolls to the last item to ask for more, then waits for the loading bar
            // to hide. Four rounds are enough to reach all 25.
            conv.scrollToPosition(conv.getAdapter().getItemCount() - 1);
            idle();
            waitFor(() -> loading.getVisibility() == View.GONE);
        }
        Set<String> texts = new HashSet<>();
        // A set of texts catches a page loaded twice: duplicates would leave fewer than 25
        // distinct texts.
        for (MessageModel m : items()) texts.add(m.message);
        assertEquals(25, c.getCurrentItemCount());
        assertEquals(25, texts.size());
        // The messages may be marked read after the pages arrive, so the unread count is polled
        // until it drops to 0.
        waitFor(() -> ApiManager.getInstance().parseInboxNr(call(new Object(), "unreads")) == 0);
    }

    @Test
    public void repliesWithTextAndPhotoAndShowsThePhotoFullScreen() throws Exception {
        signUp("bob", "B22BOB");
        send("plate", "A11ANA", "hi");
        signUp("ana", "A11ANA");
        // Camera and storage permissions are granted up front so the photo picker can proceed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ConversationFragment c = openFromList();
        final View v = c.getView();
        waitFor(() -> conv.getAdapter() != null && conv.getAdapter().getItemCount() == 1);
        reply("text reply");
        waitFor(() -> conv.getAdapter().getItemCount() == 2);

        final ImageView addPhoto = (ImageView) v.findViewById(R.id.add_photo);
        final Drawable icon = addPhoto.getDrawable();
        addPhoto.performClick();
        NewMessageTest.pickImage(activity);
        // A changed icon on the add-photo button shows that the picked image has been attached.
        waitFor(() -> addPhoto.getDrawable() != icon);
        reply("with photo");
        waitFor(() -> conv.getAdapter().getItemCount() == 3);
        // conversationWith lists the newest first, as the assertions show: the photo reply, then
        // the text reply.
        MessageModel[] got = NewMessageTest.conversationWith("bob");
        assertEquals("with photo", got[0].message);
        assertNotNull(got[0].photo_url);
        assertEquals("text reply", got[1].message);
        assertNull(got[1].photo_url);

        final Dialog before = ShadowDialog.getLatestDialog();
        // Tapping the image of the first row opens a dialog whose user field names the sender,
        // bob.
        holder(0).findViewById(R.id.image).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        assertEquals("bob", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.user)).getText().toString());
    }

    @Test
    public void locationShowsDistanceAndOpensTheMap() throws Exception {
        locatedMessageFromBobToAna(null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(44.43);
        fix.setLongitude(26.1);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Ana's last known GPS fix, about 1.3 km from where bob's message was sent: 0.01 degrees
        // of latitude is about 1.11 km and 0.01 of longitude here about 0.71 km.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        openFromList();
        View row = holder(0);
        Location dest = new Location("m");
        dest.setLatitude(44.44);
        dest.setLongitude(26.11);
        // The row shows metres divided by 1000, printed with %s, so the expected text is computed
        // with the same Location.distanceTo.
        assertEquals(String.format("%s km", fix.distanceTo(dest) / 1000f),
                ((TextView) row.findViewById(R.id.distance)).getText().toString());
        row.findViewById(R.id.location).performClick();
        Intent geo = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        // The map intent uses the message's coordinates both as the geo point and as the query.
        assertEquals("geo:44.44,26.11?q=44.44,26.11", geo.getDataString());
    }

    @Test
    public void menuReportsBlocksAndSavesToContacts() throws Exception {
        UserModel bob = signUp("bob", "B22BOB");
        send("plate", "A11ANA", "hi");
        UserModel ana = signUp("ana", "A11ANA");
        ListPopupWindow menu = openMenu(openFromList());

        // Report and block are items 0 and 1; each is answered by a dialog with that action's
        // text.
        assertEquals(activity.getString(R.string.report), pick(menu, 0));
        assertEquals(activity.getString(R.string.block), pick(menu, 1));
        SavePref.getInstance().saveUserData(bob);
        // After the block, a message bob sends to ana's nickname does not show up, so the
        // conversation still has one message.
        send("nickname", "ana", "after block");
        SavePref.getInstance().saveUserData(ana);
        assertEquals(1, NewMessageTest.conversationWith("bob").length);

        final Dialog before = ShadowDialog.getLatestDialog();
        menu.performItemClick(2);
        assertTrue(ShadowDialog.getLatestDialog() != before);
        // Item 2 opens a contact dialog; saving it unchanged adds bob and shows a toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertTrue(ContactProvider.getInstance(activity).exists("bob"));
        assertEquals("bob was added to your contacts.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void answersThatArriveAfterLeavingAreDropped() throws Exception {
        locatedMessageFromBobToAna("AQID");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The first page, after a push asked for a reload before it came.
        RecyclerView list = startList();
        // Holding the server's lock keeps its answer back until both the reload request and Back
        // have happened.
        synchronized (server) {
            openRow(list).reloadMessages();
            activity.onBackPressed();
        }
        waitForLoadingBarGone();
        // Each step starts a request, and the fragment is left before the server answers: a reply,
        // a tap on the photo, and the report menu item.
        leaveBeforeTheAnswer(c -> reply("late"));
        leaveBeforeTheAnswer(c -> holder(0).findViewById(R.id.image).performClick());
        leaveBeforeTheAnswer(c -> openMenu(c).performItemClick(0));

        // A picked photo is resized off the main thread, then shown from it; Back comes in between.
        openFromList().getView().findViewById(R.id.add_photo).performClick();
        idle();
        NewMessageTest.pickImage(activity);
        // Gives the off-thread resize time to start before Back; idle then runs whatever it posted
        // for a fragment that is gone.
        Thread.sleep(200);
        activity.onBackPressed();
        idle();

        // Profile pictures asked for by a first page that a reload replaces before they come.
        list = startList();
        ConversationFragment c;
        synchronized (server) {
            c = openRow(list);
        }
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs main-looper tasks one at a time so the loop stops as soon as the first page's
        // adapter is set, before its picture answers are handled. It is bounded at 2000 rounds,
        // with a 5 ms pause whenever the looper is idle.
        for (int i = 0; conv.getAdapter() == null; i++) {
            assertTrue(i < 2000);
            if (looper.isIdle()) Thread.sleep(5);
            else looper.runOneTask();
        }
        final RecyclerView.Adapter first = conv.getAdapter();
        // Replaces the page while its picture requests are still out. The sleep and idle below let
        // those late answers arrive and run; nothing is asserted on them, only that handling them
        // throws nothing.
        c.reloadMessages();
        waitFor(() -> conv.getAdapter() != first);
        Thread.sleep(200);
        idle();
    }

    /** Bob sends ana a message with a location and the given photo; ana is then signed in. */
    private void locatedMessageFromBobToAna(String photo) {
        signUp("bob", "B22BOB");
        MessagePojo p = new MessagePojo();
        p.to_field = "plate";
        p.to_value = "A11ANA";
        p.message = "here";
        p.location = "44.44,26.11";
        p.photo = photo;
        call(p, "message");
        signUp("ana", "A11ANA");
    }

    private interface Step {
        /**
         * Like Runnable but allowed to throw checked exceptions, since the steps call helpers that
         * wait.
         */
        void run(ConversationFragment c) throws Exception;
    }

    /** Opens the conversation, takes the step while the server holds its answer, and goes Back. */
    private void leaveBeforeTheAnswer(Step step) throws Exception {
        ConversationFragment c = openFromList();
        // Waits for the first row so the conversation has loaded before the step runs.
        holder(0);
        synchronized (server) {
            step.run(c);
            activity.onBackPressed();
        }
        waitForLoadingBarGone();
    }

    private void waitForLoadingBarGone() throws Exception {
        final View loading = activity.findViewById(R.id.loading_bar);
        waitFor(() -> loading.getVisibility() == View.GONE);
    }

    private static ListPopupWindow openMenu(ConversationFragment c) throws Exception {
        c.getView().findViewById(R.id.menu).performClick();
        // The popup is a private field of the fragment, read by reflection so tests can click its
        // items directly.
        Field f = ConversationFragment.class.getDeclaredField("popupWindow");
        f.setAccessible(true);
        return (ListPopupWindow) f.get(c);
    }

    /** Starts the app and opens the conversation in the first row of the Messages list. */
    private ConversationFragment openFromList() throws Exception {
        return openRow(startList());
    }

    /** Starts the app and waits for the first row of the Messages list. */
    private RecyclerView startList() throws Exception {
        activity = start().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        // Polls until the first row is bound, which means the inbox reply has arrived.
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        return list;
    }

    private ConversationFragment openRow(RecyclerView list) {
        // Clicks the row, runs the fragment transaction and keeps the conversation list in conv
        // for the other helpers.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        ConversationFragment c = (ConversationFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(ConversationFragment.TAG);
        conv = (RecyclerView) c.getView().findViewById(R.id.list);
        return c;
    }

    private View holder(final int position) throws Exception {
        waitFor(() -> conv.findViewHolderForAdapterPosition(position) != null);
        return conv.findViewHolderForAdapterPosition(position).itemView;
    }

    private void reply(String text) {
        ((TextView) activity.findViewById(R.id.new_message)).setText(text);
        activity.findViewById(R.id.reply_btn).performClick();
    }

    /** Picks a menu entry and returns the text of the dialog that answers. */
    private static String pick(ListPopupWindow menu, int index) throws Exception {
        final Dialog before = ShadowDialog.getLatestDialog();
        menu.performItemClick(index);
        // The answering dialog is a new one, so the helper waits for it by comparing with the
        // dialog shown before.
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView1)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private List<MessageModel> items() throws Exception {
        // The adapter keeps its items in a private mItems list, read by reflection.
        Field f = conv.getAdapter().getClass().getDeclaredField("mItems");
        f.setAccessible(true);
        return (List<MessageModel>) f.get(conv.getAdapter());
    }
}
