// Stand-in for com.sloop.fonts.FontsManager, which no registry serves: loads a typeface from the
// app's assets and applies it to a view tree's text views.
package com.sloop.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class FontsManager {
    private static Typeface typeface;

    private FontsManager() {
    }

    public static void initFormAssets(Context context, String fontPath) {
        typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
    }

    public static void changeFonts(View view) {
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) changeFonts(group.getChildAt(i));
        }
    }
}
