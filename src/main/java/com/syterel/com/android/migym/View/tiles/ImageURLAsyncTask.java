package com.syterel.com.android.migym.View.tiles;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads one image off the UI thread and hands the bitmap to the listener on the UI thread; the
 * listener gets null when the address is bad, the download fails or the data is no image.
 */
public class ImageURLAsyncTask extends AsyncTask<Void, Void, Bitmap> {

    private final String imageURL;
    private final OnImageLoadedListener listener;

    public ImageURLAsyncTask(String imageURL, OnImageLoadedListener listener) {
        this.imageURL = imageURL;
        this.listener = listener;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        // A blank address gives null without touching the network.
        if (imageURL == null || imageURL.trim().length() == 0) {
            return null;
        }
        InputStream inputStream = null;
        try {
            URLConnection connection = new URL(imageURL.trim()).openConnection();
            // Up to 30 seconds each to connect and to read.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            inputStream = connection.getInputStream();
            // decodeStream returns null when the data is not an image.
            return BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            Log.d("ImageURLAsyncTask", "" + e);
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    // A failed close is ignored; any bitmap has already been decoded.
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // The listener may be null; the result is then dropped.
        if (listener != null) {
            listener.onImageLoadedFinished(bitmap);
        }
    }
}
