/*
 * Connects SettingsFragment's annotated fields and click handlers to an inflated layout through
 * ButterKnife. bind looks up each id in source, casts the view to the field's declared type and
 * stores it on target, then gives four clickable ids listeners that forward to the fragment's
 * methods. unbind clears the same fields again. The fragment's fields are null until bind has run,
 * so SettingsFragment.onCreateView calls ButterKnife.bind right after inflating and before it
 * reads any field.
 */
package com.mivevik.dearcar.fragments;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mivevik.dearcar.R;

/**
 * The type bound lets the same binder serve SettingsFragment and any subclass of it, because every
 * field and method is reached through target.
 */
public class SettingsFragment$$ViewBinder<T extends SettingsFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local variable is reused for each lookup, and each lookup overwrites the previous one.
    View view;
    // findRequiredView raises an error when the id is absent from source, and the description
    // string names the field or method that needed it; castView then casts to the field's type,
    // EditText here.
    view = finder.findRequiredView(source, R.id.plate_nr, "field 'mPlateNrEditText'");
    target.mPlateNrEditText = finder.castView(view, R.id.plate_nr, "field 'mPlateNrEditText'");
    view = finder.findRequiredView(source, R.id.email, "field 'mEmailEditText'");
    target.mEmailEditText = finder.castView(view, R.id.email, "field 'mEmailEditText'");
    view = finder.findRequiredView(source, R.id.phone, "field 'mPhoneEditText'");
    target.mPhoneEditText = finder.castView(view, R.id.phone, "field 'mPhoneEditText'");
    view = finder.findRequiredView(source, R.id.first_name, "field 'mFirstName'");
    target.mFirstName = finder.castView(view, R.id.first_name, "field 'mFirstName'");
    view = finder.findRequiredView(source, R.id.last_name, "field 'mLastName'");
    target.mLastName = finder.castView(view, R.id.last_name, "field 'mLastName'");
    view = finder.findRequiredView(source, R.id.nickname, "field 'mNickname'");
    target.mNickname = finder.castView(view, R.id.nickname, "field 'mNickname'");
    view = finder.findRequiredView(source, R.id.password, "field 'mPassword'");
    target.mPassword = finder.castView(view, R.id.password, "field 'mPassword'");
    // The notification toggle is cast to SwitchCompat and the profile picture to ImageView, so the
    // layout must use those widget types for these ids.
    view = finder.findRequiredView(source, R.id.get_notification, "field 'mGetNotificationSwitch'");
    target.mGetNotificationSwitch = finder.castView(view, R.id.get_notification, "field 'mGetNotificationSwitch'");
    view = finder.findRequiredView(source, R.id.xplate_layout, "field 'mXPlateLayout'");
    target.mXPlateLayout = finder.castView(view, R.id.xplate_layout, "field 'mXPlateLayout'");
    view = finder.findRequiredView(source, R.id.profile, "field 'mProfileView'");
    target.mProfileView = finder.castView(view, R.id.profile, "field 'mProfileView'");
    view = finder.findRequiredView(source, R.id.insurance_1, "field 'mInsurance1'");
    target.mInsurance1 = finder.castView(view, R.id.insurance_1, "field 'mInsurance1'");
    view = finder.findRequiredView(source, R.id.insurance_2, "field 'mInsurance2'");
    target.mInsurance2 = finder.castView(view, R.id.insurance_2, "field 'mInsurance2'");
    view = finder.findRequiredView(source, R.id.technical_check, "field 'mTechnicalCheck'");
    target.mTechnicalCheck = finder.castView(view, R.id.technical_check, "field 'mTechnicalCheck'");
    view = finder.findRequiredView(source, R.id.road_tax, "field 'mRoadTax'");
    target.mRoadTax = finder.castView(view, R.id.road_tax, "field 'mRoadTax'");
    // These three views are stored as plain View without castView, so any widget type in the
    // layout satisfies them.
    view = finder.findRequiredView(source, R.id.wrap_new_account, "field 'newAccountWrap'");
    target.newAccountWrap = view;
    view = finder.findRequiredView(source, R.id.btn_login, "field 'btnLogin'");
    target.btnLogin = view;
    // btn_register both fills a field and triggers save, so its description names both.
    view = finder.findRequiredView(source, R.id.btn_register, "field 'btnRegister' and method 'save'");
    target.btnRegister = view;
    // DebouncingOnClickListener guards against repeated rapid clicks, so a quick double tap does
    // not start two save calls.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.save(p0);
      }
    });
    // R.id.save is bound only for its click, with no field, and routes to the same save method as
    // btn_register.
    view = finder.findRequiredView(source, R.id.save, "method 'save'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.save(p0);
      }
    });
    // These last two ids are also click-only and forward the clicked view to the fragment's
    // handler.
    view = finder.findRequiredView(source, R.id.add_xplate, "method 'addXplateNr'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addXplateNr(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.add_profile, "method 'onAddProfile'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddProfile(p0);
      }
    });
  }

  /**
   * Drops the fragment's references to all seventeen bound views, listing exactly the fields that
   * bind assigned.
   */
  @Override public void unbind(T target) {
    target.mPlateNrEditText = null;
    target.mEmailEditText = null;
    target.mPhoneEditText = null;
    target.mFirstName = null;
    target.mLastName = null;
    target.mNickname = null;
    target.mPassword = null;
    target.mGetNotificationSwitch = null;
    target.mXPlateLayout = null;
    target.mProfileView = null;
    target.mInsurance1 = null;
    target.mInsurance2 = null;
    target.mTechnicalCheck = null;
    target.mRoadTax = null;
    target.newAccountWrap = null;
    target.btnLogin = null;
    target.btnRegister = null;
  }
}
