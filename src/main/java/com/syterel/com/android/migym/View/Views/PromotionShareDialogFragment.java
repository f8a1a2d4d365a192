/*
 * Shows a centred dialog that previews a promotion's image, takes a message and hands both to the
 * hosting PromotionsActivity to share. newInstance packs the promotion and the window size into
 * the arguments. onCreate reads them back and works out the dialog size, and onResume applies that
 * size to the window. onCreateView styles the widgets, scales the preview to the dialog width and
 * wires up both buttons. Continue shares through the host and then dismisses; Cancel only
 * dismisses.
 */
package com.syterel.com.android.migym.View.Views;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.Data.datamodels.Promotion;
import com.syterel.com.android.migym.View.MiGymButton;
import com.syterel.com.android.migym.View.MiGymEditText;
import com.syterel.com.migym.memberme.R;

public class PromotionShareDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Argument keys that newInstance writes and onCreate reads; both sides must use the same key.
     */
    private static final String EXTRA_PROMOTION = "extraPromotion";
    private static final String EXTRA_WINDOW_WIDTH = "extraWindowWidth";
    private static final String EXTRA_WINDOW_HEIGHT = "extraWindowHeight";
    private static final float PERCENT_OF_WINDOW_WIDTH = 0.90F;
    private static final float PERCENT_OF_WINDOW_HEIGHT = 0.70F;

    private int screenWidth;
    private int screenHeight;
    private int modalWidth;
    private int modalHeight;
    private Promotion promo;
    private MiGymEditText messageField;
    private Bitmap bitmap = null;
    /**
     * The values travel in the arguments Bundle, so they come back if the system recreates the
     * fragment. putSerializable requires Promotion to be Serializable.
     */
    public static PromotionShareDialogFragment newInstance(Promotion promo, int windowWidth, int windowHeight) {
        PromotionShareDialogFragment f = new PromotionShareDialogFragment();

        Bundle b = new Bundle();
        b.putSerializable(EXTRA_PROMOTION, promo);
        b.putInt(EXTRA_WINDOW_HEIGHT, windowHeight);
        b.putInt(EXTRA_WINDOW_WIDTH, windowWidth);

        f.setArguments(b);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        Bundle args = getArguments();
        promo = (Promotion)args.getSerializable(EXTRA_PROMOTION);
        screenWidth = args.getInt(EXTRA_WINDOW_WIDTH);
        screenHeight = args.getInt(EXTRA_WINDOW_HEIGHT);

        // The dialog takes 90% of the width and 70% of the height passed in; for a 1080x1920
        // window that is 972x1344, truncated to whole pixels.
        modalWidth = (int)(screenWidth * PERCENT_OF_WINDOW_WIDTH);
        modalHeight = (int)(screenHeight * PERCENT_OF_WINDOW_HEIGHT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_promotion_share, container, false);

        setupDataForDialog(v);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The size is applied here because the dialog and its window only exist once the dialog
        // has been created, which happens after onCreate.
        Window window = getDialog().getWindow();
        window.setLayout(modalWidth, modalHeight);
        window.setGravity(Gravity.CENTER);
    }

    private void setupDataForDialog(View rootView) {

        // With no promotion nothing is set up, not even the button listeners.
        if (promo != null) {
            // The dedicated share image takes priority over the promotion's display image.
            if (promo.getPromoShareImage() != null) {
                bitmap = promo.getPromoShareImage();
            }else {
                bitmap = promo.getPromotionsDrawable();
            }
        /*
         * Set up variables that require assignment here
         */
            TextView title = (TextView)rootView.findViewById(R.id.dialog_promotion_share_title);
            messageField = (MiGymEditText)rootView.findViewById(R.id.dialog_promotion_share_field);
            messageField.setTypeface(ResourcesCompat.getFont(getActivity(), R.font.migym_font));
            ImageView image = (ImageView)rootView.findViewById(R.id.dialog_promotion_share_image);
            MiGymButton cancelButton = (MiGymButton)rootView.findViewById(R.id.dialog_promotion_share_cancel_button);
            MiGymButton continueButton = (MiGymButton)rootView.findViewById(R.id.dialog_promotion_share_continue_button);

        /*
         * Assign or style widgets here
         */
            if (bitmap != null) {
                GymConfig config = GymConfig.getInstance();
                rootView.setBackgroundColor(Utilities.getSecondaryColor());
                title.setTextColor(config.getTheme_text_color());

                if (isSocilaShareUrlExist(promo)) {
                    title.setText(getResources().getString(R.string.dialog_promotion_refer_title));
                }else {
                    title.setText(getResources().getString(R.string.dialog_promotion_share_title));
                }


                // The preview fills the dialog width minus a margin on each side and keeps the
                // aspect ratio. For example, a modal width of 972 and padding of 48 give a width
                // of 876; a 1200x800 bitmap then scales by 0.73 to 876x584.
                int padding = (int)getResources().getDimension(R.dimen.dialog_side_margin);
                int scaledWidth = modalWidth - (2 * padding);
                float scaleRatio = (float)scaledWidth/(float)bitmap.getWidth();
                int scaledHeight = (int)(bitmap.getHeight() * scaleRatio);

                // A scaled height of zero, or any other failure, is only printed, and the image
                // view stays empty.
                try {
                    image.setImageBitmap(Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, false));
                }catch (Exception e) {
                    e.printStackTrace();
                }

                cancelButton.setBackgroundAndTextColor(Utilities.getTertiaryColor(), config.getTheme_text_color());

                continueButton.setBackgroundAndTextColorIsWhite(config.getBrandColor(), config.isBrandTextColorWhite());
            }
            cancelButton.setOnClickListener(this);
            continueButton.setOnClickListener(this);
        }
    }

    /**
     * Treats a null URL, an empty one and the literal text "null" in any case as no URL.
     */
    private boolean isSocilaShareUrlExist(Promotion promotion) {
        String socilaShareUrl="";

        if(promotion!=null) {

            socilaShareUrl=promotion.getSocialShareUrl();
        }

        return !(TextUtils.isEmpty(socilaShareUrl) || "null".equalsIgnoreCase(socilaShareUrl));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId() ) {
            case R.id.dialog_promotion_share_cancel_button :
                // Cancel button click handling
                dismiss();
                break;
            // Sharing runs before dismiss, while getActivity still returns the host.
            case R.id.dialog_promotion_share_continue_button :
                // Continue button click handling
                sharePromotion();
                dismiss();
                break;
            default :
                break;
        }
    }

    /**
     * Only a PromotionsActivity host can share; under any other host a Continue tap just closes
     * the dialog. The image is picked again with the same preference as the preview, and the
     * message is whatever was typed into the field.
     */
    private void sharePromotion() {

        if (getActivity() instanceof PromotionsActivity){
            Bitmap bitmap;
            if (promo.getPromoShareImage() != null){
                bitmap = promo.getPromoShareImage();
            }
            else{
                bitmap = promo.getPromotionsDrawable();
            }
            String promoImageUrl=promo.getSocialShareUrl();
            // A missing social share URL falls back to the promotion URL.
            if(!isSocilaShareUrlExist(promo)){
                promoImageUrl=promo.getPromotionUrl();
            }
            ((PromotionsActivity)getActivity()).sharePromotion(bitmap, messageField.getText().toString(),promoImageUrl);
        }
    }


}
