/*
 * Loads each typeface from the app's assets the first time its index is asked for, keeps it in a
 * static array, and returns that same Typeface on every later call.
 */
package com.belmevik.app.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's typefaces, read from its assets once and kept.
 */
public class CustomFontsLoader {
    private static final String[] FONT_PATHS = {
            "fonts/DejaVuSans.ttf",
            "fonts/DejaVuSans-Bold.ttf",
            "fonts/DejaVuSerif.ttf",
            "fonts/DejaVuSansCondensed-Bold.ttf"
    };
    private static final Typeface[] typefaces = new Typeface[FONT_PATHS.length];

    /**
     * Synchronized so two threads asking for one index at once read the asset only once; the index
     * must be 0 to 3, matching FONT_PATHS, or the array access throws.
     */
    public static synchronized Typeface getTypeface(Context context, int index) {
        if (typefaces[index] == null) {
            typefaces[index] = Typeface.createFromAsset(context.getAssets(), FONT_PATHS[index]);
        }
        return typefaces[index];
    }
}
