/*
 * Binds small_green_button_layout, a LinearLayout with a left and a right FrameLayout and one text
 * view for each side. inflate produces the view tree and passes it to bind, which requires all
 * four children before constructing the binding; callers then reach each side's container and
 * label through the public fields and the root through getRoot.
 */
package com.jalvozo.root.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.jalvozo.root.R;

/**
 * A view binding class for the layout {@code R.layout.small_green_button_layout}.
 */
public final class SmallGreenButtonLayoutBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final FrameLayout flLeft;

    @NonNull
    public final FrameLayout flRight;

    @NonNull
    public final AppCompatTextView tvLeft;

    @NonNull
    public final AppCompatTextView tvRight;

    private SmallGreenButtonLayoutBinding(@NonNull LinearLayout rootView,
            @NonNull FrameLayout flLeft, @NonNull FrameLayout flRight,
            @NonNull AppCompatTextView tvLeft, @NonNull AppCompatTextView tvRight) {
        this.rootView = rootView;
        this.flLeft = flLeft;
        this.flRight = flRight;
        this.tvLeft = tvLeft;
        this.tvRight = tvRight;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SmallGreenButtonLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SmallGreenButtonLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // False stops the inflater from attaching, so the call returns the LinearLayout itself,
        // which bind then casts.
        View root = inflater.inflate(R.layout.small_green_button_layout, parent, false);
        // A true flag with a null parent fails at addView with a NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SmallGreenButtonLayoutBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view
        int id;
        // Lookups run flLeft, flRight, tvLeft, tvRight, so with both tvLeft and flRight missing
        // the exception reports flRight.
        missingId: {
            id = R.id.flLeft;
            FrameLayout flLeft = rootView.findViewById(id);
            if (flLeft == null) {
                break missingId;
            }

            id = R.id.flRight;
            FrameLayout flRight = rootView.findViewById(id);
            if (flRight == null) {
                break missingId;
            }

            id = R.id.tvLeft;
            AppCompatTextView tvLeft = rootView.findViewById(id);
            if (tvLeft == null) {
                break missingId;
            }

            id = R.id.tvRight;
            AppCompatTextView tvRight = rootView.findViewById(id);
            if (tvRight == null) {
                break missingId;
            }

            // The root must be a LinearLayout; any other type throws ClassCastException here.
            return new SmallGreenButtonLayoutBinding((LinearLayout) rootView, flLeft, flRight,
                    tvLeft, tvRight);
        }
        // Only reached via break, with id set to the first child that could not be found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
