/*
 * Drives the login and forgot-password screens end to end against the test server from
 * AppTestBase. Each test registers a user, then clears saved preferences so the app starts logged
 * out. It follows each started-activity intent by building that activity from the intent. A failed
 * attempt must show an error dialog and leave the session empty. A successful one must finish the
 * screen and start MainActivity with exactly the new-task and clear-top flags.
 */
package com.mivevik.dearcar;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.mivevik.dearcar.apis.ApiManager;
import com.mivevik.dearcar.engine.SavePref;
import com.mivevik.dearcar.model.UserModel;
import com.mivevik.dearcar.modules.login.ForgotPasswordActivity;
import com.mivevik.dearcar.modules.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {

    @Test
    public void loginFromSettingsSavesUserAndRestartsMain() throws Exception {
        signUp("ana", "A11ANA");
        // Clearing preferences drops the session left by sign-up, so the main screen offers the
        // login button.
        SavePref.getInstance().clear();
        MainActivity main = start().get();
        main.findViewById(R.id.btn_login).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Building the activity from the captured intent passes along whatever extras the main
        // screen added.
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // The decor view is the root searched for field ids when typing.
        View form = login.getWindow().getDecorView();

        type(form, R.id.email, "ana@mail.test");
        type(form, R.id.password, "wrong");
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(dialogText().contains("Wrong e-mail or password"));
        // A failed login must leave the auth token empty.
        assertEquals("", SavePref.getInstance().getAuthToken());

        type(form, R.id.password, "secret");
        login.findViewById(R.id.btn_login).performClick();
        // Login completes asynchronously, so the test polls until the activity finishes.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        assertEquals("ana", SavePref.getInstance().getNickname());
        assertEquals("A11ANA", SavePref.getInstance().getPlateNr());
        // Besides nickname and plate, the saved user must be flagged as added.
        assertTrue(SavePref.getInstance().isAdded());
        assertStartedMain(login);
    }

    @Test
    public void forgotPasswordResetsWithMailedCode() throws Exception {
        signUp("ana", "A11ANA");
        SavePref.getInstance().clear();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_forgot_pass).performClick();
        // Idling runs the click's queued work before the started intent is read.
        idle();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ForgotPasswordActivity.class.getName(), next.getComponent().getClassName());
        final ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, next).setup().get();
        View form = forgot.getWindow().getDecorView();

        type(form, R.id.email, "ana@mail.test");
        forgot.findViewById(R.id.btn_send_password_request).performClick();
        // The reset form stays hidden until the server accepts the request, so its showing marks
        // the code as sent.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return forgot.findViewById(R.id.wrap_reset).isShown();
            }
        });
        type(form, R.id.code, "x");
        type(form, R.id.password, "newpass");
        forgot.findViewById(R.id.btn_reset_password).performClick();
        // A wrong code shows an error, and the screen stays open.
        assertTrue(dialogText().contains("Wrong or expired code"));

        // server.lastCode gives the code the server mailed to that address.
        type(form, R.id.code, server.lastCode("ana@mail.test"));
        forgot.findViewById(R.id.btn_reset_password).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return forgot.isFinishing();
            }
        });
        assertEquals("ana@mail.test", SavePref.getInstance().getEmail());
        assertStartedMain(forgot);

        // A one-element array lets the anonymous callback store its result where the poll below
        // can see it.
        final UserModel[] user = new UserModel[1];
        // Logging in with the new password shows that the reset took effect on the server.
        ApiManager.getInstance().auth("ana@mail.test", "newpass", new ApiManager.Callback<UserModel>() {
            @Override
            public void onSuccess(UserModel result) {
                user[0] = result;
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return user[0] != null;
            }
        });
        assertEquals("ana", user[0].nickname);
    }

    private static void assertStartedMain(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The flags are compared exactly, so any extra flag on the intent fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags());
    }
}
