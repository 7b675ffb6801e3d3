/*
 * Fills one field from the model's nick and wires the two buttons: OK hands the model and the
 * typed text to the listener, then closes.
 */
package com.mivevik.dearcar.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.mivevik.dearcar.R;
import com.mivevik.dearcar.model.MessageModel;

/**
 * One field holding the conversation's current nick. OK passes the entered text to the listener
 * and closes; cancel just closes.
 */
public class EditNickDialog extends Dialog {

    public EditNickDialog(Context context, final MessageModel model, final OnNickChangedListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_edit_nick);

        final EditText nickname = (EditText) findViewById(R.id.nickname);
        nickname.setText(model.getNickName());

        findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets the text exactly as typed, with no trimming or checks here.
                // The dialog closes whatever the listener does with it, so unlike
                // EditContactDialog it cannot be kept open on bad input.
                listener.onNickChanged(model, nickname.getText().toString());
                dismiss();
            }
        });
        findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public interface OnNickChangedListener {
        void onNickChanged(MessageModel model, String enteredNick);
    }
}
