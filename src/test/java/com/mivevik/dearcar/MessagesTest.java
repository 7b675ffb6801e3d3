/*
 * Tests the main screen's conversation list against the test server: paging, unread marks, profile
 * pictures, search, nickname edits, deletion, and replies that arrive after the screen closes.
 * startWithConversations seeds one message per sender before the receiving user signs up and the
 * app starts, then waits for the first page of at most 12 rows. Reloads and searches swap the
 * list's adapter, so the helpers wait on adapter item counts or on a new adapter instance. row()
 * scrolls a position into view before reading its holder.
 */
package com.mivevik.dearcar;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.mivevik.dearcar.adapter.MessagesAdapter;
import com.mivevik.dearcar.model.RegisterPojo;
import com.mivevik.dearcar.widget.PaginationRecyclerView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessagesTest extends AppTestBase {

    /** A 1x1 PNG, the newest sender's profile picture. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

    /**
     * Kept so the Back test can drive the activity through pause, stop and destroy.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private PaginationRecyclerView list;

    /**
     * Users u01..uN each send me (ana) one message, oldest first; uN has a profile picture and
     * u01's message is read. Starts the app and waits for the first page.
     */
    private void startWithConversations(int senders) throws Exception {
        for (int i = 1; i <= senders; i++) {
            // Two-digit nicks such as u03, with plate B3X for i = 3, sort the same way as the
            // expected lists.
            String nick = String.format("u%02d", i);
            signUp(nick, "B" + i + "X");
            // Only the last sender uploads a photo, through the settings call.
            if (i == senders) {
                RegisterPojo pojo = new RegisterPojo();
                pojo.nickname = nick;
                pojo.plate = "B" + i + "X";
                pojo.email = nick + "@mail.test";
                pojo.photo = PNG;
                call(pojo, "settings");
            }
            // Each message goes from the sender just signed up to plate A11ANA, the receiving user
            // signed up below.
            send("plate", "A11ANA", "hello from " + nick);
        }
        signUp("ana", "A11ANA");
        // Marks message 1, from the first sender, as read.
        call(new Object[]{Collections.singletonMap("id_message", 1)}, "read");
        controller = start();
        activity = controller.get();
        list = (PaginationRecyclerView) activity.findViewById(R.id.list);
        // The first page holds at most 12 conversations, so with more senders only 12 rows are
        // awaited.
        waitForCount(Math.min(senders, 12));
    }

    private void waitForCount(final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter is null until the first load, so it is checked before counting.
                return list.getAdapter() != null && list.getAdapter().getItemCount() == count;
            }
        });
    }

    /** Types the search text and waits out the search delay; one row shows after a search. */
    private void searchFor(String text) throws Exception {
        ((EditText) activity.findViewById(R.id.search)).setText(text);
        // Advancing 800 ms of main-looper time lets the pending search fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        // Clearing has no fixed row count, so the caller waits for the count it expects.
        if (!text.isEmpty()) waitForCount(1);
    }

    /** The row at the position, scrolled into view. */
    private MessagesAdapter.ViewHolder row(int position) {
        list.scrollToPosition(position);
        // Idling lets layout create the holder before it is looked up.
        idle();
        return (MessagesAdapter.ViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    /** Reloads the list as a push does and waits for the new adapter. */
    private void reload() throws Exception {
        // A reload counts as done once the adapter instance changes, so the old one is captured
        // first.
        final Object old = list.getAdapter();
        activity.refreshAllMessages();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != old;
            }
        });
    }

    private List<String> users() {
        List<String> users = new ArrayList<>();
        // Goes through row() for each position, scrolling it into view, since off-screen rows have
        // no bound holder.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            users.add(row(i).mUser.getText().toString());
        }
        return users;
    }

    @Test
    public void conversationsPageOnScrollMarkUnreadAndShowProfilePictures() throws Exception {
        startWithConversations(13);
        // The list is newest first, and the top row's message is unread, so it is selected.
        assertTrue(row(0).mView.isSelected());
        // Scrolling near the end of the first page loads the next page, bringing the count to 13.
        list.scrollToPosition(11);
        waitForCount(13);
        assertEquals(Arrays.asList("u13", "u12", "u11", "u10", "u09", "u08", "u07", "u06", "u05", "u04", "u03", "u02", "u01"), users());
        // The oldest row, u01, holds the message marked read, so it is not selected.
        assertFalse(row(12).mView.isSelected());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The loaded picture shows round; the placeholder is not.
                return row(0).mImage.getDrawable() instanceof RoundedBitmapDrawable;
            }
        });
    }

    @Test
    public void searchReplacesTheListAndClearingRestoresIt() throws Exception {
        startWithConversations(3);
        // The search replaces the list with its single match.
        searchFor("u02");
        assertEquals(Collections.singletonList("u02"), users());
        searchFor("");
        waitForCount(3);
        assertEquals(Arrays.asList("u03", "u02", "u01"), users());
        // The first search after a clear runs too.
        searchFor("u03");
        assertEquals(Collections.singletonList("u03"), users());
        // A search that fails still hides the loading bar.
        server.stop();
        ((EditText) activity.findViewById(R.id.search)).setText("u01");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        waitForCount(0);
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.loading_bar).getVisibility());
    }

    @Test
    public void editedNickShowsInTheRowAndStays() throws Exception {
        startWithConversations(3);
        // Adds a nickname to the middle row, u02, through its overflow menu.
        pickMenuItem(row(1).btnMore, R.id.action_add_nick);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.nickname)).setText("Bobby");
        dialog.findViewById(R.id.button1).performClick();
        idle();
        // The row shows the nick followed by the original name in parentheses.
        assertEquals("Bobby (u02)", row(1).mUser.getText().toString());
        // The nickname must survive a reload.
        reload();
        assertEquals(Arrays.asList("u03", "Bobby (u02)", "u01"), users());
    }

    @Test
    public void deletedConversationIsGoneAlsoAfterReload() throws Exception {
        startWithConversations(3);
        pickMenuItem(row(1).btnMore, R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForCount(2);
        assertEquals(Arrays.asList("u03", "u01"), users());
        // Clearing a search does not bring it back.
        searchFor("u03");
        searchFor("");
        assertEquals(Arrays.asList("u03", "u01"), users());
        // A menu opened before a search replaced the list still acts on its own row.
        click(row(1).btnMore);
        searchFor("u03");
        pickOpenMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The hidden loading bar shows the delete request has ended, so clearing the search cannot
        // race it.
        waitFor(() -> activity.findViewById(R.id.loading_bar).getVisibility() == View.GONE);
        searchFor("");
        assertEquals(Collections.singletonList("u03"), users());
        reload();
        assertEquals(Collections.singletonList("u03"), users());
    }

    @Test
    public void backWhilePicturesAndASearchArePendingDropsTheirLateReplies() throws Exception {
        startWithConversations(13);
        // The server answers nothing while the test holds it, so the replies come after the Back.
        synchronized (server) {
            list.scrollToPosition(11);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            ((EditText) activity.findViewById(R.id.search)).setText("u0");
            activity.onBackPressed();
            controller.pause().stop().destroy();
        }
        // About a second of real and looper time lets the held replies arrive; the test passes if
        // handling them after destroy throws nothing.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
