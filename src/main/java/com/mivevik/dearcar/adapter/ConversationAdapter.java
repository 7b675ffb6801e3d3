/*
 * Binds a chat conversation to a RecyclerView and picks one of two row layouts by whether
 * ProjectUtils reports the sender as the current user. Each bind fills in the text and time, an
 * optional photo, and an optional location with its distance from the location given to
 * setMyLocation. A date label appears only when the next message has a different date string.
 * Sender pictures are looked up through ProfilePicController, cached back into the MessageModel
 * and drawn as circles with Glide. Detaching from the RecyclerView clears the listener, which
 * stops later profile-picture drawing and location-click forwarding.
 */
package com.mivevik.dearcar.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.location.Location;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.gms.maps.model.LatLng;
import com.mivevik.dearcar.R;
import com.mivevik.dearcar.engine.ProfilePicController;
import com.mivevik.dearcar.engine.SavePref;
import com.mivevik.dearcar.model.MessageModel;
import com.mivevik.dearcar.utils.ProjectUtils;
import com.mivevik.dearcar.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class ConversationAdapter extends RecyclerView.Adapter<ConversationAdapter.ViewHolder> {

    private List<MessageModel> mItems = new ArrayList<>();
    private OnListItemInteraction mListener;
    private ProfilePicController mProfilePicController;
    private static final int TYPE_FROM_ME          = 0;
    private static final int TYPE_FROM_OTHER       = 1;
    private Context mContext;
    /**
     * While this is null the distance label stays blank. Setting a non-null value rebinds every
     * row so that distances appear.
     */
    private Location mMyLocation;

    public void setMyLocation(Location myLocation) {
        this.mMyLocation = myLocation;
        if(this.mMyLocation != null)
            notifyDataSetChanged();
    }

    public ConversationAdapter(Context context, MessageModel[] items, OnListItemInteraction listener) {
        // The list is separate from the caller's array, but the MessageModel objects are shared,
        // so profile picture URLs written during binding show up in the caller's objects too.
        this.mItems.addAll(Arrays.asList(items));
        mListener = listener;
        mProfilePicController = new ProfilePicController();
        this.mContext = context;
    }

    public void addItems(MessageModel[] items) {
        this.mItems.addAll(Arrays.asList(items));
        // Appending triggers a full refresh rather than a range insert, so every visible row is
        // rebound.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        MessageModel msg = mItems.get(position);
        if (ProjectUtils.isItMe(msg.from_field, msg.from_value)) {
            return TYPE_FROM_ME;
        } else {
            return TYPE_FROM_OTHER;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        View view;
        switch (viewType) {
            case TYPE_FROM_ME:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_conversation2, parent, false);
                break;
            default:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_conversation, parent, false);
        }

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        MessageModel item = mItems.get(position);
        // The last row gets null as its next item, which always makes it show its date label.
        MessageModel next_item = (mItems.size() > (position + 1)) ? mItems.get(position + 1) : null;
        holder.bind(item, next_item);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);

        // With the listener cleared, loadProfileImg returns early and location clicks are not
        // forwarded, so profile-picture callbacks that arrive late change nothing on screen.
        mListener = null;
    }

    public interface OnListItemInteraction {
        void onImageClickListener(MessageModel item);
        void onLocationClick(MessageModel item);

        @Nullable
        ViewHolder getViewHolderAtPosition(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView mProfile;
        final ImageView mImage;
        final TextView  mDate;
        final TextView  mTime;
        final TextView  mMessage;
        TextView mLocation;
        TextView mDistance;
        final View mView;
        View mLocationLayout;

        ViewHolder(View view) {
            super(view);
            mView = view;
            mProfile = (ImageView) view.findViewById(R.id.profile);
            mImage   = (ImageView) view.findViewById(R.id.image);
            mDate    = (TextView) view.findViewById(R.id.date);
            mTime    = (TextView) view.findViewById(R.id.time);
            mMessage     = (TextView) view.findViewById(R.id.message);
            mLocation    = (TextView) view.findViewById(R.id.location);
            mLocationLayout = view.findViewById(R.id.layout_location);
            mDistance    = (TextView) view.findViewById(R.id.distance);
            // Underlines the location text so it reads as a link.
            mLocation.setPaintFlags(mLocation.getPaintFlags() |   Paint.UNDERLINE_TEXT_FLAG);
         }

        /**
         * Labels the date as today or yesterday by comparing both year and day of year, and
         * otherwise shows the message's own date string. Yesterday is computed by subtracting a
         * day, so on the first day of a year it rolls back into the previous year and the YEAR
         * check still matches. A null date object leaves the label visible with whatever text it
         * had before.
         */
        private void showDate(MessageModel msg){
            mDate.setVisibility(View.VISIBLE);
            Calendar today = Calendar.getInstance();

            Calendar yesterday = Calendar.getInstance();
            yesterday.add(Calendar.DAY_OF_YEAR, -1);

            Calendar date = msg.getDateObject();
            if(date!=null) {
                if ((today.get(Calendar.YEAR) == date.get(Calendar.YEAR)) && (today.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR))) {
                    mDate.setText(itemView.getContext().getString(R.string.today));
                } else if ((yesterday.get(Calendar.YEAR) == date.get(Calendar.YEAR)) && (yesterday.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR))) {
                    mDate.setText(itemView.getContext().getString(R.string.yesterday));
                } else {
                    mDate.setText(msg.getDate());
                }
            }
        }

        public void bind(final MessageModel item, MessageModel next_item) {
            mMessage.setText(item.message);

            String from_id = item.from_register_id;
            // This is the holder's own view type from creation, so rows drawn as the user's own
            // messages look up the picture by the saved token rather than by the message's
            // register id.
            switch (getItemViewType()) {
                case TYPE_FROM_ME:
                    from_id = SavePref.getInstance().getToken();
                    break;
                case TYPE_FROM_OTHER:
                    from_id = item.from_register_id;
                    break;
            }

            // The label is shown on a message whose successor has a different date string. For
            // messages A and B on one day followed by C on the next, A hides its label, B shows
            // it, and C shows it because it is last.
            if(next_item==null
                || !next_item.getDate().equals(item.getDate()) ){
                showDate(item);
            }else {
                mDate.setVisibility(View.GONE);
            }

            mTime.setText(item.getTime());

            // Alternates the selected state by adapter position: positions 0, 2 and 4 are
            // unselected and 1, 3 and 5 are selected, so a selector background can stripe the
            // rows.
            if ((getAdapterPosition() % 2) == 0) {
                mView.setSelected(false);
            } else {
                mView.setSelected(true);
            }

            if (item.hasPhoto()) {
                if (mContext != null) {
                    Glide.with(mContext)
                            .load(Utils.imageUrl(item.photo_url))
                            .into(mImage);
                }
                mImage.setVisibility(View.VISIBLE);
            } else {
                mImage.setVisibility(View.GONE);
                // Clearing the bitmap stops a recycled holder from keeping the previous message's
                // photo.
                mImage.setImageBitmap(null);
            }

            if (item.location != null && item.location.length() > 0) {
                mLocationLayout.setVisibility(View.VISIBLE);
                setItemLocation(item);
            } else {
                mLocationLayout.setVisibility(View.GONE);
            }

            // The picture URL is written back into the model so later binds skip the lookup. By
            // the time the callback runs, this holder may show another position. In that case the
            // listener supplies the holder now at that position. A null holder, or a listener
            // cleared by detaching, means only the model is updated.
            if(item.profile_image_url==null) {
                mProfilePicController.loadPreviewImage(new ProfilePicController.LoadImageListener() {
                    @Override
                    public void onFinish(int position, String picUrl) {
                        mItems.get(position).profile_image_url = picUrl;
                        ViewHolder holder = null;
                        if(position==getAdapterPosition()){
                            holder = ViewHolder.this;
                        }else if (mListener != null) {
                            holder = mListener.getViewHolderAtPosition(position);
                        }
                        if(holder!=null)
                            holder.loadProfileImg(picUrl);
                    }
                }, from_id, getAdapterPosition());
            }else{
                loadProfileImg(item.profile_image_url);
            }

            mImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is looked up by the adapter position at click time, not the
                    // position captured at bind.
                    mListener.onImageClickListener(mItems.get(getAdapterPosition()));
                }
            });
        }

        private void setItemLocation(final MessageModel item){
            String locationAddress = ProjectUtils.getLocationName(item, mContext);
            mLocation.setText(locationAddress);
            // The location click passes the item captured at bind time.
            mLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener!=null) mListener.onLocationClick(item);
                }
            });
            LatLng latLng = ProjectUtils.getLocationFromMsg(item);
            Location destLocation = new Location("message location");
            destLocation.setLatitude(latLng.latitude);
            destLocation.setLongitude(latLng.longitude);

            if(mMyLocation!=null) {
                float distance = Utils.getDistanceKM(mMyLocation, destLocation);
                // %s prints the float without rounding, so a distance of 3.5 gives "3.5 km".
                mDistance.setText(String.format("%s km", distance));
            }else{
                mDistance.setText("");
            }
        }

        private void loadProfileImg(String url){
            // After detach the listener is null, so no image is drawn into rows that are no longer
            // attached.
            if(mListener == null)
                return;
            if (itemView.getContext() != null) {
                Glide.with(mContext)
                        .load(Utils.imageUrl(url))
                        .asBitmap()
                        .centerCrop()
                        .placeholder(R.drawable.ic_default)
                        .into(new BitmapImageViewTarget(mProfile) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                // Wraps the centre-cropped bitmap in a circular drawable so
                                // profile pictures appear round. The ic_default placeholder shows
                                // until the bitmap arrives.
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                view.setImageDrawable(circularBitmapDrawable);
                            }
                        });
            }
        }
    }
}
