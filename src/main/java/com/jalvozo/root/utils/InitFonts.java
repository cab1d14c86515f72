/*
 * Applies one font to a view through FontsManager: style 1 selects the bold asset and any other
 * value the regular one, and any exception is ignored.
 */
package com.jalvozo.root.utils;

import android.content.Context;
import android.view.View;

import com.sloop.fonts.FontsManager;

public class InitFonts {
    public static void initFonts(Context context, View v, int style) {
        try {
            if (style == 1) {

                FontsManager.initFormAssets(context, "sf_pro_bold.ttf");
                FontsManager.changeFonts(v);

            } else {
                FontsManager.initFormAssets(context, "sf_pro_regular.ttf");
                FontsManager.changeFonts(v);
            }


        } catch (Exception e) {
        }


    }
}
