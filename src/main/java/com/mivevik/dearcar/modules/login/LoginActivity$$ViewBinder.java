package com.mivevik.dearcar.modules.login;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mivevik.dearcar.R;

public class LoginActivity$$ViewBinder<T extends com.mivevik.dearcar.modules.login.LoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.email, "field 'inpEmail'");
    target.inpEmail = finder.castView(view, R.id.email, "field 'inpEmail'");
    view = finder.findRequiredView(source, R.id.password, "field 'inpPassword'");
    target.inpPassword = finder.castView(view, R.id.password, "field 'inpPassword'");
    view = finder.findRequiredView(source, R.id.progressBar1, "field 'progress'");
    target.progress = view;
    view = finder.findRequiredView(source, R.id.btn_login, "method 'onLoginClick'");
    // Debounced, so a quick double tap sends only one login.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoginClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_forgot_pass, "method 'onForgotPassClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onForgotPassClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.inpEmail = null;
    target.inpPassword = null;
    target.progress = null;
  }
}
