/*
 * Tests the message rules: nickname mapping and storage, nickname formatting, the notices an
 * observable RecyclerView manager sends through its adapter, and the splitting and parsing of
 * message timestamps. The nickname tests reset the provider singleton by reflection. A fresh
 * instance must then reload what an earlier one saved in its database. The manager test records
 * adapter observer callbacks and drains them with take() after each group of calls, so each assert
 * sees only the notices those calls caused.
 */
package com.mivevik.dearcar;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.mivevik.dearcar.engine.SavePref;
import com.mivevik.dearcar.model.MessageModel;
import com.mivevik.dearcar.observable.ObservableData;
import com.mivevik.dearcar.providers.nickname.NickNameProvider;
import com.mivevik.dearcar.widget.recyclerview.ObservableRecyclerViewAdapter;
import com.mivevik.dearcar.widget.recyclerview.ObservableRecyclerViewManager;
import com.mivevik.dearcar.widget.recyclerview.ObservableViewHolder;
import com.mivevik.dearcar.widget.recyclerview.dataprovider.DataProviderInterface;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public class MessagesRulesTest extends AppTestBase {

    private static MessageModel message(String toRegisterId, String from, String to, String nick) {
        MessageModel m = new MessageModel();
        m.to_register_id = toRegisterId;
        m.from_value = from;
        m.to_value = to;
        m.setNickName(nick);
        return m;
    }

    /** A provider read afresh from its database. */
    private static NickNameProvider freshProvider() throws Exception {
        // Clearing the private static instance makes getInstance build a new provider, which can
        // know only what was persisted.
        Field f = NickNameProvider.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        return NickNameProvider.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void nickNameProviderMapsSetsAndRemoves() throws Exception {
        // The saved token decides direction: a message whose to_register_id equals it was sent to
        // this user.
        SavePref.getInstance().setToken("me");
        NickNameProvider provider = freshProvider();
        MessageModel toMe = message("me", "B1", "A1", null);
        MessageModel fromMe = message("other", "A1", "C1", "");
        MessageModel named = message("other", "A1", "D1", "Dee");
        // For a message to me the fallback name is the sender (B1); for one from me it is the
        // recipient (C1). An empty nick counts as none, while a set nick (Dee) is kept.
        provider.map(Arrays.asList(toMe, fromMe, named));
        assertEquals("B1", toMe.getNickName());
        assertEquals("C1", fromMe.getNickName());
        assertEquals("Dee", named.getNickName());

        provider.set(toMe, "Bee");
        assertEquals("Bee", toMe.getNickName());
        provider = freshProvider();
        // After a reload, the stored nick replaces the one the message carried ("Old").
        assertEquals("Bee", provider.map(message("me", "B1", "A1", "Old")).getNickName());
        // A changed nick replaces the stored row.
        provider.set(toMe, "Cee");
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("Nicknames.db", 0, null);
        // A new nick for the same original name must update the row, so exactly one row for B1
        // remains.
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "nickname", "original_name = ?", new String[]{"B1"}));
        db.close();

        // A blank nick removes the entry: the message falls back to its original name, and no row
        // survives a reload.
        provider.set(toMe, "  ");
        assertEquals("B1", toMe.getNickName());
        assertNull(provider.get("B1"));
        assertNull(freshProvider().get("B1"));
    }

    @Test
    public void nickNameFormat() {
        // The original is added in parentheses only when a nick is present and differs from it.
        assertEquals("Ace (42)", NickNameProvider.format("Ace", "42"));
        assertEquals("42", NickNameProvider.format(null, "42"));
        assertEquals("42", NickNameProvider.format("42", "42"));
    }

    /** A manager over strings whose adapter records the notices it passes to the RecyclerView. */
    private static class Manager extends ObservableRecyclerViewManager<String> {
        final List<String> notices = new ArrayList<>();
        /**
         * The data provider hands back this very list, so the manager's items are this object.
         */
        final List<String> loaded = new ArrayList<>(Arrays.asList("x", "y"));
        final ObservableRecyclerViewAdapter<ObservableViewHolder<String>, String> adapter =
                new ObservableRecyclerViewAdapter<ObservableViewHolder<String>, String>(this) {
                    @Override
                    public ObservableViewHolder<String> onCreateViewHolder(ViewGroup parent, int viewType) {
                        // The test never lays out the view, so no holder is ever requested.
                        return null;
                    }
                };

        Manager() {
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notices.add("all");
                }

                @Override
                public void onItemRangeChanged(int position, int count) {
                    notices.add("changed " + position);
                }

                @Override
                public void onItemRangeInserted(int position, int count) {
                    notices.add("inserted " + position);
                }

                @Override
                public void onItemRangeRemoved(int position, int count) {
                    notices.add("removed " + position);
                }
            });
        }

        @Override
        protected ObservableRecyclerViewAdapter getListAdapter() {
            return adapter;
        }

        @Override
        public DataProviderInterface<String> getDataProvider() {
            return new DataProviderInterface<String>() {
                @Override
                public void getItems(OnItemsLoadedListener<String> callback) {
                    callback.onItemsLoaded(loaded);
                }
            };
        }

        /** The notices since the last call. */
        List<String> take() {
            List<String> out = new ArrayList<>(notices);
            notices.clear();
            return out;
        }
    }

    @Test
    public void managerNoticesReachTheAdapter() {
        Manager m = new Manager();
        RecyclerView view = new RecyclerView(RuntimeEnvironment.getApplication());
        m.populateRecyclerView(view);
        m.populateRecyclerView(view);
        assertSame(m.adapter, view.getAdapter());
        // Each populate call attaches the same adapter and reloads, giving one full change notice
        // per call.
        assertEquals(Arrays.asList("all", "all"), m.take());
        // The manager keeps the loaded list itself, not a copy.
        assertSame(m.loaded, m.getItems());

        m.addItem("z");
        m.addItem(0, "w");
        m.addItems(Arrays.asList("v"));
        // Each add, at the end or at an index, sends a full change rather than an insert notice.
        assertEquals(Arrays.asList("all", "all", "all"), m.take());
        assertEquals(Arrays.asList("w", "x", "y", "z", "v"), m.getItems());

        // After the adds, "y" is at index 2 and gets a changed notice; "q" is absent, so it gives
        // no notice and is not added.
        m.updateItem("y");
        m.updateItem("q");
        // setItem reports its own index as changed.
        m.setItem(0, "W");
        assertEquals(Arrays.asList("changed 2", "changed 0"), m.take());

        m.addOrUpdateItem("x");
        m.addOrUpdateItem("u");
        // An existing item ("x", now at index 1) gives one change notice; a new one ("u") is
        // appended with three full change notices.
        assertEquals(Arrays.asList("changed 1", "all", "all", "all"), m.take());

        // Removing an absent value is silent; "z" at index 3 and then index 0 ("W") each give a
        // removed notice.
        m.removeItem("q");
        m.removeItem("z");
        m.removeItem(0);
        assertEquals(Arrays.asList("removed 3", "removed 0"), m.take());
        assertEquals(Arrays.asList("x", "y", "v", "u"), m.getItems());

        // An ADDED update at index 2 becomes an insert notice at 2, and any other kind becomes a
        // full change. clear sends one more full change and leaves the adapter with zero items.
        m.adapter.update(m, new ObservableData("ADDED", 2));
        m.adapter.update(m, new ObservableData("OTHER", 2));
        m.clear();
        assertEquals(Arrays.asList("inserted 2", "all", "all"), m.take());
        assertEquals(0, m.adapter.getItemCount());
    }

    @Test
    public void messageDates() {
        MessageModel m = new MessageModel();
        m.created_at = "2020-05-06 10:11:12";
        // A timestamp splits at its space into a date part and a time part.
        assertEquals("2020-05-06", m.getDate());
        assertEquals("10:11:12", m.getTime());
        // The Calendar keeps only the date, so the hour is 0.
        Calendar c = m.getDateObject();
        assertEquals(Arrays.asList(2020, Calendar.MAY, 6, 0), Arrays.asList(c.get(Calendar.YEAR),
                c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY)));

        m.created_at = "2020-05-06";
        assertEquals("2020-05-06", m.getDate());
        // With no space, the whole string is the date and the time is empty.
        assertEquals("", m.getTime());

        m.created_at = " 2020-05-06 10:11:12";
        // A leading space is expected to leave the date part empty.
        assertEquals("", m.getDate());

        m.created_at = "yesterday";
        // Text that does not parse gives null instead of throwing.
        assertNull(m.getDateObject());
    }
}
