/*
 * Shows or hides an offline banner inside a given view, depending on a connectivity check made at
 * the moment of the call.
 */
package com.syterel.com.android.migym.Utility.networkUtils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.Utility.CheckConnectivity;
import com.syterel.com.migym.memberme.R;

public class NetworkUtil {


    /**
     * Passing -1 for mainBgColor or textColor keeps the theme's brand color or text color. Any
     * other value overrides it, so a color that happens to equal -1 cannot be passed as an
     * override.
     */
    public static void showAlertIfOffline(final View view, Context mContext, int mainBgColor, int textColor) {
        CheckConnectivity checkConnectivity = new CheckConnectivity();

        // Checked once per call only; the banner does not update by itself when connectivity
        // changes later.
        if (!checkConnectivity.checkNow(mContext)) {
            GymConfig gymConfig = GymConfig.getInstance();
            int appTextColor = gymConfig.getTheme_text_color();
            int brandColor = gymConfig.getBrandColor();

            if (mainBgColor != -1) {
                brandColor = mainBgColor;
            }

            if (textColor != -1) {
                appTextColor = textColor;
            }

            String alertString = mContext.getResources().getString(R.string.alert_text_offline);
            ((TextView) view.findViewById(R.id.alert_text)).setTextColor(appTextColor);
            ((TextView) view.findViewById(R.id.alert_text)).setText(alertString);
            ((TextView) view.findViewById(R.id.alert_got_it_text)).setTextColor(appTextColor);
            ((ImageView) view.findViewById(R.id.alert_close_imageview)).setColorFilter(appTextColor);
            view.findViewById(R.id.alert_close_layout).setVisibility(View.VISIBLE);
            // The close button hides only alert_main_layout. The outer view keeps the background
            // color set below.
            view.findViewById(R.id.alert_close_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    view.findViewById(R.id.alert_main_layout).setVisibility(View.GONE);
                }
            });

            view.setBackgroundColor(Utilities.getBackgroundColor());
            // The brand color is drawn at half alpha, so the content behind the banner shows
            // through.
            view.findViewById(R.id.alert_main_layout).setBackgroundColor(Utilities.setAlphaToColor(brandColor, 0.5f));
            view.findViewById(R.id.alert_main_layout).setVisibility(View.VISIBLE);

        } else {
            // When online, the banner is hidden, so calling this again after reconnecting clears a
            // banner shown earlier.
            view.findViewById(R.id.alert_main_layout).setVisibility(View.GONE);
        }

    }

}
