/*
 * Turns a marked-up message into styled text: "=" splits it into pieces, the displayed text has
 * each "=" replaced by a space and every "$" removed, and each piece gets spans over its own
 * range. Every builder walks the pieces in order with a running start index, so ranges line up
 * with the displayed text only because each separator became exactly one character. Depending on
 * the builder, highlighted pieces get bold colored type, a color, or a tap that launches an
 * Intent; the nested spans apply font, color and underline at measure and draw time.
 */
package com.jalvozo.root.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.MetricAffectingSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

import com.jalvozo.root.R;

import java.util.List;

public class CustomSpannable {




    // "=" separates the pieces of a message; a piece containing "$" is highlighted
    private static  String SPLIT_LETTER = "=";
    private static  String UNDERLINE_DELI_METER = "$";

    /**
     * Highlighted pieces get the bold font in green plus an underline that starts one character
     * into the piece; other pieces get the regular font in grey. For "Tap =$here$= now" the text
     * becomes "Tap  here  now" and the pieces map to 0–4, 5–9 (underlined 6–9) and 10–14.
     */
    public static SpannableStringBuilder convertToSpanDifferentFont(Context context, String MsgString) {


        String [] split_array = MsgString.split(SPLIT_LETTER);
        MsgString = MsgString.replace(SPLIT_LETTER," ");
        MsgString = MsgString.replace(UNDERLINE_DELI_METER,"");
        System.out.println(MsgString);
        SpannableStringBuilder msg = null;
        Typeface font_regular = Typeface.createFromAsset(context.getAssets(), "sf_pro_regular.ttf");
        Typeface font_bold = Typeface.createFromAsset(context.getAssets(), "sf_pro_bold.ttf");
        int start_index=0, end_index=0;

        msg = new SpannableStringBuilder(MsgString);
        // A message made only of separators, such as "==", splits to an empty array because split
        // drops trailing empty strings, so no spans are set.
        if(split_array.length > 0){
            for (String anArray : split_array) {
                if (anArray.contains(UNDERLINE_DELI_METER)){
                    anArray = anArray.replace(UNDERLINE_DELI_METER,"");
                    // The length is measured after removing "$", matching the displayed text where
                    // every "$" was already stripped.
                    end_index = anArray.length() + start_index;
                    Paint paint = new Paint();
                    paint.setColor(Color.RED);
                    msg.setSpan(new TypefaceSpan(font_bold,"#006A4E"), start_index, end_index,  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    msg.setSpan(new UnderlineSpan(), start_index + 1, end_index, 8);

                }else{
                    end_index = anArray.length() + start_index;
                    msg.setSpan(new TypefaceSpan(font_regular,"#707070"), start_index, end_index,  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                start_index = end_index+ 1 ;// +1 for the space that replaced the separator
            }
        }



        return msg;
    }

    /**
     * Same piece layout as convertToSpanDifferentFont without the underline; both colors come from
     * the caller as strings Color.parseColor accepts, such as "#707070", and are parsed only when
     * the span is measured or drawn.
     */
    public static SpannableStringBuilder convertToSpanDifferentFontWithoutUnderline(Context context, String MsgString,String bold_color,String regular_color) {


        String [] split_array = MsgString.split(SPLIT_LETTER);
        MsgString = MsgString.replace(SPLIT_LETTER," ");
        MsgString = MsgString.replace(UNDERLINE_DELI_METER,"");
        System.out.println(MsgString);
        SpannableStringBuilder msg = null;
        Typeface font_regular = Typeface.createFromAsset(context.getAssets(), "sf_pro_regular.ttf");
        Typeface font_bold = Typeface.createFromAsset(context.getAssets(), "sf_pro_bold.ttf");
        int start_index=0, end_index=0;

        msg = new SpannableStringBuilder(MsgString);
        if(split_array.length > 0){
            for (String anArray : split_array) {
                if (anArray.contains(UNDERLINE_DELI_METER)){
                    anArray = anArray.replace(UNDERLINE_DELI_METER,"");
                    end_index = anArray.length() + start_index;
                    Paint paint = new Paint();
                    paint.setColor(Color.RED);
                    msg.setSpan(new TypefaceSpan(font_bold,bold_color), start_index, end_index,  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                }else{
                    end_index = anArray.length() + start_index;
                    msg.setSpan(new TypefaceSpan(font_regular,regular_color), start_index, end_index,  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                start_index = end_index+ 1 ;// +1 for the space that replaced the separator
            }
        }



        return msg;
    }


    /**
     * Highlighted pieces become tappable, taking Intents from the list in order: the first "$"
     * piece uses intent.get(0), the second intent.get(1), and so on. The list must hold at least
     * as many entries as there are highlighted pieces, or get throws; a null entry leaves that
     * piece plain but still uses up its slot.
     */
    public static SpannableStringBuilder convertToSpanBuilder(Context context, String MsgString, List<Intent> intent) {

        int index = 0;
        String [] split_array = MsgString.split(SPLIT_LETTER);
        MsgString = MsgString.replace(SPLIT_LETTER," ");
        MsgString = MsgString.replace(UNDERLINE_DELI_METER,"");
        System.out.println(MsgString);
        SpannableStringBuilder msg = null;
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "sf_pro_regular.ttf");
        int start_index=0, end_index=0;

        msg = new SpannableStringBuilder(MsgString);
        if(split_array.length > 0){
            for (String anArray : split_array) {
                if (anArray.contains(UNDERLINE_DELI_METER)){
                    anArray = anArray.replace(UNDERLINE_DELI_METER,"");
                    end_index = anArray.length() + start_index;
                    if (intent.get(index) !=null){

                        // No TypefaceSpan is added to this range, so the piece's look comes only
                        // from MyClickableSpan.updateDrawState.
                        msg.setSpan(new MyClickableSpan(context,intent.get(index)), start_index, end_index,  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    index++;

                }else{
                    end_index = anArray.length() + start_index;
                    msg.setSpan(new TypefaceSpan(typeface,"#707070"), start_index, end_index,  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                start_index = end_index+ 1 ;// +1 for the space that replaced the separator
            }
        }



        return msg;
    }

    /**
     * Applies only ForegroundColorSpan colors, highlight_hex to "$" pieces and general_hex to the
     * rest, so the font stays whatever the view uses. Colors are parsed while spans are set, so a
     * malformed hex string throws IllegalArgumentException from this method.
     */
    public static SpannableString convertToSpanString(Context context, String MsgString, String general_hex, String highlight_hex) {

        SpannableString spannable=null;
        String [] split_array = MsgString.split(SPLIT_LETTER);
        MsgString = MsgString.replace(SPLIT_LETTER," ");
        MsgString = MsgString.replace(UNDERLINE_DELI_METER,"");
        System.out.println(MsgString);

        Typeface.createFromAsset(context.getAssets(), "sf_pro_regular.ttf");
        int start_index=0, end_index=0;

        spannable = new SpannableString(MsgString);
        if(split_array.length > 0){
            for (String anArray : split_array) {
                if (anArray.contains(UNDERLINE_DELI_METER)){
                    anArray = anArray.replace(UNDERLINE_DELI_METER,"");
                    end_index = anArray.length() + start_index;
                    spannable.setSpan(
                            new ForegroundColorSpan(Color.parseColor(highlight_hex)),
                            start_index,
                            end_index,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    );

                }else{
                    end_index = anArray.length() + start_index;
                    spannable.setSpan(
                            new ForegroundColorSpan(Color.parseColor(general_hex)),
                            start_index,
                            end_index,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    );
                }
                start_index = end_index+ 1 ;// +1 for the space that replaced the separator
            }
        }



        return spannable;
    }

    /**
     * Sets typeface and color together, parsing the hex string on every measure and draw pass;
     * applying the same changes in both passes keeps the measured widths equal to what is drawn.
     */
    static class TypefaceSpan extends MetricAffectingSpan {
        private Typeface mTypeface;
        private String color = "";

        public TypefaceSpan(Typeface typeface, String color) {
            mTypeface = typeface;
            this.color = color;
        }

        @Override
        public void updateMeasureState(TextPaint p) {
            p.setTypeface(mTypeface);
            p.setColor(Color.parseColor(color));
            p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            tp.setTypeface(mTypeface);
            tp.setColor(Color.parseColor(color));
            tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
    }
    /**
     * Launches the stored Intent from the stored Context when the spanned text is tapped; the
     * TextView needs a movement method such as LinkMovementMethod for taps to reach onClick.
     */
    static class MyClickableSpan extends ClickableSpan {

        Intent intent;
        int type = 0;
        Context context;
        public MyClickableSpan(Context context,Intent intent) {
            this.intent = intent;
            this.context= context;
        }

        @Override
        public void onClick(View tv) {
            try {



                    // A failure to start the activity, such as no matching activity, is printed
                    // and swallowed so the tap does not crash.
                    context.startActivity(intent);

            }catch (Exception e){
                e.printStackTrace();
            }

        }
        @Override
        public void updateDrawState(TextPaint ds) {// override updateDrawState
            Typeface font_regular = Typeface.createFromAsset(context.getAssets(), "sf_pro_regular.ttf");
            ds.setUnderlineText(true); // set to false to remove underline
            ds.setTypeface(font_regular);
            ds.setColor(context.getResources().getColor(R.color.h2_text_color));

        }
    }

}
