/*
 * Shows saved contacts in a vertical list and lets the user add, edit, delete or message them.
 * onCreateView inflates and binds the views. onViewCreated then builds a ContactManager, which
 * fills the list from ContactProvider and routes each row's menu choice back here as a position
 * plus an option id. At most one edit dialog and one delete confirmation exist at a time, and both
 * are dismissed on detach. Saving writes the contact to ContactProvider, updates the list, and
 * stores the nickname in NickNameProvider under the contact's id.
 */
package com.mivevik.dearcar.fragments;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.mivevik.dearcar.R;
import com.mivevik.dearcar.interfaces.OnFragmentInteractionListener;
import com.mivevik.dearcar.model.ContactPojo;
import com.mivevik.dearcar.providers.contact.ContactProvider;
import com.mivevik.dearcar.providers.nickname.NickNameProvider;
import com.mivevik.dearcar.widget.EditContactDialog;
import com.mivevik.dearcar.widget.recyclerview.ItemLayout;
import com.mivevik.dearcar.widget.recyclerview.ObservableRecyclerViewAdapter;
import com.mivevik.dearcar.widget.recyclerview.ObservableRecyclerViewManager;
import com.mivevik.dearcar.widget.recyclerview.ObservableViewHolder;
import com.mivevik.dearcar.widget.recyclerview.dataprovider.DataProviderInterface;

import java.util.UUID;

public class ContactsFragment extends Fragment {


