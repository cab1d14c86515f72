/*
 * Binds the four text views of bottom_sheet_dialog_layout, under a LinearLayoutCompat root, to
 * final fields so callers avoid repeated lookups. Callers either inflate, which creates the view
 * tree and then delegates to bind, or call bind on an existing tree; both paths end in the private
 * constructor, which runs only once every required view has been found.
 */
package com.jalvozo.root.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

import com.jalvozo.root.R;

/**
 * A view binding class for the layout {@code R.layout.bottom_sheet_dialog_layout}.
 */
public final class BottomSheetDialogLayoutBinding implements ViewBinding {
    @NonNull
    private final LinearLayoutCompat rootView;

    @NonNull
    public final AppCompatTextView tvBodyMessage;

    @NonNull
    public final AppCompatTextView tvCancel;

    @NonNull
    public final AppCompatTextView tvDone;

    @NonNull
    public final AppCompatTextView tvTitle;

    private BottomSheetDialogLayoutBinding(@NonNull LinearLayoutCompat rootView,
            @NonNull AppCompatTextView tvBodyMessage, @NonNull AppCompatTextView tvCancel,
            @NonNull AppCompatTextView tvDone, @NonNull AppCompatTextView tvTitle) {
        this.rootView = rootView;
        this.tvBodyMessage = tvBodyMessage;
        this.tvCancel = tvCancel;
        this.tvDone = tvDone;
        this.tvTitle = tvTitle;
    }

    @Override
    @NonNull
    public LinearLayoutCompat getRoot() {
        return rootView;
    }

    @NonNull
    public static BottomSheetDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BottomSheetDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the inflater from attaching, so parent only supplies layout
        // parameters; attachment happens below.
        View root = inflater.inflate(R.layout.bottom_sheet_dialog_layout, parent, false);
        // When attachToParent is true, parent must be non-null or addView throws a
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BottomSheetDialogLayoutBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view
        int id;
        // Views are looked up in declaration order, so if tvCancel and tvTitle are both absent,
        // the exception names tvCancel.
        missingId: {
            id = R.id.tvBodyMessage;
            AppCompatTextView tvBodyMessage = rootView.findViewById(id);
            if (tvBodyMessage == null) {
                break missingId;
            }

            id = R.id.tvCancel;
            AppCompatTextView tvCancel = rootView.findViewById(id);
            if (tvCancel == null) {
                break missingId;
            }

            id = R.id.tvDone;
            AppCompatTextView tvDone = rootView.findViewById(id);
            if (tvDone == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            AppCompatTextView tvTitle = rootView.findViewById(id);
            if (tvTitle == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the root of the supplied tree is not a
            // LinearLayoutCompat.
            return new BottomSheetDialogLayoutBinding((LinearLayoutCompat) rootView, tvBodyMessage,
                    tvCancel, tvDone, tvTitle);
        }
        // id still holds the last id tried, which is the one whose lookup returned null; its
        // resource name makes the message readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
