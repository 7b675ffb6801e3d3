/*
 * Feeds an autocomplete dropdown with suggestions fetched from the search API. When the widget
 * filters, performFiltering runs off the main thread and calls search, which sends a blocking
 * request capped at 50 results and parses the JSON reply with Gson. publishResults then stores the
 * new model in resultList on the main thread and refreshes the list. getCount and getItem read
 * only resultList, and row clicks go to the listener set through setOnItemClickListener.
 */
package com.mivevik.dearcar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivevik.dearcar.R;
import com.mivevik.dearcar.apis.ApiManager;
import com.mivevik.dearcar.apis.Consts;
import com.mivevik.dearcar.model.SearchPojo;
import com.mivevik.dearcar.model.SearchResultModel;

public class AutoCompleteAdapter extends BaseAdapter implements Filterable {

    private Context mContext;
    private OnItemClickListener mClickListener;
    /**
     * Replaced only when a filter returns at least one hit, so an empty reply keeps the previous
     * suggestions in place.
     */
    private SearchResultModel resultList = null;

    public AutoCompleteAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        // No results have been published yet
        if (resultList == null) {
            return 0;
        }
        return resultList.result.length;
    }

    @Override
    public String getItem(int position) {
        return resultList.result[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across refreshes of resultList.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_dropview, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.text1)).setText(getItem(position));

        // The listener is set again on every call because a recycled row may now show a different
        // position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onClick(getItem(position), position);
                }
            }
        });
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint leaves count at 0, which publishResults treats as no results.
                if (constraint != null) {
                    SearchResultModel pojo = search(constraint.toString());

                    // Assign the data to the FilterResults
                    filterResults.values = pojo;
                    filterResults.count = pojo.result.length;
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results != null && results.count > 0) {
                    resultList = (SearchResultModel) results.values;
                    notifyDataSetChanged();
                } else {
                    // With no hits, resultList keeps its old contents and the invalidation tells
                    // the widget that the current data is no longer valid.
                    notifyDataSetInvalidated();
                }
            }};
    }

    private SearchResultModel search(String searchTxt) {
        SearchPojo sp = new SearchPojo(searchTxt);
        // Caps the reply at 50 suggestions.
        sp.limit = 50;
        SearchResultModel resultModel = new SearchResultModel();
        try {
            String resp = ApiManager.getInstance().sendSyncRequest(sp, Consts.ACTION_SEARCH);
            resultModel = (new Gson()).fromJson(resp, SearchResultModel.class);
            return resultModel;
        } catch (Exception e) {
            // If the request or the parse throws, the empty model built above is returned and the
            // error is not propagated.
            e.printStackTrace();
        }
        return resultModel;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mClickListener = listener;
    }

    public interface OnItemClickListener {
        void onClick(String text, int position);
    }
}
