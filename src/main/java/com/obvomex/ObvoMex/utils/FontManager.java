/*
 * Loads each font once through getTypeface, which keeps it in a static map keyed by file name.
 * setFont then applies that cached font to each view passed in, skipping null views. Lookup and
 * insertion are synchronized, so concurrent callers never load the same file twice.
 */
package com.obvomex.ObvoMex.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Applies a font file from the app's assets ("font/<file name>") to text views. Each file is read
 * once.
 */
public class FontManager {

    private static final Map<String, Typeface> sTypefaces = new HashMap<>();

    private FontManager() {
    }

    public static synchronized Typeface getTypeface(Context context, String fontFileName) {
        Typeface typeface = sTypefaces.get(fontFileName);
        if (typeface == null) {
            // The application context keeps activities out of the static cache. A missing asset
            // throws here, so nothing is cached under a bad name.
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "font/" + fontFileName);
            sTypefaces.put(fontFileName, typeface);
        }
        return typeface;
    }

    public static void setFont(Context context, String fontFileName, TextView... views) {
        if (context == null || views == null) return;
        Typeface typeface = getTypeface(context, fontFileName);
        for (TextView view : views) {
            if (view != null) {
                view.setTypeface(typeface);
            }
        }
    }
}
