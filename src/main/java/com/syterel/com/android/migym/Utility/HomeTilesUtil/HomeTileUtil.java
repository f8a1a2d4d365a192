package com.syterel.com.android.migym.Utility.HomeTilesUtil;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts the sizes and font weights of the home tile configuration (the home_screen API) into
 * values for the views. Sizes come as numbers, optionally with a unit such as "4px" or "12.5",
 * and are taken as density-independent pixels (text sizes as scaled pixels).
 */
public class HomeTileUtil {

    private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?|-?\\.\\d+");

    private HomeTileUtil() {
    }

    /** The size in screen pixels, or 0 when the value holds no number. */
    public static int getConvertedPixels(String value, Context context) {
        float dp = parseNumber(value);
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /** The text size in screen pixels, or 0 when the value holds no number. */
    public static float getConvertedTextSize(String value, Context context) {
        float sp = parseNumber(value);
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * The typeface for a font weight given as a name ("bold", "light", "italic", ...) or a CSS
     * number (700 and up is bold, below 400 is light); null for an unknown or empty weight.
     */
    public static Typeface getFontTypeFace(String fontWeight, Context context) {
        if (fontWeight == null || fontWeight.trim().isEmpty()) {
            return null;
        }
        String weight = fontWeight.trim().toLowerCase();
        boolean italic = weight.contains("italic");
        int style = italic ? Typeface.ITALIC : Typeface.NORMAL;
        if (weight.contains("bold") || weight.contains("heavy") || weight.contains("black")) {
            return Typeface.create(Typeface.SANS_SERIF, italic ? Typeface.BOLD_ITALIC : Typeface.BOLD);
        }
        if (weight.contains("light") || weight.contains("thin")) {
            return Typeface.create("sans-serif-light", style);
        }
        if (weight.contains("medium")) {
            return Typeface.create("sans-serif-medium", style);
        }
        if (weight.contains("normal") || weight.contains("regular") || italic) {
            return Typeface.create(Typeface.SANS_SERIF, style);
        }
        Matcher matcher = NUMBER.matcher(weight);
        if (matcher.find()) {
            float numeric = Float.parseFloat(matcher.group());
            if (numeric >= 600) {
                return Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
            }
            if (numeric >= 500) {
                return Typeface.create("sans-serif-medium", Typeface.NORMAL);
            }
            if (numeric < 400) {
                return Typeface.create("sans-serif-light", Typeface.NORMAL);
            }
            return Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
        }
        return null;
    }

    private static float parseNumber(String value) {
        if (value == null) {
            return 0;
        }
        Matcher matcher = NUMBER.matcher(value);
        if (!matcher.find()) {
            return 0;
        }
        try {
            return Float.parseFloat(matcher.group());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
