/*
 * One pager page that shows a single barcode bitmap above its id text. The two-argument
 * constructor takes the bitmap and id from MultipleBarcodeActivity and also records the id and
 * bitmap size as arguments. When the fragment is rebuilt through the empty constructor, onCreate
 * uses those arguments to encode the barcode again. onCreateView then puts the bitmap and id into
 * the inflated layout.
 */
package com.syterel.com.android.migym.View.Views;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.migym.memberme.R;
import com.crashlytics.android.Crashlytics;
import com.google.zxing.WriterException;

public class MultipleBarcodeFragment extends Fragment {

    private Bitmap barcodeImage;
    private String barcodeId;
    private static final String ARG_BARCODE_ID = "barcode_id";
    private static final String ARG_BARCODE_WIDTH = "barcode_width";
    private static final String ARG_BARCODE_HEIGHT = "barcode_height";

    /**
     * Used when the system re-creates the fragment; the fields are then filled in onCreate from
     * the arguments.
     */
    public MultipleBarcodeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained, so the bitmap and id set by the two-argument constructor survive rotation. A
        // page that the system re-creates through the empty constructor (after the process was
        // killed) draws its barcode again from the id and size kept in its arguments.
        setRetainInstance(true);
        if (barcodeImage == null && getArguments() != null) {
            barcodeId = getArguments().getString(ARG_BARCODE_ID);
            try {
                // The format is read from GymConfig at this point, so it reflects the current
                // setting rather than anything stored in the arguments.
                barcodeImage = Utilities.encodeAsBitmap(barcodeId,
                        Utilities.getBarcodeFormat(GymConfig.getInstance().getBarcode_type().toString()),
                        getArguments().getInt(ARG_BARCODE_WIDTH), getArguments().getInt(ARG_BARCODE_HEIGHT));
            } catch (WriterException e) {
                Crashlytics.log(Log.ERROR, "WriterException MultipleBarcodeFragment onCreate", e.getMessage());
            }
        }
    }

    /**
     * bitmap must be non-null, because its width and height are read for the arguments; the
     * activity passes only bitmaps that encoded successfully.
     */
    public MultipleBarcodeFragment(Bitmap bitmap, String id) {
        barcodeImage = bitmap;
        barcodeId = id;
        Bundle arguments = new Bundle();
        arguments.putString(ARG_BARCODE_ID, id);
        arguments.putInt(ARG_BARCODE_WIDTH, bitmap.getWidth());
        arguments.putInt(ARG_BARCODE_HEIGHT, bitmap.getHeight());
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Without a parent container there is nothing to attach to, so no view is built.
        if (container == null) {
            return null;
        }

        View view = inflater.inflate(
                R.layout.activity_multiple_barcode_fragment, container, false);
        ImageView barcodeImageView = (ImageView) view
                .findViewById(R.id.image_barcode_view);
        TextView barcodeIdText = (TextView) view
                .findViewById(R.id.barcode_text);
        barcodeImageView.setImageBitmap(barcodeImage);
        barcodeIdText.setText(barcodeId);
        return view;
    }
}
