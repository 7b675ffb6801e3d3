package com.mivevik.dearcar.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView that asks its PaginationListener for the next page when the last item comes into
 * view. The offset passed is the number of items shown (0-based offsets). The same offset is not
 * asked for twice in a row, so a page in flight is not requested again; a new adapter starts over.
 */
public class PaginationRecyclerView extends RecyclerView {

    private PaginationListener mPaginationListener;
    private int mRequestedOffset = -1;

    public PaginationRecyclerView(Context context) {
        super(context);
        init();
    }

    public PaginationRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PaginationRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Adapter adapter = getAdapter();
                if (mPaginationListener == null || adapter == null
                        || !(getLayoutManager() instanceof LinearLayoutManager))
                    return;
                int count = adapter.getItemCount();
                int lastVisible = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
                if (count > 0 && lastVisible == count - 1 && count != mRequestedOffset) {
                    mRequestedOffset = count;
                    mPaginationListener.loadNext(count);
                }
            }
        });
    }

    @Override
    public void setAdapter(Adapter adapter) {
        mRequestedOffset = -1;
        super.setAdapter(adapter);
    }

    public void setPaginationListener(PaginationListener listener) {
        mPaginationListener = listener;
    }

    public interface PaginationListener {
        /**
         * @param offset number of items already shown, the offset of the next page
         */
        void loadNext(int offset);
    }
}
