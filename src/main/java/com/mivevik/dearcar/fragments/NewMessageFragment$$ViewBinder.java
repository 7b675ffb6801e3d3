/*
 * Connects NewMessageFragment's layout to its fields and click handlers. bind looks up each view
 * by id in the source and casts it into the matching field of the target. It then attaches
 * debounced click listeners that forward to the fragment's handler methods. unbind clears the six
 * view fields, but the click listeners stay on the views. bind has to run before the fragment
 * touches any of these fields, and the fragment triggers it through ButterKnife.bind in
 * onCreateView.
 */
package com.mivevik.dearcar.fragments;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mivevik.dearcar.R;
import com.mivevik.dearcar.widget.DelayAutoCompleteTextView;

public class NewMessageFragment$$ViewBinder<T extends NewMessageFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is absent from the source.
    // Every id listed here must therefore exist in the inflated layout, or binding stops at that
    // point.
    view = finder.findRequiredView(source, R.id.plate_nr, "field 'mPlateEditText'");
    target.mPlateEditText = finder.castView(view, R.id.plate_nr, "field 'mPlateEditText'");
    view = finder.findRequiredView(source, R.id.message, "field 'mMessageEditText'");
    target.mMessageEditText = finder.castView(view, R.id.message, "field 'mMessageEditText'");
    view = finder.findRequiredView(source, R.id.user_location, "field 'mUseLocationSwitch'");
    target.mUseLocationSwitch = finder.castView(view, R.id.user_location, "field 'mUseLocationSwitch'");
    view = finder.findRequiredView(source, R.id.locationName, "field 'mLocNameTextView'");
    target.mLocNameTextView = finder.castView(view, R.id.locationName, "field 'mLocNameTextView'");
    view = finder.findRequiredView(source, R.id.fieldType, "field 'mFieldType'");
    target.mFieldType = finder.castView(view, R.id.fieldType, "field 'mFieldType'");
    view = finder.findRequiredView(source, R.id.spin_to, "field 'spinTo'");
    target.spinTo = finder.castView(view, R.id.spin_to, "field 'spinTo'");
    view = finder.findRequiredView(source, R.id.back, "method 'onBackClick'");
    // DebouncingOnClickListener suppresses rapid repeat clicks, so a quick double tap does not run
    // the handler twice in a row. Each handler receives the clicked view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onBackClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.submit, "method 'onSubmit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onSubmit(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.take_picture, "method 'onTakePictureClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onTakePictureClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.upload_photo, "method 'onUploadPhotoClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onUploadPhotoClick(clicked);
      }
    });
  }

  /**
   * Only the field references are dropped. The listeners set in bind keep their reference to
   * target for as long as the views themselves live.
   */
  @Override public void unbind(T target) {
    target.mPlateEditText = null;
    target.mMessageEditText = null;
    target.mUseLocationSwitch = null;
    target.mLocNameTextView = null;
    target.mFieldType = null;
    target.spinTo = null;
  }
}
