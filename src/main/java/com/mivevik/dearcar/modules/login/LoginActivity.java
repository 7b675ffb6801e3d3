package com.mivevik.dearcar.modules.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mivevik.dearcar.MainActivity;
import com.mivevik.dearcar.R;
import com.mivevik.dearcar.apis.ApiManager;
import com.mivevik.dearcar.engine.SavePref;
import com.mivevik.dearcar.model.UserModel;
import com.mivevik.dearcar.utils.DialogUtils;

/**
 * Logs an existing account in on this device by e-mail and password, then starts MainActivity
 * again with the saved user.
 */
public class LoginActivity extends AppCompatActivity {

    @Bind(R.id.email)
    protected EditText inpEmail;

    @Bind(R.id.password)
    protected EditText inpPassword;

    @Bind(R.id.progressBar1)
    protected View progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
    }

    @OnClick(R.id.btn_login)
    public void onLoginClick(View view) {
        progress.setVisibility(View.VISIBLE);
        ApiManager.getInstance().auth(inpEmail.getText().toString(), inpPassword.getText().toString(), new ApiManager.Callback<UserModel>() {
            @Override
            public void onSuccess(UserModel user) {
                // Saved before MainActivity starts, so it opens as a registered device.
                SavePref.getInstance().saveUserData(user);
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                // CLEAR_TOP replaces the MainActivity below, which still shows the old state.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(String message) {
                progress.setVisibility(View.GONE);
                DialogUtils.showAlertDialog(getString(R.string.error), message, LoginActivity.this);
            }
        });
    }

    @OnClick(R.id.btn_forgot_pass)
    public void onForgotPassClick(View view) {
        startActivity(new Intent(this, ForgotPasswordActivity.class));
    }
}
