/*
 * Shows an array of sent messages, one row per message with the recipient value, text and date.
 * Rows alternate between selected and unselected state by position. Clicks are only forwarded to
 * the listener.
 */
package com.mivevik.dearcar.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivevik.dearcar.R;
import com.mivevik.dearcar.model.MessageModel;

public class SentMessageAdapter extends RecyclerView.Adapter<SentMessageAdapter.ViewHolder> {
    
    private MessageModel[] mItems;
    private final OnListItemInteraction mListener;
    
    public SentMessageAdapter(MessageModel[] items, OnListItemInteraction listener) {
        mItems = items;
        mListener = listener;
    }
    
    @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sent, parent, false);
        return new ViewHolder(view);
    }
    
    @Override public void onBindViewHolder(final ViewHolder holder, int position) {
        final MessageModel item = mItems[position];
        holder.mItem = item;
        // Sent rows always show the recipient's raw value, without any nickname formatting.
        holder.mToPlate.setText( item.to_value);
        holder.mMessage.setText(item.message);
        holder.mDate.setText(item.created_at);
        
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Unlike the received list, a click here does not change the item's read state or
                // the row's selection.
                if (null != mListener) {
                    mListener.onItemListClick(holder);
                }
            }
        });
        // Even positions are unselected and odd ones selected, e.g. position 4 is drawn
        // unselected. Both branches are needed because holders are recycled.
        if (position % 2 == 0) {
            holder.mView.setSelected(false);
        } else {
            holder.mView.setSelected(true);
        }
    }
    
    @Override public int getItemCount() {
        // The count is fixed at the array given to the constructor, as nothing replaces mItems.
        return mItems.length;
    }
    
    
    public static class ViewHolder extends RecyclerView.ViewHolder {
        
        public final View mView;
        public final TextView mToPlate;
        public final TextView mDate;
        public final TextView mMessage;
        public MessageModel mItem;
        
        public ViewHolder(View view) {
            super(view);
            mView = view;
            mToPlate = (TextView) view.findViewById(R.id.to_plate);
            mMessage = (TextView) view.findViewById(R.id.message);
            mDate = (TextView) view.findViewById(R.id.date);
        }
    }
    
    /**
     * Implemented by the host to receive the clicked row's holder, from which mItem gives the
     * message.
     */
    public interface OnListItemInteraction {
        void onItemListClick(ViewHolder item);
        
    }
}
