/*
 * Shows a string-array resource in a spinner and inflates a fresh item_lang_spinner row for every
 * position. The closed spinner shows its item right-aligned with no background. The dropdown list
 * shows its items left-aligned over a grey bottom line.
 */
package com.mivevik.dearcar.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivevik.dearcar.R;

public class CustomSpinnerAdapter extends ArrayAdapter<String> {

    private String[] mItems;

    private LayoutInflater mInflater;

    public CustomSpinnerAdapter(Activity context, int itemsArrayId) {
        super(context, itemsArrayId);

        mItems = context.getResources().getStringArray(itemsArrayId);
        mInflater = context.getLayoutInflater();
    }

    @Override
    public int getCount() {
        // Counts the array loaded in the constructor, because getCustomView reads its items from
        // mItems rather than from the superclass's list.
        return mItems.length;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent, Gravity.LEFT, R.drawable.grey_line_bottom);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent, Gravity.RIGHT, 0);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent, int gravity, int background) {
        // convertView is ignored, so each call inflates a new row.
        View spinnerRow = mInflater.inflate(R.layout.item_lang_spinner, parent, false);
        TextView tvCategory = (TextView) spinnerRow.findViewById(R.id.category);
        tvCategory.setGravity(gravity | Gravity.CENTER_VERTICAL);
        tvCategory.setText(mItems[position]);

        // A background of 0 removes any background from the row text.
        tvCategory.setBackgroundResource(background);
        return spinnerRow;
    }
}
