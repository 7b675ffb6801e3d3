/*
 * Defines the contract for a list backing a reorderable, swipeable list: item count, positional
 * access, move, swap, removal and undo of a removal. Data describes each item by id, text, Field,
 * view type, section-header flag and a mutable pinned flag.
 */
package com.mivevik.dearcar.providers;

import com.mivevik.dearcar.model.Field;

public abstract class AbstractDataProvider {
    public static abstract class Data {
        abstract public long getId();
        abstract public String getText();
        abstract public Field getField();
        abstract public int getViewType();
        abstract public boolean isSectionHeader();
        abstract public boolean isPinned();
        abstract public void setPinned(boolean pinned);
    }

    abstract public int getCount();
    abstract public Data getItem(int index);
    abstract public void moveItem(int fromPosition, int toPosition);
    abstract public void swapItem(int fromPosition, int toPosition);
    abstract public void removeItem(int position);
    abstract public int undoLastRemoval();
}
