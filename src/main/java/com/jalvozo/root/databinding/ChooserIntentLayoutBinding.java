/*
 * Holds the two image views and two linear layouts of chooser_intent_layout under a
 * ConstraintLayout root. inflate builds the tree from the layout resource and hands it to bind;
 * bind checks each required child in turn and either builds the binding or throws, so a
 * constructed instance never has a missing view. getRoot returns the same root that bind received.
 */
package com.jalvozo.root.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.jalvozo.root.R;

/**
 * A view binding class for the layout {@code R.layout.chooser_intent_layout}.
 */
public final class ChooserIntentLayoutBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatImageView cameraIntent;

    @NonNull
    public final AppCompatImageView galleryIntent;

    @NonNull
    public final LinearLayoutCompat llLeft;

    @NonNull
    public final LinearLayoutCompat llRight;

    private ChooserIntentLayoutBinding(@NonNull ConstraintLayout rootView,
            @NonNull AppCompatImageView cameraIntent, @NonNull AppCompatImageView galleryIntent,
            @NonNull LinearLayoutCompat llLeft, @NonNull LinearLayoutCompat llRight) {
        this.rootView = rootView;
        this.cameraIntent = cameraIntent;
        this.galleryIntent = galleryIntent;
        this.llLeft = llLeft;
        this.llRight = llRight;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ChooserIntentLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ChooserIntentLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach set to false returns the layout's own root rather than parent,
        // which is what bind must receive; parent still provides layout parameters.
        View root = inflater.inflate(R.layout.chooser_intent_layout, parent, false);
        // The one-argument overload passes false and a null parent, so it never reaches addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ChooserIntentLayoutBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view
        int id;
        missingId: {
            id = R.id.cameraIntent;
            // findViewById searches the root and all its descendants, so each view may sit at any
            // depth under the ConstraintLayout.
            AppCompatImageView cameraIntent = rootView.findViewById(id);
            if (cameraIntent == null) {
                break missingId;
            }

            id = R.id.galleryIntent;
            AppCompatImageView galleryIntent = rootView.findViewById(id);
            if (galleryIntent == null) {
                break missingId;
            }

            id = R.id.llLeft;
            LinearLayoutCompat llLeft = rootView.findViewById(id);
            if (llLeft == null) {
                break missingId;
            }

            id = R.id.llRight;
            LinearLayoutCompat llRight = rootView.findViewById(id);
            if (llRight == null) {
                break missingId;
            }

            return new ChooserIntentLayoutBinding((ConstraintLayout) rootView, cameraIntent,
                    galleryIntent, llLeft, llRight);
        }
        // Reached only through a break, when a lookup returned null; getResourceName turns the
        // numeric id into a package:type/name string for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