    /**
     * Both view fields are null until ButterKnife.bind runs in onCreateView.
     */
    @Bind(R.id.list)
    RecyclerView contactList;
    @Bind(R.id.btn_add_contact)
    View btnAddContact;
    /**
     * Created in onViewCreated; it needs the fragment's context to reach ContactProvider.
     */
    private ContactManager manager;
    /**
     * Kept so that opening a new editor dismisses the previous one and onDetach can close it.
     */
    private EditContactDialog editContactDialog;
    private Dialog deleteConfirmDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_contacts, container, false);
        // Binding has to happen here, because onViewCreated immediately uses contactList and
        // btnAddContact.
        ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contactList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        this.manager = new ContactManager();
        // Hands the list view to the manager, which attaches its adapter and loads the contacts.
        manager.populateRecyclerView(contactList);
        manager.setOnItemOptionClickedListener(new ObservableRecyclerViewManager.OnItemOptionClickedListener() {
            @Override
            public void onItemOptionClicked(int positionClicked, int optionId) {
                // The model is captured when the option fires, so the OK handler below deletes
                // that contact even if rows move before the user confirms.
                final ContactPojo model = manager.getItem(positionClicked);
                switch (optionId) {
                    // The message target is chosen by priority: a non-empty plate first, then a
                    // non-empty original nickname, then the nickname. For example, plate "AB123"
                    // with nickname "Bob" sends ("plate", "AB123").
                    case ContactViewHolder.SEND: {
                        String type = "nickname";
                        String value = model.getNickName();
                        if (!(model.getOriginalNickName() == null || "".equals(model.getOriginalNickName()))) {
                            value = model.getOriginalNickName();
                        }
                        if (!(model.getPlate() == null || "".equals(model.getPlate()))) {
                            type = "plate";
                            value = model.getPlate();
                        }


                        ((OnFragmentInteractionListener) getActivity()).newMessage(type, value);

                        break;
                    }
                    case ContactViewHolder.EDIT: {
                        editContact(model);
                        break;
                    }
                    case ContactViewHolder.DELETE: {
                        // Dismissing any earlier confirmation first keeps only one on screen.
                        if (deleteConfirmDialog != null) deleteConfirmDialog.dismiss();
                        deleteConfirmDialog = new AlertDialog
                                .Builder(getContext(), R.style.AppTheme_Dialog)
                                .setTitle(R.string.delete)
                                .setMessage(R.string.delete_contact_confirm)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The row is removed only when the provider reports a
                                        // successful delete, which keeps the list in step with
                                        // storage.
                                        if (ContactProvider.getInstance(getContext()).delete(model.getId()))
                                            manager.removeItem(model);
                                    }
                                })
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create();
                        deleteConfirmDialog.show();
                        break;
                    }
                }
            }
        });

        btnAddContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank contact goes through the same dialog, and the save path below treats it
                // as new if its id is empty.
                editContact(new ContactPojo());
            }
        });
    }

    /**
     * The listener returns false after showing a plate error, which rejects the save, and true
     * once the contact is stored and the list is updated.
     */
    private void editContact(ContactPojo contact) {
        if (editContactDialog != null) editContactDialog.dismiss();
        editContactDialog = new EditContactDialog(getContext(), contact, new EditContactDialog.OnContactUpdatedListener() {
            // Fetched once per dialog, when the listener is created, using the application
            // context.
            final ContactProvider contactProvider = ContactProvider.getInstance(getActivity().getApplication());

            @Override
            public boolean onContactUpdated(ContactPojo contact) {
                // A contact with no id counts as new. It must have a plate, and only then does it
                // get a random UUID, so an existing contact keeps its id when it is saved again.
                if (TextUtils.isEmpty(contact.getId())) {
                    if(TextUtils.isEmpty(contact.getPlate())){
                        editContactDialog.showPlateError(getString(R.string.required));
                        return false;
                    }
                    contact.setId(UUID.randomUUID().toString());
                }
                contactProvider.save(contact);
                manager.addOrUpdateItem(contact);
                // The nickname is keyed by the contact's id, so this runs only after the id has
                // been assigned above.
                NickNameProvider.getInstance((Application) getActivity().getApplicationContext()).set(contact.getId(),
                        contact.getNickName());
                return true;
            }
        });
        editContactDialog.show();
    }

    @Override
    public void onDetach() {
        // Dismissing both dialogs keeps them from outliving the host, and nulling them means the
        // next edit or delete builds a fresh dialog.
        super.onDetach();
        if (editContactDialog != null) {
            editContactDialog.dismiss();
            editContactDialog = null;
        }
        if (deleteConfirmDialog != null) {
            deleteConfirmDialog.dismiss();
            deleteConfirmDialog = null;
        }
    }

    /**
     * Reloads only while attached: the manager's items are cleared and the list is repopulated
     * from its data provider.
     */
    public void refresh() {
        if (isAdded()) {
            manager.clear();
            manager.populateRecyclerView(contactList);
        }
    }


    @ItemLayout(R.layout.item_contact)
    static class ContactViewHolder extends ObservableViewHolder<ContactPojo> {
        public static final int SEND = 0;
        public static final int EDIT = 1;
        public static final int DELETE = 2;
        @Bind(R.id.txt_nick)
        protected TextView txtNick;
        @Bind(R.id.txt_plate)
        protected TextView txtPlate;
        @Bind(R.id.txt_description)
        protected TextView txtDescription;
        @Bind(R.id.btn_more_actions)
        protected View btnMore;

        public ContactViewHolder(View itemView, ObservableRecyclerViewManager<ContactPojo> manager) {
            super(itemView, manager);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Runs each time the holder is bound to an item, replacing the button's listener so the
         * menu always acts on this row's current position.
         */
        @Override
        public void bind(final ContactPojo item) {
            txtNick.setText(item.getNickName());
            txtPlate.setText(item.getPlate());
            txtDescription.setText(item.getDescription());

            btnMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupMenu menu = new PopupMenu(view.getContext(), view);
                    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // The position is read when the menu item is clicked, not at bind
                            // time, so it reflects where the row is now.
                            int position = getAdapterPosition();
                            switch (item.getItemId()) {
                                case R.id.action_message:
                                    getManager().onItemOptionClicked(position, SEND);
                                    return true;
                                case R.id.action_edit:
                                    getManager().onItemOptionClicked(position, EDIT);
                                    return true;
                                case R.id.action_delete:
                                    getManager().onItemOptionClicked(position, DELETE);
                                    return true;
                            }
                            // Menu ids not listed above return false, so the click is not
                            // consumed.
                            return false;
                        }
                    });
                    menu.inflate(R.menu.contact_item);
                    menu.show();
                }
            });
        }
    }

    /**
     * Supplies the base manager with ContactProvider as its data source and an adapter that
     * creates ContactViewHolder rows. Because the constructor calls getContext, it must run while
     * the fragment is attached.
     */
    private class ContactManager extends ObservableRecyclerViewManager<ContactPojo> {


        private DataProviderInterface<ContactPojo> dataProvider;
        private ObservableRecyclerViewAdapter adapter;


        public ContactManager() {
            super();
            dataProvider = ContactProvider.getInstance(getContext());
            adapter = new ObservableRecyclerViewAdapter<ContactViewHolder, ContactPojo>(this) {
                @Override
                public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    // The holder receives ContactManager.this, so its menu clicks reach this
                    // manager's onItemOptionClicked.
                    return new ContactViewHolder(inflate(ContactViewHolder.class, parent), ContactManager.this);
                }
            };
        }

        @Override
        public DataProviderInterface<ContactPojo> getDataProvider() {
            return dataProvider;
        }

        @Override
        protected ObservableRecyclerViewAdapter getListAdapter() {
            return adapter;
        }
    }
}
