package com.syterel.com.android.migym.Utility.ImageUtil;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Turns a bitmap into text so that it can be kept in the preferences (the member card photo).
 */
public class ImageUtil {

    private ImageUtil() {
    }

    /** The bitmap as a JPEG in Base64 (Base64.DEFAULT, as Preferences decodes it). */
    public static String encodeTobase64(Bitmap image) {
        if (image == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }
}
