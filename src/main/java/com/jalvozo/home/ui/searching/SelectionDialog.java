/*
 * Shows a modal list picker over a caller-supplied list of SearchListItem. The constructors only
 * store the activity, items, title and optional animation style. show() inflates the layout, wires
 * a SelectionListAdapter to the list view and opens the dialog. A pick is forwarded to the
 * registered OnSearchItemSelected, after which the dialog closes. The adapter exists only after
 * show() has run.
 */
package com.jalvozo.home.ui.searching;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jalvozo.home.R;

import java.util.List;

public class SelectionDialog {
    private static final String TAG = "SearchableDialog";
    Activity activity;
    AlertDialog alertDialog;
    String dTitle;
    int style;
    OnSearchItemSelected onSearchItemSelected;
    int position;
    SelectionListAdapter searchListAdapter;
    ListView listView;
    SearchListItem searchListItem = null;
    List<SearchListItem> searchListItems;

    /**
     * Leaves style at 0, so show() applies no custom window animation.
     */
    public SelectionDialog(Activity activity, List<SearchListItem> items, String title) {
        this.searchListItems = items;
        this.activity = activity;
        this.dTitle = title;
    }

    public SelectionDialog(Activity activity, List<SearchListItem> items, String title, int style) {
        this.searchListItems = items;
        this.activity = activity;
        this.dTitle = title;
        this.style = style;

    }

    public void setOnItemSelected(OnSearchItemSelected onSearchItemSelected) {
        this.onSearchItemSelected = onSearchItemSelected;
    }

    public void show() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_selection_layout, null);
        final TextView close = view.findViewById(R.id.close);
        final TextView spinerTitle = view.findViewById(R.id.spinerTitle);
        spinerTitle.setText(dTitle);
        this.listView = view.findViewById(R.id.list);
        this.searchListAdapter = new SelectionListAdapter(activity, R.layout.item_selection_view_layout, R.id.text1, searchListItems);
        this.listView.setAdapter(searchListAdapter);

        builder.setView(view);
        this.alertDialog = builder.create();
        // The style from the second constructor becomes the window's animation resource.
        this.alertDialog.getWindow().getAttributes().windowAnimations = style;
        // Back presses and outside taps are ignored, so only the close view or a selection
        // dismisses the dialog.
        this.alertDialog.setCancelable(false);

        searchListAdapter.setOnItemSelectionListener(new SelectionListAdapter.OnItemSelectionListener() {
            @Override
            public void onSelect(int position, SearchListItem searchListItem) {

                // If no listener was set, the resulting NullPointerException is caught and logged,
                // and the dialog still closes.
                try {
                    onSearchItemSelected.onClick(position, searchListItem);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
                alertDialog.dismiss();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        this.alertDialog.show();
    }


    /**
     * Empties the list passed to the constructor, which show() hands to the adapter. refresh()
     * then notifies the adapter.
     */
    public void clear() {
        searchListItems.clear();
    }

    /**
     * Throws NullPointerException before show(), since the adapter is created there.
     */
    public void refresh() {
        searchListAdapter.notifyDataSetChanged();
    }

    public SelectionListAdapter getAdapter() {
        return searchListAdapter;
    }


}
