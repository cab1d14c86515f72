/*
 * Wraps a whole message in a single span that switches its typeface to a font loaded from the
 * app's assets, for use as styled error text. Each factory creates a SpannableString and covers it
 * from 0 to its length with one TypefaceSpan. Two factories load the regular asset and one loads
 * the bold asset. The span sets the typeface both when text is measured and when it is drawn, so
 * the laid-out width matches what is painted.
 */
package com.jalvozo.root.utils;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class CustomFontForTil {


    /**
     * Extends MetricAffectingSpan rather than a draw-only span because a typeface change alters
     * glyph widths, so layout must see it too.
     */
    public static class TypefaceSpan extends MetricAffectingSpan {
        private Typeface mTypeface;

        public TypefaceSpan(Typeface typeface) {
            mTypeface = typeface;
        }

        @Override
        public void updateMeasureState(TextPaint p) {
            p.setTypeface(mTypeface);

            // OR-ing keeps any flags already set on the paint and adds subpixel positioning.
            p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            tp.setTypeface(mTypeface);

            tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
    }


    public static SpannableString customTextInputLayoutErrorFont(Context context, String Msg) {

        // createFromAsset is called on every invocation; the asset name must exist in the app's
        // assets folder or the call fails.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "sf_pro_regular.ttf");
        SpannableString s = new SpannableString(Msg);
        s.setSpan(new TypefaceSpan(font), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return s;
    }

    /**
     * Produces the same result as customTextInputLayoutErrorFont, using the regular asset.
     */
    public static SpannableString customTextInputLayoutErrorFontRegular(Context context, String Msg) {

        Typeface font = Typeface.createFromAsset(context.getAssets(), "sf_pro_regular.ttf");
        SpannableString s = new SpannableString(Msg);
        s.setSpan(new TypefaceSpan(font), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return s;
    }
    /**
     * Same as the regular variant but loads the bold asset.
     */
    public static SpannableString customTextInputLayoutErrorFontBold(Context context, String Msg) {

        Typeface font = Typeface.createFromAsset(context.getAssets(), "sf_pro_bold.ttf");
        SpannableString s = new SpannableString(Msg);
        s.setSpan(new TypefaceSpan(font), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return s;
    }


}
