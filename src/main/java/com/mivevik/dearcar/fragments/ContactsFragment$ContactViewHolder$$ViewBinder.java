/*
 * Binds a contact row's view holder. bind looks up the three text views and casts each one to its
 * field's type, then stores the more-actions button as a plain View. Every lookup is required and
 * carries the field name for error messages. unbind nulls all four fields. ContactViewHolder's
 * constructor reaches this class through ButterKnife.bind(this, itemView).
 */
package com.mivevik.dearcar.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.mivevik.dearcar.R;

public class ContactsFragment$ContactViewHolder$$ViewBinder<T extends ContactsFragment.ContactViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txt_nick, "field 'txtNick'");
    target.txtNick = finder.castView(view, R.id.txt_nick, "field 'txtNick'");
    view = finder.findRequiredView(source, R.id.txt_plate, "field 'txtPlate'");
    target.txtPlate = finder.castView(view, R.id.txt_plate, "field 'txtPlate'");
    view = finder.findRequiredView(source, R.id.txt_description, "field 'txtDescription'");
    target.txtDescription = finder.castView(view, R.id.txt_description, "field 'txtDescription'");
    view = finder.findRequiredView(source, R.id.btn_more_actions, "field 'btnMore'");
    target.btnMore = view;
  }

  @Override public void unbind(T target) {
    target.txtNick = null;
    target.txtPlate = null;
    target.txtDescription = null;
    target.btnMore = null;
  }
}
