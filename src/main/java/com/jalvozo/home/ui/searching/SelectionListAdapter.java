/*
 * Extends ArrayAdapter for SearchListItem. Each row shows the item's toString, which is its title,
 * and getView adds a click handler that reports the row's position and item.
 */
package com.jalvozo.home.ui.searching;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Shows each item's title in textViewResourceId of the row layout and reports a tapped row
 * to the listener.
 */
public class SelectionListAdapter extends ArrayAdapter<SearchListItem> {
    /**
     * Null until it is set, and taps on rows are ignored while it stays null.
     */
    private OnItemSelectionListener onItemSelectionListener;

    public SelectionListAdapter(Activity activity, int resource, int textViewResourceId, List<SearchListItem> items) {
        super(activity, resource, textViewResourceId, items);
    }

    public void setOnItemSelectionListener(OnItemSelectionListener onItemSelectionListener) {
        this.onItemSelectionListener = onItemSelectionListener;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Set again on each getView because convertView is reused, and the new handler captures
        // this position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemSelectionListener != null) {
                    // getItem reads the adapter's current items at tap time.
                    onItemSelectionListener.onSelect(position, getItem(position));
                }
            }
        });
        return view;
    }

    public interface OnItemSelectionListener {
        void onSelect(int position, SearchListItem searchListItem);
    }
}
