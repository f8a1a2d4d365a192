package com.syterel.com.android.migym.View.Views;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syterel.com.migym.memberme.R;

/**
 * One pager page that shows a single barcode image over its id text.
 */
public class MultipleBarcodeFragment extends Fragment {

    private Bitmap barcodeImage;
    private String barcodeId;

    public MultipleBarcodeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained, so the bitmap and id set by the two-argument constructor survive rotation. A
        // re-created instance from the empty constructor would show nothing.
        setRetainInstance(true);
    }

    public MultipleBarcodeFragment(Bitmap bitmap, String id) {
        barcodeImage = bitmap;
        barcodeId = id;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // With no container the view would not be attached anywhere, so nothing is inflated.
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
