/*
 * Looks up each required view in the source by resource id and stores it in the matching field of
 * the target activity, while unbind clears the same nine fields. The description string passed
 * with each lookup names the field in the error raised when the layout lacks that id.
 */
package com.mivevik.dearcar.modules.login;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.mivevik.dearcar.R;

public class ForgotPasswordActivity$$ViewBinder<T extends com.mivevik.dearcar.modules.login.ForgotPasswordActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.email, "field 'inpEmail'");
    // The three input fields are declared as EditText, so the found view is cast to that type, and
    // a wrong widget type for the id fails here.
    target.inpEmail = finder.castView(view, R.id.email, "field 'inpEmail'");
    view = finder.findRequiredView(source, R.id.code, "field 'inpCode'");
    target.inpCode = finder.castView(view, R.id.code, "field 'inpCode'");
    view = finder.findRequiredView(source, R.id.password, "field 'inpPassword'");
    target.inpPassword = finder.castView(view, R.id.password, "field 'inpPassword'");
    view = finder.findRequiredView(source, R.id.btn_send_password_request, "field 'btnSend'");
    // The buttons, wrapper and progress fields are plain View, so the found view is stored without
    // a cast.
    target.btnSend = view;
    view = finder.findRequiredView(source, R.id.btn_reset_password, "field 'btnReset'");
    target.btnReset = view;
    view = finder.findRequiredView(source, R.id.btn_have_code, "field 'btnHaveCode'");
    target.btnHaveCode = view;
    view = finder.findRequiredView(source, R.id.btn_forgot_pass, "field 'btnForgotPass'");
    target.btnForgotPass = view;
    view = finder.findRequiredView(source, R.id.wrap_reset, "field 'wrapReset'");
    target.wrapReset = view;
    view = finder.findRequiredView(source, R.id.progressBar1, "field 'progress'");
    target.progress = view;
  }

  /**
   * Nulling every bound field means the target no longer holds references to its views after
   * unbinding.
   */
  @Override public void unbind(T target) {
    target.inpEmail = null;
    target.inpCode = null;
    target.inpPassword = null;
    target.btnSend = null;
    target.btnReset = null;
    target.btnHaveCode = null;
    target.btnForgotPass = null;
    target.wrapReset = null;
    target.progress = null;
  }
}
