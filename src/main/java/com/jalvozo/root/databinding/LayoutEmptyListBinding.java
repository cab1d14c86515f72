/*
 * Binds layout_empty_list, a RelativeLayout with one text view, exposing that text view as
 * tvEmptyText. inflate and bind share one path: the tree is created or received, the text view is
 * found, and only then is the binding constructed.
 */
package com.jalvozo.root.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.jalvozo.root.R;

/**
 * A view binding class for the layout {@code R.layout.layout_empty_list}.
 */
public final class LayoutEmptyListBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final AppCompatTextView tvEmptyText;

    private LayoutEmptyListBinding(@NonNull RelativeLayout rootView,
            @NonNull AppCompatTextView tvEmptyText) {
        this.rootView = rootView;
        this.tvEmptyText = tvEmptyText;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutEmptyListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutEmptyListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // With attach set to false the returned view is the RelativeLayout root itself, matching
        // the cast in bind.
        View root = inflater.inflate(R.layout.layout_empty_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutEmptyListBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view
        int id;
        missingId: {
            // The resource id is tv_empty_text while the field is tvEmptyText; if the layout's id
            // changes, this lookup returns null and bind throws.
            id = R.id.tv_empty_text;
            AppCompatTextView tvEmptyText = rootView.findViewById(id);
            if (tvEmptyText == null) {
                break missingId;
            }

            // A root of any type other than RelativeLayout fails this cast with
            // ClassCastException.
            return new LayoutEmptyListBinding((RelativeLayout) rootView, tvEmptyText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
