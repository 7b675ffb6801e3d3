/*
 * A password recovery screen with two modes. In the first, the user requests a reset code for an
 * email address. In the second, the user enters that code and a new password. The send button
 * calls recoverPassword with the email and the device's ANDROID_ID, and switches to the second
 * mode on success. The reset button calls resetPassword, saves the returned user and opens
 * MainActivity. showResetCodeView and hideResetCodeView swap which controls are visible, and the
 * shared progress view is shown for each request and hidden in its callbacks.
 */
package com.mivevik.dearcar.modules.login;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.mivevik.dearcar.MainActivity;
import com.mivevik.dearcar.R;
import com.mivevik.dearcar.apis.ApiManager;
import com.mivevik.dearcar.engine.SavePref;
import com.mivevik.dearcar.model.UserModel;
import com.mivevik.dearcar.utils.DialogUtils;

public class ForgotPasswordActivity extends AppCompatActivity {

    @Bind(R.id.code)
    protected EditText inpCode;

    @Bind(R.id.email)
    protected EditText inpEmail;

    @Bind(R.id.password)
    protected EditText inpPassword;

    @Bind(R.id.btn_send_password_request)
    protected View btnSend;

    @Bind(R.id.btn_reset_password)
    protected View btnReset;

    @Bind(R.id.btn_have_code)
    protected View btnHaveCode;

    @Bind(R.id.btn_forgot_pass)
    protected View btnForgotPass;

    @Bind(R.id.wrap_reset)
    protected View wrapReset;

    @Bind(R.id.progressBar1)
    protected View progress;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        // Binding must follow setContentView, because the views are found in the inflated layout;
        // the listener code below would hit null fields without it.
        ButterKnife.bind(this);


        // The device id is read once and captured by both click listeners, so the recovery request
        // and the reset request send the same value.
        final String deviceId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The progress view is shown before the call, and both callbacks hide it again.
                progress.setVisibility(View.VISIBLE);
                // The email is sent exactly as typed, with no trimming or empty check before the
                // request.
                ApiManager.getInstance().recoverPassword(inpEmail.getText().toString(),deviceId, new ApiManager.Callback<Object>() {
                    @Override
                    public void onSuccess(Object response) {
                        progress.setVisibility(View.GONE);
                        Toast.makeText(ForgotPasswordActivity.this, R.string.reset_instructions, Toast.LENGTH_LONG).show();
                        // Once instructions have been sent, the screen moves to code entry so the
                        // user can finish the reset here.
                        showResetCodeView();
                    }

                    @Override
                    public void onFailure(String message) {
                        progress.setVisibility(View.GONE);
                        DialogUtils.showAlertDialog(getString(R.string.error), message, ForgotPasswordActivity.this);
                    }
                });
            }
        });


        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                progress.setVisibility(View.VISIBLE);
                ApiManager.getInstance().resetPassword(inpEmail.getText().toString(), inpCode.getText().toString(), inpPassword.getText().toString(), deviceId, new ApiManager.Callback<UserModel>() {
                    @Override
                    public void onSuccess(UserModel response) {
                       // The returned user is stored before MainActivity starts, so the next
                       // screen can read the signed-in user's data.
                       SavePref.getInstance().saveUserData(response);
                        Intent intent = new Intent(ForgotPasswordActivity.this, MainActivity.class);
                        // CLEAR_TOP removes any activities above an existing MainActivity in the
                        // task. Together with finish(), this keeps the recovery screen out of the
                        // back stack, so the progress view is not hidden on this path.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onFailure(String message) {
                        progress.setVisibility(View.GONE);
                        DialogUtils.showAlertDialog(getString(R.string.error), message, ForgotPasswordActivity.this);
                    }
                });
            }
        });


        // Lets a user who already has a code skip the request and go straight to the reset fields.
        btnHaveCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showResetCodeView();
            }
        });

        // Returns from code entry to the request mode.
        btnForgotPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideResetCodeView();
            }
        });


    }

    /**
     * This method and hideResetCodeView set the same five views to opposite states. A view added
     * to one mode must be handled in both methods, or it will stay visible in the wrong mode.
     */
    private void showResetCodeView() {
        wrapReset.setVisibility(View.VISIBLE);
        btnReset.setVisibility(View.VISIBLE);
        btnForgotPass.setVisibility(View.VISIBLE);

        btnSend.setVisibility(View.GONE);
        btnHaveCode.setVisibility(View.GONE);
    }

    private void hideResetCodeView() {
        wrapReset.setVisibility(View.GONE);
        btnReset.setVisibility(View.GONE);
        btnForgotPass.setVisibility(View.GONE);

        btnSend.setVisibility(View.VISIBLE);
        btnHaveCode.setVisibility(View.VISIBLE);
    }
}
