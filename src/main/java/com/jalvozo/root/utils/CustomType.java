/*
 * Wraps a whole message in one span that sets a typeface loaded from the app's assets, applied at
 * both measure and draw time so layout and rendering agree. Both factories load the regular asset.
 */
package com.jalvozo.root.utils;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class CustomType {


    /**
     * Extends MetricAffectingSpan so the typeface change also reaches text measurement; the
     * subpixel flag is OR-ed in to keep the paint's other flags.
     */
    public static class TypefaceSpanT extends MetricAffectingSpan {
        private Typeface mTypeface;

        public TypefaceSpanT(Typeface typeface) {
            mTypeface = typeface;
        }

        @Override
        public void updateMeasureState(TextPaint p) {
            p.setTypeface(mTypeface);

            p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            tp.setTypeface(mTypeface);

            tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
    }


    public static SpannableString customTextInputLayoutErrorFontRegular(Context context, String Msg) {

        Typeface font = Typeface.createFromAsset(context.getAssets(), "sf_pro_regular.ttf");
        SpannableString s = new SpannableString(Msg);
        s.setSpan(new TypefaceSpanT(font), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return s;
    }
    /**
     * Despite its name, this loads the regular asset, so its output is the same as
     * customTextInputLayoutErrorFontRegular.
     */
    public static SpannableString customTextInputLayoutErrorFontBold(Context context, String Msg) {

        Typeface font = Typeface.createFromAsset(context.getAssets(), "sf_pro_regular.ttf");
        SpannableString s = new SpannableString(Msg);
        s.setSpan(new TypefaceSpanT(font), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return s;
    }


}
