/*
 * Shows the text items of an AbstractDataProvider as rows that the user can reorder by dragging,
 * using the advrecyclerview draggable adapter. Stable ids come from each item's provider id, so
 * RecyclerView tracks rows by identity while they move. A drag may start only from a strip at the
 * right edge of a row. A completed move is applied to the provider first and then reported to
 * RecyclerView.
 */
package com.mivevik.dearcar.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.mivevik.dearcar.R;
import com.mivevik.dearcar.engine.ScreenDetails;
import com.mivevik.dearcar.providers.AbstractDataProvider;

public class OrderListAdapter
        extends RecyclerView.Adapter<OrderListAdapter.ViewHolder>
        implements DraggableItemAdapter<OrderListAdapter.ViewHolder> {
    
    private static final String TAG = "OrderListAdapter";
    /**
     * 80 density-independent pixels converted to pixels once, when the class loads, e.g. 160 px at
     * density 2.
     */
    private static final int DRAG_AREA_WIDTH = (int) (ScreenDetails.getInstance().getDensity() * 80);
    
    private AbstractDataProvider mDataProvider;
    
    public OrderListAdapter(AbstractDataProvider dataProvider) {
        mDataProvider = dataProvider;
        // Stable ids must be turned on before the adapter is attached, which is why this happens
        // in the constructor.
        setHasStableIds(true);
    }
    
    @Override
    public long getItemId(int position) {
        return mDataProvider.getItem(position).getId();
    }
    
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order, parent, false);
        return new ViewHolder(v);
    }
    
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AbstractDataProvider.Data item = mDataProvider.getItem(position);
        holder.bind(position, item.getText());
    }
    
    @Override public int getItemCount() {
        return mDataProvider.getCount();
    }
    
    @Override public boolean onCheckCanStartDrag(ViewHolder holder, int position, int x, int y) {
        // Only a touch inside the right strip starts a drag, e.g. on a 1080 px row with a 160 px
        // strip x must exceed 920.
        return x > holder.mView.getWidth() - DRAG_AREA_WIDTH;
    }
    
    @Override public void onMoveItem(int fromPosition, int toPosition) {
        // A move onto the same position changes nothing and is not reported.
        if (fromPosition == toPosition) {
            return;
        }
        // The provider is updated before notifying, so rows rebound after the move read the new
        // order.
        mDataProvider.moveItem(fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }
    
    @Override public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        // Any drop position is accepted.
        return true;
    }
    
    @Override public ItemDraggableRange onGetItemDraggableRange(ViewHolder holder, int position) {
        // Returning null sets no range limit, so an item can be dragged anywhere in the list.
        return null;
    }
    
    public static class ViewHolder extends AbstractDraggableItemViewHolder {
        
        final View mView;
        final TextView mTextView;
        
        public ViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            mTextView = (TextView) itemView.findViewById(R.id.text);
        }
        
        /**
         * The position is not used; only the text is shown.
         */
        private void bind(int position, String text) {
            mTextView.setText(text);
        }
    }
}
