/*
 * Gives typed access to green_button_with_custom_shadow, whose FrameLayout root contains the
 * tvButtonText label. inflate creates the tree and delegates to bind; bind verifies the label
 * exists and otherwise throws, so a returned binding always has both fields set.
 */
package com.jalvozo.root.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.jalvozo.root.R;

/**
 * A view binding class for the layout {@code R.layout.green_button_with_custom_shadow}.
 */
public final class GreenButtonWithCustomShadowBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final AppCompatTextView tvButtonText;

    private GreenButtonWithCustomShadowBinding(@NonNull FrameLayout rootView,
            @NonNull AppCompatTextView tvButtonText) {
        this.rootView = rootView;
        this.tvButtonText = tvButtonText;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static GreenButtonWithCustomShadowBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static GreenButtonWithCustomShadowBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only to size the root; attaching is left to the addView call so
        // that the returned view is the layout's own root.
        View root = inflater.inflate(R.layout.green_button_with_custom_shadow, parent, false);
        if (attachToParent) {
            // Needs a non-null parent whenever attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static GreenButtonWithCustomShadowBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view
        int id;
        missingId: {
            id = R.id.tvButtonText;
            // Searches the whole tree under rootView, not only its direct children.
            AppCompatTextView tvButtonText = rootView.findViewById(id);
            if (tvButtonText == null) {
                break missingId;
            }

            return new GreenButtonWithCustomShadowBinding((FrameLayout) rootView, tvButtonText);
        }
        // id here is tvButtonText's id, the only lookup that can fail.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
