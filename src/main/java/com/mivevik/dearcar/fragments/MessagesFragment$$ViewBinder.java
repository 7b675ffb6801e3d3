/*
 * Fills MessagesFragment's mSearchView and mMessagesList from the inflated view and routes
 * btn_new_message clicks to onNewMessageClick through a debouncing listener. findRequiredView
 * fails when any of the three ids is missing.
 */
package com.mivevik.dearcar.fragments;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mivevik.dearcar.R;
import com.mivevik.dearcar.widget.PaginationRecyclerView;

public class MessagesFragment$$ViewBinder<T extends MessagesFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.search, "field 'mSearchView'");
    // castView converts the found view to the field's own type, EditText here and
    // PaginationRecyclerView below.
    target.mSearchView = finder.castView(view, R.id.search, "field 'mSearchView'");
    view = finder.findRequiredView(source, R.id.list, "field 'mMessagesList'");
    target.mMessagesList = finder.castView(view, R.id.list, "field 'mMessagesList'");
    view = finder.findRequiredView(source, R.id.btn_new_message, "method 'onNewMessageClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNewMessageClick();
      }
    });
  }

  @Override public void unbind(T target) {
    // unbind nulls both fields so the fragment stops pointing at views it no longer owns.
    target.mSearchView = null;
    target.mMessagesList = null;
  }
}
