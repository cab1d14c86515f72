/*
 * Wraps green_button_small_text, a FrameLayout holding one AppCompatTextView, so the caller can
 * set the button label through tvButtonText. Both inflate overloads end in bind, which finds that
 * single child or throws before any binding is built.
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
 * A view binding class for the layout {@code R.layout.green_button_small_text}.
 */
public final class GreenButtonSmallTextBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final AppCompatTextView tvButtonText;

    private GreenButtonSmallTextBinding(@NonNull FrameLayout rootView,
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
    public static GreenButtonSmallTextBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static GreenButtonSmallTextBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent may be null here; with a null parent the inflater leaves the root without
        // parent-derived layout parameters.
        View root = inflater.inflate(R.layout.green_button_small_text, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static GreenButtonSmallTextBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view
        int id;
        // With one required view, the block exits only when tvButtonText is missing, so the
        // message always names that id.
        missingId: {
            id = R.id.tvButtonText;
            AppCompatTextView tvButtonText = rootView.findViewById(id);
            if (tvButtonText == null) {
                break missingId;
            }

            // Throws ClassCastException if the tree's root is not a FrameLayout.
            return new GreenButtonSmallTextBinding((FrameLayout) rootView, tvButtonText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
