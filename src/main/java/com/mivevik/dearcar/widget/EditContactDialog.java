package com.mivevik.dearcar.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.mivevik.dearcar.R;
import com.mivevik.dearcar.model.ContactPojo;

/**
 * Edits nickname, plate and description of a copy of the contact. Save hands the copy to the
 * listener and closes only when the listener returns true; cancel just closes.
 */
public class EditContactDialog extends Dialog {

    private final ContactPojo mContact;
    private final OnContactUpdatedListener mListener;
    private final EditText mNickname;
    private final EditText mPlate;
    private final EditText mDescription;

    public EditContactDialog(Context context, ContactPojo contact, OnContactUpdatedListener listener) {
        super(context);
        try {
            mContact = contact.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
        mListener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_edit_contact);

        mNickname = (EditText) findViewById(R.id.nickname);
        mPlate = (EditText) findViewById(R.id.plate_nr);
        mDescription = (EditText) findViewById(R.id.description);
        mNickname.setText(mContact.getNickName());
        mPlate.setText(mContact.getPlate());
        mDescription.setText(mContact.getDescription());

        findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContact.setNickName(mNickname.getText().toString())
                        .setPlate(mPlate.getText().toString())
                        .setDescription(mDescription.getText().toString());
                if (mListener.onContactUpdated(mContact)) {
                    dismiss();
                }
            }
        });
        findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Shows the error on the plate field and focuses it.
     */
    public void showPlateError(String error) {
        mPlate.setError(error);
        mPlate.requestFocus();
    }

    public interface OnContactUpdatedListener {
        /**
         * @return true when the contact was accepted and the dialog may close
         */
        boolean onContactUpdated(ContactPojo contact);
    }
}
