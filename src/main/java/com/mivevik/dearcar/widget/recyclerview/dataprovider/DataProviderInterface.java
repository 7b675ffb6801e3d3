/*
 * Loads items for a manager and hands them back through a callback instead of a return value.
 */
package com.mivevik.dearcar.widget.recyclerview.dataprovider;

import java.util.List;

/**
 * Abstract data provider interface framework
 *
 */

public interface DataProviderInterface<T> {

    interface OnItemsLoadedListener<T> {
        void onItemsLoaded(List<T> objects);
    }

    void getItems(OnItemsLoadedListener<T> callback);

}
