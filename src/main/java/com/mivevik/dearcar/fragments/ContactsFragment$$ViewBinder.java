/*
 * Connects a ContactsFragment's annotated fields to views in its inflated layout. bind requires
 * each id and names the field in the error if a view is missing. unbind clears both fields so the
 * fragment no longer holds old views.
 */
package com.mivevik.dearcar.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.mivevik.dearcar.R;

public class ContactsFragment$$ViewBinder<T extends ContactsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list, "field 'contactList'");
    target.contactList = finder.castView(view, R.id.list, "field 'contactList'");
    view = finder.findRequiredView(source, R.id.btn_add_contact, "field 'btnAddContact'");
    target.btnAddContact = view;
  }

  @Override public void unbind(T target) {
    target.contactList = null;
    target.btnAddContact = null;
  }
}
