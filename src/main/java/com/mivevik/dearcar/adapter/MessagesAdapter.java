/*
 * Shows a paged list of message threads, each row naming the other party, the text, the date and
 * unread state, with a round profile picture fetched after binding. Pictures arrive through a
 * ProfilePicController callback keyed by adapter position, and are drawn only if that position is
 * still on screen. Search goes through the Filter: the host calls startSearch, then
 * getFilter(offset).filter(query), and the result page either replaces the list or is appended to
 * it. mInitialValues holds the non-search list so loadInitialValues can bring it back. The
 * mCancelSearch and mResultsFromSearch flags are shared by the worker-thread filtering, the
 * UI-thread publishing and the host's calls.
 */
package com.mivevik.dearcar.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.gson.Gson;
import com.mivevik.dearcar.R;
import com.mivevik.dearcar.apis.ApiManager;
import com.mivevik.dearcar.apis.Consts;
import com.mivevik.dearcar.engine.ProfilePicController;
import com.mivevik.dearcar.model.MessageModel;
import com.mivevik.dearcar.model.MessagesModel;
import com.mivevik.dearcar.model.SearchPojo;
import com.mivevik.dearcar.providers.nickname.NickNameProvider;
import com.mivevik.dearcar.utils.Constants;
import com.mivevik.dearcar.utils.ProjectUtils;
import com.mivevik.dearcar.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.ViewHolder> implements Filterable {
    
    private final static String TAG = MessagesAdapter.class.getName();
    
    /**
     * The list the rows are bound from, holding either the loaded pages or the current search
     * results.
     */
    private List<MessageModel> mItems = new ArrayList<>();
    /**
     * Page offset sent with each search. At 0 a result replaces the list; above 0 it is appended
     * as the next page.
     */
    private int mSearchOffset = 0;
    /**
     * Copy of the loaded list, made by the constructor and by addItems, and put back by
     * loadInitialValues when a search ends.
     */
    private List<MessageModel> mInitialValues = new ArrayList<>();
    /**
     * Set once search results have been published, so loadInitialValues knows whether mItems must
     * be swapped back.
     */
    private boolean mResultsFromSearch = false;
    /**
     * Set by cancelSearch, loadInitialValues and detaching, and cleared only by startSearch. While
     * set, filtering sends no request and publishing changes nothing.
     */
    private boolean mCancelSearch  = false;
    private OnListItemInteraction mListener;
    private ProfilePicController mProfilePicController;
    private Context mContext;
    
    private final NickNameProvider nickNameProvider;
    
    public MessagesAdapter(Context context, MessageModel[] items, OnListItemInteraction listener, NickNameProvider nickNameProvider) {
        // Copied into an ArrayList because the list from Arrays.asList is fixed-size, and later
        // add and remove calls would fail on it.
        mItems = nickNameProvider.map(new ArrayList<>(Arrays.asList(items)));
        // A separate copy, so removing rows from mItems does not also change the snapshot.
        mInitialValues = new ArrayList<>(mItems);
        mListener = listener;
        mProfilePicController = new ProfilePicController();
        mContext = context;
        this.nickNameProvider = nickNameProvider;
    }
    
    /**
     * The row is found with indexOf, so the match relies on MessageModel's equality. An item that
     * is not shown is ignored.
     */
    public void updateItem(MessageModel item) {
        int index = mItems.indexOf(item);
        if (index != -1) {
            mItems.set(index, item);
            notifyItemChanged(index);
        }
    }
    
    public void remove(MessageModel item) {
        int index = mItems.indexOf(item);
        // The snapshot loses the item even when the shown list, e.g. a search, does not hold it.
        mInitialValues.remove(item);
        if (index != -1) {
            mItems.remove(item);
            notifyItemRemoved(index);
        }
    }
    
    public void addItems(MessageModel[] items){
        // New pages go through the nickname mapping, and the snapshot is rebuilt from the whole
        // shown list.
        mItems.addAll(nickNameProvider.map(Arrays.asList(items)));
        mInitialValues = new ArrayList<>(mItems);
        Log.e(TAG, "ADD ITEMS");
        notifyDataSetChanged();
    }
    
    public void addItemsFromSearch(MessageModel[] items) {
        // Search pages are appended as received, without the nickname mapping, and mInitialValues
        // is left as it was.
        mItems.addAll(Arrays.asList(items));
        notifyDataSetChanged();
    }
    
    @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_messages, parent, false);
        return new ViewHolder(view);
    }
    
    @Override public void onBindViewHolder(final ViewHolder holder, int position) {
        final MessageModel item = mItems.get(position);
        holder.mItem = item;
        
        // When the message was sent to the current user, the row names the sender; otherwise it
        // names the recipient. Either value is passed to NickNameProvider.format together with the
        // item's nickname.
        holder.mUser.setText(NickNameProvider.format(item.getNickName(), ProjectUtils.isItMe(item.to_register_id) ? item.from_value : item.to_value));
        // The same test picks whose profile picture to load.
        String registerId = ProjectUtils.isItMe(item.to_register_id) ? item.from_register_id : item.to_register_id;
        
        holder.mMessage.setText(item.message);
        holder.mDate.setText(item.created_at);
        // Both branches are needed because holders are recycled. A row left selected from an
        // unread item would otherwise stay highlighted.
        if (item.read == MessageModel.UNREAD) {
            holder.mView.setSelected(true);
        } else {
            holder.mView.setSelected(false);
        }
        // The item is marked read only in memory, and only when a listener is attached.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemListClick(holder);
                    holder.mView.setSelected(false);
                    holder.mItem.read = MessageModel.READ;
                }
            }
        });
        // The position travels with the request so the callback can check it against what is
        // visible now, since this holder may have been rebound by then.
        mProfilePicController.loadPreviewImage(new ProfilePicController.LoadImageListener() {
            @Override public void onFinish(int position, String path) {
                loadBitmapInHolder(position, path);
            }
        }, registerId, position);
    }
    
    @Override public int getItemCount() {
        if (mItems == null) {
            return 0;
        }
        return mItems.size();
    }
    
    /**
     * Drops the picture if the listener is gone or the position has scrolled out, e.g. with
     * visible range 3..10 a picture for position 12 is skipped. The holder is looked up again by
     * position, not captured, so the image lands on the row showing that position now.
     */
    private void loadBitmapInHolder(final int position, final String imagePath) {
        if (mListener == null) {
            return;
        }
        int fVisible = mListener.getFirstVisibleItem();
        int lVisible = mListener.getLastVisibleItem();
        
        if (position < fVisible || position > lVisible) {
            // out of current view
            return;
        }
        final ViewHolder holder = mListener.getViewHolderFromPos(position);
        if (holder != null) {
            if (mContext != null) {
                // Glide loads the URL as a bitmap, center-cropped, with ic_default as placeholder.
                // setResource then wraps it in a circular drawable instead of setting the square
                // bitmap.
                Glide.with(mContext).load(Utils.imageUrl(imagePath)).asBitmap().centerCrop()
                        .placeholder(R.drawable.ic_default).into(new BitmapImageViewTarget(holder.mImage) {
                    @Override protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        view.setImageDrawable(circularBitmapDrawable);
                    }
                });
            }
        }
    }
    
    @Override
    public Filter getFilter() {
        return new Filter() {
            // Android's Filter runs this on a worker thread, so the synchronous request below does
            // not block the UI, and onSearchStart is called from that thread. A null constraint or
            // a cancelled search returns empty results with null values.
            @Override protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults oReturn = new FilterResults();
                mListener.onSearchStart();
                String searchstring;
                if (constraint != null && !mCancelSearch) {
                    searchstring = constraint.toString();
                    MessageModel[] results = search(searchstring);
                    // A null page leaves values null and count 0, which publishResults treats as
                    // no results.
                    if (results != null) {
                        oReturn.values = results;
                        oReturn.count = results.length;
                    }
                    return oReturn;
                }
                return oReturn;
            }
            
            @Override protected void publishResults(CharSequence constraint,
                                                    FilterResults results) {
                
                // A search cancelled while its request was running is dropped without calling
                // onSearchEnd.
                if (mCancelSearch) {
                    return;
                }
                
                mResultsFromSearch = true;
                
                // On a later page a null result leaves the list unchanged. On the first page it
                // empties the list.
                if (mSearchOffset > 0) {
                    if (results.values != null) {
                        addItemsFromSearch((MessageModel[]) results.values);
                    }
                } else {
                    if (results.values == null) {
                        mItems = new ArrayList<MessageModel>();
                    } else {
                        mItems = new ArrayList<MessageModel>(Arrays.asList((MessageModel[]) results.values));
                    }
                    notifyDataSetChanged();
                }
                // The listener receives only this page, not the merged list, or null when nothing
                // came back.
                if (results.values != null) {
                    mListener.onSearchEnd((MessageModel[]) results.values);
                } else {
                    mListener.onSearchEnd(null);
                }
            }
        };
    }
    
    
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Cleared so that late image and search callbacks stop reaching a detached view; a search
        // still running is cancelled, as its results would go to the cleared listener.
        mListener = null;
        mCancelSearch = true;
    }
    
    /**
     * Puts the snapshot back only if search results were shown, and always sets the cancel flag so
     * a search still running is discarded. onSearchEnd receives an array of PAGINATION_LIMIT
     * elements, all null.
     */
    public void loadInitialValues() {
        if (mResultsFromSearch) {
            Log.e(TAG, "stop search adapter");
            mItems = new ArrayList<>(mInitialValues);
            notifyDataSetChanged();
            
        }
        mCancelSearch = true;
        mResultsFromSearch = false;
        mListener.onSearchEnd(new MessageModel[Constants.PAGINATION_LIMIT]);
    }
    
    public void cancelSearch() {
        mCancelSearch = true;
    }
    
    public void startSearch() {
        mCancelSearch = false;
    }
    
    /**
     * The offset lives in a shared field that search() reads when filtering runs, so it must be
     * set before filter is called on the returned Filter.
     */
    public Filter getFilter(int offset) {
        mSearchOffset = offset;
        return getFilter();
    }
    
    /**
     * Sends the query with the page limit and the current offset synchronously, then parses the
     * reply with Gson. If an exception is thrown it is printed, and the result field of the
     * freshly created MessagesModel is returned.
     */
    private MessageModel[] search(String query) {
        SearchPojo obj = new SearchPojo(query);
        obj.limit = Constants.PAGINATION_LIMIT;
        obj.offset = mSearchOffset;
        
        MessagesModel model = new MessagesModel();
        
        try {
            String response = ApiManager.getInstance().sendSyncRequest(obj, Consts.ACTION_SEARCH_MESSAGE);
            model = new Gson().fromJson(response, MessagesModel.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model.result;
    }
    
    /**
     * An inner, non-static class, so the menu listener can reach the adapter's mListener at the
     * moment an entry is picked.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        
        public final View mView;
        public final ImageView mImage;
        public final TextView mUser;
        public final TextView mDate;
        public final TextView mMessage;
        public final View btnMore;
        public MessageModel mItem;
        
        public ViewHolder(View view) {
            super(view);
            mView = view;
            mImage = (ImageView) view.findViewById(R.id.image);
            mUser = (TextView) view.findViewById(R.id.user);
            mDate = (TextView) view.findViewById(R.id.date);
            mMessage = (TextView) view.findViewById(R.id.message);
            btnMore = view.findViewById(R.id.btn_more_actions);
            btnMore.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(final View v) {
                    // The row's item when the menu opens; the list may change or this row be
                    // rebound before an entry is picked.
                    final MessageModel clicked = mItem;
                    final PopupMenu pm = new PopupMenu(v.getContext(), v);
                    pm.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.action_add_nick: {
                                    if (mListener == null) return false;
                                    mListener.onEditNickClicked(clicked);
                                    return true;
                                }
                                case R.id.action_delete: {
                                    if (mListener == null) return true;
                                    mListener.onDeleteClicked(clicked);
                                    return true;
                                }
                            }
                            return false;
                        }
                    });
                    pm.inflate(R.menu.message_item);
                    pm.show();
                }
            });
        }
    }
    
    
    /**
     * Implemented by the host. Besides click, nickname and delete events, it supplies the visible
     * range and the holder for a position that loadBitmapInHolder needs. onSearchStart is called
     * on the filter's worker thread.
     */
    public interface OnListItemInteraction {
        void onItemListClick(ViewHolder item);
        
        void onSearchStart();
        
        void onSearchEnd(MessageModel[] results);
        
        void onEditNickClicked(MessageModel item);
        
        void onDeleteClicked(MessageModel item);
        
        ViewHolder getViewHolderFromPos(int position);
        
        int getFirstVisibleItem();
        
        int getLastVisibleItem();
    }
}
