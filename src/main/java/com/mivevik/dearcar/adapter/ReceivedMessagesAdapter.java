/*
 * Shows an array of received messages, one row per message with sender, text and date. A message
 * not marked read gets an asterisk after the sender. Rows alternate between selected and
 * unselected state by position. A click is passed to the listener and marks the item read in
 * memory.
 */
package com.mivevik.dearcar.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivevik.dearcar.R;
import com.mivevik.dearcar.model.MessageModel;

public class ReceivedMessagesAdapter extends RecyclerView.Adapter<ReceivedMessagesAdapter.ViewHolder> {
    
    private MessageModel[] mItems;
    private final OnListItemInteraction mListener;
    
    public ReceivedMessagesAdapter(MessageModel[] items, OnListItemInteraction listener) {
        mItems = items;
        mListener = listener;
    }
    
    @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_received, parent, false);
        return new ViewHolder(view);
    }
    
    @Override public void onBindViewHolder(final ViewHolder holder, int position) {
        final MessageModel item = mItems[position];
        holder.mItem = item;
        
        // Any value other than READ counts as unread, so the sender is shown as its value followed
        // by "*". The asterisk stays until the row is bound again after a click.
        if (item.read != MessageModel.READ) {
            holder.mFrom.setText(item.from_value + "*");
        } else {
            holder.mFrom.setText(item.from_value);
        }
        holder.mMessage.setText(item.message);
        holder.mDate.setText(item.created_at);
        
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemListClick(holder);
                    // The stripe state is cleared on click and restored by position on the next
                    // bind.
                    holder.mView.setSelected(false);
                    holder.mItem.read = MessageModel.READ;
                }
            }
        });
        // Even positions are unselected and odd ones selected, e.g. position 3 is drawn selected,
        // giving alternating rows.
        if (position % 2 == 0) {
            holder.mView.setSelected(false);
        } else {
            holder.mView.setSelected(true);
        }
    }
    
    @Override public int getItemCount() {
        // The count is fixed at the array passed to the constructor, as nothing replaces mItems.
        return mItems.length;
    }
    
    public static class ViewHolder extends RecyclerView.ViewHolder {
        
        public final View mView;
        public final TextView mFrom;
        public final TextView mDate;
        public final TextView mMessage;
        public MessageModel mItem;
        
        public ViewHolder(View view) {
            super(view);
            mView = view;
            mFrom = (TextView) view.findViewById(R.id.from);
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
