/*
 * Shows a dialog without a title bar whose content is inflated from the search layout, building a
 * fresh dialog on each call.
 */
package com.mivevik.dearcar.engine;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.mivevik.dearcar.R;

public class SearchController {

    public void showSearchRes(Context context) {
        Dialog searchDialog = new Dialog(context);
        // Must come before setContentView, because requesting a window feature after content is
        // set throws.
        searchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View layout = LayoutInflater.from(context).inflate(R.layout.search, null);
        searchDialog.setContentView(layout);

        ListView listView = (ListView) layout.findViewById(R.id.listView);

        searchDialog.show();
    }


}
