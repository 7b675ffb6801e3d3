package com.mivevik.dearcar.widget.recyclerview;

import java.util.List;

/**
 * It defines necessary methods to populate List with Items
 *
 */

public interface ListManagerInterface<T> {
    /**
     * Position is zero-based and below getItemCount().
     */
    T getItem(int position);
    List<T> getItems();
    int getItemCount();

}
