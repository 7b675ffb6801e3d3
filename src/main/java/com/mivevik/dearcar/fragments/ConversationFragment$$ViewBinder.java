/*
 * Connects the ConversationFragment layout to the fragment. bind looks up each required view by id
 * and stores the list, the message field and the photo button in the fragment's fields. It also
 * routes clicks on the photo, back, menu and reply views to the matching handler methods through
 * debouncing listeners. unbind clears only the three stored fields, so the click listeners stay on
 * the views.
 */
package com.mivevik.dearcar.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mivevik.dearcar.R;
import com.mivevik.dearcar.widget.PaginationRecyclerView;

public class ConversationFragment$$ViewBinder<T extends ConversationFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is absent from source, so
    // each id bound here must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.list, "field 'mList'");
    target.mList = finder.castView(view, R.id.list, "field 'mList'");
    view = finder.findRequiredView(source, R.id.new_message, "field 'mNewMsgEditText'");
    target.mNewMsgEditText = finder.castView(view, R.id.new_message, "field 'mNewMsgEditText'");
    // One lookup serves both the field and the click handler, which is why its description names
    // both.
    view = finder.findRequiredView(source, R.id.add_photo, "field 'mAddPhotoView' and method 'onAddPhotoClick'");
    target.mAddPhotoView = finder.castView(view, R.id.add_photo, "field 'mAddPhotoView'");
    // DebouncingOnClickListener ignores a click that arrives right after another debounced click,
    // so rapid taps reach the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAddPhotoClick(p0);
      }
    });
    // The back, menu and reply views are looked up only to attach listeners, and no field keeps
    // them.
    view = finder.findRequiredView(source, R.id.back, "method 'onBackClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBackClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.menu, "method 'onMenuClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onMenuClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.reply_btn, "method 'onReplyBtnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onReplyBtnClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.mList = null;
    target.mNewMsgEditText = null;
    target.mAddPhotoView = null;
  }
}
