/*
 * Connects an observable list manager to a RecyclerView. The constructor registers the adapter as
 * an observer, and the item count and bound items come from the manager. Each manager notification
 * becomes either a targeted refresh or a full adapter refresh. Subclasses supply
 * onCreateViewHolder, where the static inflate helper can turn a holder class's @ItemLayout into a
 * row view.
 */
package com.mivevik.dearcar.widget.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivevik.dearcar.observable.ObservableData;

import java.util.Observable;
import java.util.Observer;

/**
 * ObservableRecyclerViewAdapter performs standard RecyclerView.Adapter methods
 * and rebinds views when data model notifies of data change
 */

public abstract class ObservableRecyclerViewAdapter<VH extends ObservableViewHolder<T>, T> extends RecyclerView.Adapter<VH> implements Observer {

    private ObservableRecyclerViewManager<T> manager;

    public ObservableRecyclerViewManager<T> getManager() {
        return manager;
    }

    /**
     * Registering here means every change made through the manager reaches update with no further
     * setup.
     */
    public ObservableRecyclerViewAdapter(ObservableRecyclerViewManager<T> manager) {
        this.manager = manager;
        manager.addObserver(this);
    }

    @Override
    public int getItemCount() {
        return manager.getItemCount();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.bind(getManager().getItem(position));
    }

    public static View inflate(Class<? extends ObservableViewHolder> clazz, ViewGroup parent) {
        if (!clazz.isAnnotationPresent(ItemLayout.class))
            throw new IllegalArgumentException(String.format("%s @ItemLayout(resId) annotation missing",clazz.getName()));
        int id = clazz.getAnnotation(ItemLayout.class).value();
        // Passing false leaves attaching the row to RecyclerView, while the parent still supplies
        // layout params.
        return LayoutInflater.from(parent.getContext()).inflate(id, parent, false);
    }

    @Override
    public void update(Observable observable, Object data) {
        // ObservableData of type REMOVED, ADDED or MODIFIED gets a single-position notify, with
        // its data used as the position; e.g. MODIFIED with 3 calls notifyItemChanged(3).
        if(data != null && data instanceof ObservableData) {
            ObservableData observableData = (ObservableData)data;
            if("REMOVED".equals(observableData.getType())){
                notifyItemRemoved((Integer) observableData.getData());
                return;
            }
            if("ADDED".equals(observableData.getType())){
                notifyItemInserted((Integer)observableData.getData());
                return;
            }
            if("MODIFIED".equals(observableData.getType())){
                notifyItemChanged((int)observableData.getData());
                return;
            }
        }
        // Reached for null data, other payloads or unknown type strings, so argument-less
        // notifications refresh everything.
        notifyDataSetChanged();
    }
}
