/*
 * Fills a text view from a list of strings and offers a case-insensitive prefix filter over that
 * list. The constructor keeps a clone of the starting list, so every filter pass scans the full
 * original set. publishResults rewrites the adapter's own list through clear and add. getView
 * reads from that same list, so positions follow the current matches.
 */
package com.evvodor.chess.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.evvodor.chess.R;

import java.util.ArrayList;
import java.util.List;

public class StringFilterAdapter extends ArrayAdapter {
    /**
     * Same list object that is handed to ArrayAdapter, so its clear and add calls change this list
     * too.
     */
    private List items;
    private List originalItems;
    private List filteredItems;
    private int layoutResource;


    public StringFilterAdapter(Context pContext, int pLayoutResource, ArrayList pItems) {
        super(pContext, pLayoutResource, pItems);
        items = pItems;
        // Cloned before any filtering, because clear in publishResults empties the shared list.
        // Without this snapshot, filtering would lose the original entries.
        originalItems = (ArrayList) pItems.clone();
        filteredItems = new ArrayList<>();
        layoutResource = pLayoutResource;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View pView = convertView;
        if (pView == null) {
            LayoutInflater pInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent; the view is only built when there is no recycled view to
            // reuse.
            pView = pInflater.inflate(layoutResource, null);
        }

        String objectItem = (String) items.get(position);

        if (objectItem != null) {
            // If the layout has no view with this id, the view is returned without text.
            TextView lblName = (TextView) pView.findViewById(R.id.serialNameLabel);
            if (lblName != null) {
                lblName.setText(objectItem);
            }
        }

        return pView;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    // Matches items that start with the typed text, ignoring case
    Filter filter = new Filter() {

        @Override
        public String convertResultToString(Object resultValue) {
            return (String) resultValue;
        }

        @Override
        protected FilterResults performFiltering(CharSequence pConstraint) {

            // Example: "ma" keeps "Magnus" and "mark" but not "Emma". A null constraint returns an
            // empty result with count 0.
            if (pConstraint != null) {
                filteredItems = new ArrayList<>();
                for (String objDataVO : (List<String>) originalItems) {
                    if (objDataVO.toLowerCase().startsWith(pConstraint.toString().toLowerCase())) {
                        filteredItems.add(objDataVO);
                    }
                }
                FilterResults pResult = new FilterResults();
                pResult.values = filteredItems;
                pResult.count = filteredItems.size();
                return pResult;
            } else {
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence pConstraint, FilterResults pResults) {
            ArrayList<String> objItems_ = (ArrayList<String>) pResults.values;
            // A result with no matches leaves the list as it was, so the earlier suggestions stay
            // on screen.
            if (pResults.count > 0) {
                clear();
                for (String objItem : objItems_) {
                    add(objItem);
                }
                notifyDataSetChanged();
            }
        }

    };


}
