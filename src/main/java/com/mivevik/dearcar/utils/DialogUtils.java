/*
 * Builds notification-style dialogs from one layout, dialog_notification, in one-button and
 * two-button forms. Each showConfirmDialog hides the title bar and puts the title in textView2 and
 * the message in textView1. Each one also blocks dismissal by back press or outside touch, shows
 * the dialog and returns it, so only the buttons or the caller can close it.
 */
package com.mivevik.dearcar.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.mivevik.dearcar.R;

public class DialogUtils {

    public static void showAlertDialog(String title, String msg, Context context){
        // Passing a null listener selects the branch whose OK button simply dismisses.
        showConfirmDialog(title, msg, context, "Ok", null);
    }
    public static Dialog showConfirmDialog(String title, String msg, Context context,
                                   String btnOkText, final MyDialogInterface listener){
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(context);
        @SuppressWarnings("deprecation")
        View promptView = inflater.inflate(R.layout.dialog_notification,null);
        dialog.setContentView(promptView);
        ((TextView)promptView.findViewById(R.id.textView1)).setText(msg);
        ((TextView)promptView.findViewById(R.id.textView2)).setText(title);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // The one-button form hides button1 and uses button2 as OK, whereas the two-button forms
        // use button1 as OK and button2 as cancel.
        promptView.findViewById(R.id.button1).setVisibility(View.GONE);
        final Button btnOk = ((Button)promptView.findViewById(R.id.button2));
        // With a listener, OK only calls onOk and never dismisses, so the listener has to dismiss;
        // this variant never calls onCancel or onDismiss.
        if(listener == null) {
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {dialog.dismiss();}
            });
        }else {
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {listener.onOk(dialog);}
            });
        }
        btnOk.setText(btnOkText);
        dialog.show();

        return dialog;
    }

    /**
     * The caller's OK listener is attached as is, so a click dismisses only if that listener does
     * so; a null cancel listener falls back to plain dismissal.
     */
    public static Dialog showConfirmDialog(String title, String msg, Context context ,
                                   View.OnClickListener btnOkListener ,
                                   View.OnClickListener btnCancelListener , String okText, String cancelText){
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(context);
        @SuppressWarnings("deprecation")
        View promptView = inflater.inflate(R.layout.dialog_notification,null);
        dialog.setContentView(promptView);
        ((TextView)promptView.findViewById(R.id.textView2)).setText(title);
        ((TextView)promptView.findViewById(R.id.textView1)).setText(msg);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Button btnOk = ((Button)promptView.findViewById(R.id.button1));
        btnOk.setOnClickListener(btnOkListener);
        btnOk.setText(okText);
        final Button btnCancel = ((Button)promptView.findViewById(R.id.button2));
        if(btnCancelListener == null)
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) { dialog.dismiss();}
            });
        else
            btnCancel.setOnClickListener(btnCancelListener);
        btnCancel.setText(cancelText);
        dialog.show();

        return dialog;
    }

    /**
     * listener must not be null, since both buttons call it; neither button dismisses by itself.
     */
    public static Dialog showConfirmDialog(String title, String msg, Context context,
                                           final MyDialogInterface listener,
                                           String okText, String cancelText){
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(context);
        @SuppressWarnings("deprecation")
        View promptView = inflater.inflate(R.layout.dialog_notification,null);
        dialog.setContentView(promptView);
        ((TextView)promptView.findViewById(R.id.textView1)).setText(msg);
        ((TextView)promptView.findViewById(R.id.textView2)).setText(title);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Button btnOk = ((Button)promptView.findViewById(R.id.button1));
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {listener.onOk(dialog);}
        });
        btnOk.setText(okText);
        Button btnCancel = ((Button)promptView.findViewById(R.id.button2));
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {listener.onCancel(dialog);}
        });
        btnCancel.setText(cancelText);
        dialog.show();
        // Set after show, but before any click handler can run on the UI thread, so onDismiss
        // fires for every later dismissal, including those that onOk or onCancel trigger.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override public void onDismiss(DialogInterface dialogInterface) { listener.onDismiss(dialog); }
        });

        return dialog;
    }

    /**
     * Callbacks receive the dialog so the handler can dismiss it; the one-button variant calls
     * only onOk.
     */
    public interface MyDialogInterface {
        void onOk(Dialog dialog);
        void onCancel(Dialog dialog);
        void onDismiss(Dialog dialog);
    }

}
