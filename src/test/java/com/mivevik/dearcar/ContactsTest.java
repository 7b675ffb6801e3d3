/*
 * Drives the Contacts tab of a started MainActivity. A contact is added through its dialog, then
 * edited, messaged and deleted through each row's popup menu. A second test checks which target
 * the message screen gets for contacts with different fields filled. Rows are read from the
 * RecyclerView after a forced layout, and the message screen is checked through the arguments of
 * the fragment it opens.
 */
package com.mivevik.dearcar;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.mivevik.dearcar.fragments.NewMessageFragment;
import com.mivevik.dearcar.model.ContactPojo;
import com.mivevik.dearcar.providers.contact.ContactProvider;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ContactsTest extends AppTestBase {

    private MainActivity activity;
    private RecyclerView list;

    private void openContacts() {
        activity = start().get();
        ((TabHost) activity.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(1).performClick();
        // The second tab, index 1, holds the contacts fragment whose list is looked up here.
        list = (RecyclerView) activity.findViewById(R.id.contacts_fragment).findViewById(R.id.list);
        idle();
    }

    private View row(int position) {
        // RecyclerView binds view holders only during layout, so the list is measured and laid out
        // at 480 by 800 before a row is looked up. Without this the holder lookup returns null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void pick(int position, int itemId) {
        pickMenuItem(row(position).findViewById(R.id.btn_more_actions), itemId);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private Bundle newMessageArgs() {
        NewMessageFragment f = (NewMessageFragment) activity.getSupportFragmentManager().findFragmentByTag(NewMessageFragment.TAG);
        return f.getArguments();
    }

    @Test
    public void addEditMessageAndDeleteContact() {
        signUp("ana", "A11ANA");
        openContacts();
        activity.findViewById(R.id.btn_add_contact).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.nickname)).setText("Bob");
        dialog.findViewById(R.id.button1).performClick();
        // Saving with no plate keeps the dialog open, marks the plate field as required and stores
        // nothing.
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.required), ((EditText) dialog.findViewById(R.id.plate_nr)).getError().toString());
        assertEquals(0, list.getAdapter().getItemCount());

        ((EditText) dialog.findViewById(R.id.plate_nr)).setText("B22BOB");
        dialog.findViewById(R.id.button1).performClick();
        // With a plate the contact is accepted, so the dialog closes and one row appears.
        assertFalse(dialog.isShowing());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("B22BOB", ((TextView) row(0).findViewById(R.id.txt_plate)).getText().toString());

        pick(0, R.id.action_edit);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("Bob", text(dialog, R.id.nickname));
        ((EditText) dialog.findViewById(R.id.description)).setText("neighbour");
        dialog.findViewById(R.id.button1).performClick();
        // Editing updates the existing contact instead of adding a second one.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("neighbour", ((TextView) row(0).findViewById(R.id.txt_description)).getText().toString());

        pick(0, R.id.action_message);
        assertEquals("B22BOB", newMessageArgs().getString("target"));
        assertEquals("plate", newMessageArgs().getString("targetType"));
        // Leaves the message screen so the next menu pick finds the list again.
        activity.getSupportFragmentManager().popBackStackImmediate();

        pick(0, R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the confirmation queued before the count is checked.
        idle();
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void messageTargetPrefersPlateThenOriginalNicknameThenNickname() {
        signUp("ana", "A11ANA");
        ContactProvider contacts = ContactProvider.getInstance(RuntimeEnvironment.getApplication());
        // Saved before the screen opens, in id order, which the rows are expected to follow: all
        // fields set, no plate, only a nickname.
        contacts.save(new ContactPojo().setId("1").setNickName("Bob").setOriginalNickName("bobby").setPlate("B22BOB"));
        contacts.save(new ContactPojo().setId("2").setNickName("Bob").setOriginalNickName("bobby"));
        contacts.save(new ContactPojo().setId("3").setNickName("Cat"));
        openContacts();
        // The plate wins when present; otherwise the original nickname is used, and the nickname
        // only when neither is set.
        String[][] expected = {{"plate", "B22BOB"}, {"nickname", "bobby"}, {"nickname", "Cat"}};
        for (int i = 0; i < expected.length; i++) {
            pick(i, R.id.action_message);
            assertEquals(expected[i][0], newMessageArgs().getString("targetType"));
            assertEquals(expected[i][1], newMessageArgs().getString("target"));
            activity.getSupportFragmentManager().popBackStackImmediate();
        }
    }
}
