/*
 * Holds an ordered list of Field items built from an array of ids, supporting move, swap, removal
 * and undo of the most recent removal. Only one removed item and its position are remembered. A
 * move or swap resets the remembered position, so a later undo appends the item at the end instead
 * of restoring its old slot. ConcreteData wraps each Field with a fixed id and a pinned flag.
 */
package com.mivevik.dearcar.providers;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;
import com.mivevik.dearcar.model.Field;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class FieldOrderDataProvider extends AbstractDataProvider  {

    private List<ConcreteData> mData;
    private ConcreteData mLastRemovedData;
    private int mLastRemovedPosition = -1;

    /**
     * Ids with no matching Field are skipped, and idx advances only for found fields, so item ids
     * are dense. For example, ids {5, 9, 7} with 9 missing give items with ids 0 and 1.
     */
    public FieldOrderDataProvider(long[] fieldIds) {
        mData = new LinkedList<>();
        int idx = 0;
        for (long id : fieldIds){
            Field field = Field.getFieldById(id);
            if (field != null){
                ConcreteData data = new ConcreteData(idx, 0,field, SwipeableItemConstants.REACTION_CAN_SWIPE_BOTH_V);
                mData.add(data);
                idx++;
            }
        }
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Data getItem(int position) {
        // Out-of-range positions fail here with the offending index in the message.
        if (position < 0 || position >= getCount()) {
            throw new IndexOutOfBoundsException("index = " + position);
        }

        return mData.get(position);
    }

    @Override
    public int undoLastRemoval() {
        // Returns -1 when there is nothing to undo; otherwise returns the position where the item
        // was reinserted.
        if (mLastRemovedData != null) {
            int insertedPosition;
            // A remembered position outside the current list falls back to appending. Example:
            // after removing at 2, a move resets the position to -1, so undo adds at size().
            if (mLastRemovedPosition >= 0 && mLastRemovedPosition < mData.size()) {
                insertedPosition = mLastRemovedPosition;
            } else {
                insertedPosition = mData.size();
            }

            mData.add(insertedPosition, mLastRemovedData);

            // Clearing both fields makes a second undo return -1 instead of inserting the item
            // twice.
            mLastRemovedData = null;
            mLastRemovedPosition = -1;

            return insertedPosition;
        } else {
            return -1;
        }
    }

    @Override
    public void moveItem(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) {
            return;
        }

        // The item is removed first and inserted into the shortened list. Example: [A,B,C] moving
        // 0→2 gives [B,C] and then [B,C,A].
        final ConcreteData item = mData.remove(fromPosition);

        mData.add(toPosition, item);
        // After a reorder the stored index no longer matches the old slot, so undo will append.
        mLastRemovedPosition = -1;
    }

    @Override
    public void swapItem(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) {
            return;
        }
        Collections.swap(mData, toPosition, fromPosition);
        mLastRemovedPosition = -1;
    }

    @Override
    public void removeItem(int position) {
        //noinspection UnnecessaryLocalVariable
        final ConcreteData removedItem = mData.remove(position);

        mLastRemovedData = removedItem;
        mLastRemovedPosition = position;
    }

    /**
     * Immutable except for the pinned flag. Its id is the load-order index and does not change
     * when the item is moved.
     */
    public static final class ConcreteData extends AbstractDataProvider.Data {

        private final long mId;
        private final int mViewType;
        private final Field mField;
        private boolean mPinned;

        ConcreteData(long id, int viewType, Field field, int swipeReaction) {
            mId = id;
            mViewType = viewType;
            mField = field;
        }

        @Override
        public long getId() {
            return mId;
        }

        @Override
        public int getViewType() {
            return mViewType;
        }

        @Override
        public boolean isSectionHeader() {
            // Items in this provider are never section headers.
            return false;
        }

        @Override
        public String toString() {
            // Both toString and getText return the wrapped Field's value.
            return mField.getValue();
        }

        @Override
        public String getText() {
            return mField.getValue();
        }

        @Override
        public Field getField() {
            return mField;
        }

        @Override
        public boolean isPinned() {
            return mPinned;
        }

        @Override
        public void setPinned(boolean pinned) {
            mPinned = pinned;
        }
    }
}
