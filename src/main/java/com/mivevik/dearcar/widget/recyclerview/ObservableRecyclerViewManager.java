/*
 * Holds the list a RecyclerView shows and broadcasts each change to its observers, normally the
 * adapter it creates. populateRecyclerView attaches that adapter if the view has none, then asks
 * the data provider for items; the provider's callback replaces the list. Setting or removing a
 * single item sends an ObservableData with its position, so the adapter can update just that row.
 * Other changes notify with no argument, which triggers a full refresh. Row clicks from holders
 * are passed on to optional listeners.
 */
package com.mivevik.dearcar.widget.recyclerview;

import android.support.v7.widget.RecyclerView;

import com.mivevik.dearcar.observable.ObservableData;
import com.mivevik.dearcar.widget.recyclerview.dataprovider.DataProviderInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 *
 * ObservableRecyclerViewManager performs list operations and notify Observable of changes in the data.
 *
 * setChanged and notifyObservers are called inside each method separately.
 * notifyObservers(Object arg) is used for single item updates (setItem, removeItem),
 * other operations update the whole dataset:
 *
 * addItem(message)
 *
 * OR
 *
 * removeItem(position)
 *
 */

public abstract class ObservableRecyclerViewManager<T> extends Observable implements RecyclerViewManagerInterface<T> {

    /**
     * Backing list; setItems replaces it with the caller's own list rather than a copy.
     */
    private List<T> items = new ArrayList<>();

    private OnItemClickedListener onItemClickedListener;
    private OnItemOptionClickedListener onItemOptionClickedListener;

    /**
     * Does nothing while no listener is set.
     */
    public void onItemClicked(int position){
        if(onItemClickedListener!=null)
            onItemClickedListener.onItemClicked(position);

    }
    public void onItemOptionClicked(int position, int resId){
        if(onItemOptionClickedListener != null)
            onItemOptionClickedListener.onItemOptionClicked(position,resId);
    }

    protected abstract ObservableRecyclerViewAdapter getListAdapter();
    public abstract DataProviderInterface<T> getDataProvider();

    public void populateRecyclerView(RecyclerView recyclerView) {

        if(recyclerView.getAdapter() == null)
            recyclerView.setAdapter(getListAdapter());

        // Whenever the provider calls back, the loaded items replace the whole list and the
        // adapter refreshes fully.
        getDataProvider().getItems(new DataProviderInterface.OnItemsLoadedListener<T>() {

            @Override
            public void onItemsLoaded(List<T> items) {
                ObservableRecyclerViewManager.this.setItems(items);
            }
        });
    }

    public T getItem(int position){
        return items.get(position);
    }

    /**
     * Each mutator changes the list before setChanged and notifyObservers, so observers read the
     * new state; without setChanged, Observable skips delivery.
     */
    public void setItems(List<T> items){
        this.items = items;
        setChanged();
        notifyObservers();
        clearChanged();
    }

    public void addItem(T item){
        items.add(item);
        setChanged();
        notifyObservers();
        clearChanged();
    }

    public void addItem(int position, T item){
        items.add(position, item);
        setChanged();
        notifyObservers();
        clearChanged();
    }

    /**
     * Matches by equals. With items [a, b, c] and x equal to b, position is 1, and x replaces b
     * with a MODIFIED 1 notice; an item with no match is ignored.
     */
    public void updateItem(T item){
        int position = items.indexOf(item);
        if( position != -1 ) {
            setItem(position, item);
        }
    }

    public void setItem(int position, T item){
        items.set(position, item);
        setChanged();
        notifyObservers(new ObservableData("MODIFIED", position));
        clearChanged();
    }

    public void addItems(List<T> items){
        this.items.addAll(items);
        setChanged();
        notifyObservers();
        clearChanged();
    }

    /**
     * Either branch has already notified once; this further argument-less notification makes
     * observers refresh the whole list as well.
     */
    public void addOrUpdateItem(T item){
        int position = items.indexOf(item);
        if( position != -1 ) {
            setItem(position, item);
        }else{
            addItem(item);
        }
        setChanged();
        notifyObservers();
        clearChanged();
    }

    /**
     * Unlike removeItem(int), an item not in the list is ignored instead of throwing.
     */
    public void removeItem(T item){
        int position = items.indexOf(item);
        if(position!=-1){
            items.remove(position);
            setChanged();
            notifyObservers(new ObservableData("REMOVED", position));
            clearChanged();
        }
    }

    public void removeItem(int position){
        items.remove(position);
        setChanged();
        notifyObservers(new ObservableData("REMOVED", position));
        clearChanged();
    }

    public void clear(){
        items.clear();
        setChanged();
        notifyObservers();
        clearChanged();
    }


    /**
     * Returns the live backing list; changes made directly through it send no notification.
     */
    public List<T> getItems() {
        return items;
    }



    @Override
    public int getItemCount() {
        return items.size();
    }

    public ObservableRecyclerViewManager setOnItemClickedListener(OnItemClickedListener listener){
        onItemClickedListener = listener;
        return this;
    }

    public OnItemClickedListener getOnItemClickedListener(){
        return onItemClickedListener;
    }

    public ObservableRecyclerViewManager setOnItemOptionClickedListener(
            OnItemOptionClickedListener onItemOptionClickedListener) {
        this.onItemOptionClickedListener = onItemOptionClickedListener;
        return this;
    }

    public OnItemOptionClickedListener getOnItemOptionClickedListener(){
        return onItemOptionClickedListener;
    }

    public interface OnItemClickedListener{
        void onItemClicked(int position);
    }

    public interface OnItemOptionClickedListener{
        void onItemOptionClicked(int position, int resId);
    }
}
