/*
 * Hooks up MapFragment's two buttons: clicks on use_location and cancel go to onUseLocationClick
 * and onCancel through a DebouncingOnClickListener, which drops quick repeat clicks.
 * findRequiredView fails when either id is missing from the layout. unbind has nothing to clear,
 * because no fields are bound.
 */
package com.mivevik.dearcar.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mivevik.dearcar.R;

public class MapFragment$$ViewBinder<T extends MapFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.use_location, "method 'onUseLocationClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUseLocationClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.cancel, "method 'onCancel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancel(p0);
      }
    });
  }

  @Override public void unbind(T target) {
  }
}
