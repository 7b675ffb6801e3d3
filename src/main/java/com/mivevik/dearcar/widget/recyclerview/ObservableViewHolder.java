/*
 * Base row holder that keeps the manager it was created with, so subclasses can reach list data
 * and click listeners; bind fills the row with one item.
 */
package com.mivevik.dearcar.widget.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 *
 * ObservableViewHolder holds rows in the list
 *
 */

public abstract class ObservableViewHolder<T> extends RecyclerView.ViewHolder {
    private ObservableRecyclerViewManager<T> manager;
    public ObservableViewHolder(View itemView, ObservableRecyclerViewManager<T> manager) {
        super(itemView);
        this.manager = manager;
    }

    public abstract void bind(T item);

    public ObservableRecyclerViewManager<T> getManager() {
        return manager;
    }

}
