/*
 * Loads one Typeface from the font/fzktjt.ttf asset into a static field and hands it out;
 * getTypeface returns null until loadTypeface succeeds.
 */
package com.cyvorio.rc.modules.util;

import android.graphics.Typeface;

import com.solsabex.framework.utils.BaseApp;

public class FontManager {

    public static Typeface typeface;

    public static void loadTypeface(){
        try {
            // Loads only once; a failed load leaves it null, so a later call tries again.
            if (typeface == null) {
                typeface = Typeface.createFromAsset(BaseApp.getAppContext().getAssets(),"font/fzktjt.ttf");
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public static Typeface getTypeface(){
        return typeface;
    }
}
