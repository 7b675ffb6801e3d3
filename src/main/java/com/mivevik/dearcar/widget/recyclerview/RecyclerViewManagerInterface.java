/*
 * Adds to the list contract a call that fills a RecyclerView.
 */
package com.mivevik.dearcar.widget.recyclerview;

import android.support.v7.widget.RecyclerView;

public interface RecyclerViewManagerInterface<T> extends ListManagerInterface<T> {
    void populateRecyclerView(RecyclerView recyclerView);
}
