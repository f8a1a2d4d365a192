/*
 * Callback that hands a finished bitmap to the tile showing it.
 */
package com.syterel.com.android.migym.View.tiles;

import android.graphics.Bitmap;

public interface OnImageLoadedListener {
    void onImageLoadedFinished(Bitmap bitmap);
}
