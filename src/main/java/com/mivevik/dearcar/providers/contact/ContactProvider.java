/*
 * Gives the rest of the app one shared gateway to saved contacts, forwarding each call to a single
 * SQLite-backed ContactStorage. Lookups, saves and deletes work by the contact's string ID.
 */
package com.mivevik.dearcar.providers.contact;

import android.content.Context;

import com.mivevik.dearcar.model.ContactPojo;
import com.mivevik.dearcar.widget.recyclerview.dataprovider.DataProviderInterface;

import java.util.List;

public class ContactProvider implements DataProviderInterface<ContactPojo> {

    private ContactStorage storage;
    private static ContactProvider instance;

    private ContactProvider(ContactStorage storage) {
        this.storage = storage;
    }

    /**
     * Only the first call's context builds the storage; later calls return the same instance and
     * ignore their argument.
     */
    public static synchronized ContactProvider getInstance(Context context) {
        if (instance == null) {
            instance = new ContactProvider(new ContactStorage(context));
        }
        return instance;
    }

    public void save(ContactPojo model) {
        storage.save(model);
    }

    public boolean exists(String id) {
        return storage.exists(id);
    }

    /**
     * The callback runs before getItems returns, on the calling thread, which therefore also does
     * the database read.
     */
    @Override
    public void getItems(OnItemsLoadedListener<ContactPojo> callback) {
        List<ContactPojo> items = storage.getAll();
        callback.onItemsLoaded(items);
    }

    public ContactPojo get(String id) {
        return storage.find(id);
    }

    public boolean delete(String id) {
        return storage.delete(id);
    }

}
