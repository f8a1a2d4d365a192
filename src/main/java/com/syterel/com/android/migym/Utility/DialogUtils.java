package com.syterel.com.android.migym.Utility;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.View.MiGymButton;
import com.syterel.com.migym.memberme.R;

/**
 * Builds and shows the app's alert dialogs, and gives dialogs the app font.
 */
public class DialogUtils {

    private final Context context;

    public DialogUtils(Context context) {
        this.context = context;
    }

    /**
     * Shows an alert with a single OK (neutral) button that closes it.
     *
     * @param message the text of the alert
     * @param title   the title; an empty title shows none
     * @return the dialog, already shown
     */
    public AlertDialog createOkAlert(String message, String title) {
        // create() rather than show(), so the title, message and button are set before the dialog
        // is shown.
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        // A null or empty title leaves no title area at all.
        if (!TextUtils.isEmpty(title)) {
            alertDialog.setTitle(title);
        }
        alertDialog.setMessage(message);
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, context.getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // Called before show(): the dialog is not showing yet, so the font goes on through the
        // show listener. A caller that later sets its own show listener replaces that listener and
        // loses the font.
        setCustomFontToAlertDialog(alertDialog, context);
        alertDialog.show();
        return alertDialog;
    }

    /**
     * Shows a question with a positive (Yes) and a negative (No) button. Both close the dialog
     * unless the caller replaces the button's click listener after this returns.
     *
     * @return the dialog, already shown
     */
    public AlertDialog createAlert(String title, String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        if (!TextUtils.isEmpty(title)) {
            alertDialog.setTitle(title);
        }
        alertDialog.setMessage(message);
        DialogInterface.OnClickListener dismiss = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        // One listener serves both buttons; it does not look at which button was pressed.
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.yes), dismiss);
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.no), dismiss);
        setCustomFontToAlertDialog(alertDialog, context);
        alertDialog.show();
        return alertDialog;
    }

    /**
     * Shows a message with the app's own OK button (a MiGymButton with the id
     * customDialogOkButton) in place of the dialog buttons. The caller finds that button and sets
     * what it does.
     *
     * @return the dialog, already shown
     */
    public AlertDialog createCustomOkButtonDialog(String message, String title) {
        // 16 dp converted for the screen, for example 48 px at a density of 3.0; the title below
        // it gets half, 8 dp.
        int padding = (int) Utilities.convertDpToPixel(16, context);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            // If the font cannot load, getAppFont returns null and the title falls back to the
            // default bold face.
            titleView.setTypeface(getAppFont(context), Typeface.BOLD);
            titleView.setPadding(0, 0, 0, padding / 2);
            layout.addView(titleView);
        }

        TextView messageView = new TextView(context);
        messageView.setText(message);
        messageView.setTypeface(getAppFont(context));
        messageView.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.addView(messageView);

        MiGymButton okButton = new MiGymButton(context);
        // With this fixed id, callers find the button through
        // findViewById(R.id.customDialogOkButton) on the shown dialog.
        okButton.setId(R.id.customDialogOkButton);
        okButton.setText(context.getString(android.R.string.ok));
        okButton.setBackgroundAndTextColor(Utilities.brandColor(), Utilities.getTitleTextColor());
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = padding;
        layout.addView(okButton, buttonParams);

        // No dialog buttons are set; the layout brings its own OK button.
        final AlertDialog alertDialog = new AlertDialog.Builder(context).setView(layout).create();
        // The back key and taps outside do not close this dialog; only the OK button or the caller
        // does.
        alertDialog.setCancelable(false);
        // This default only dismisses. A caller that sets its own click listener replaces it, so
        // that listener must dismiss the dialog itself.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
        return alertDialog;
    }

    /**
     * Gives the alert's title, message and buttons the app font. The views exist only once the
     * dialog is shown, so a dialog that is not showing yet gets the font when it is shown.
     */
    public static void setCustomFontToAlertDialog(final AlertDialog alertDialog, final Context context) {
        if (alertDialog == null || context == null) {
            return;
        }
        // Dialog keeps a single show listener, so the else branch replaces any listener set
        // earlier, and a listener set later replaces this one.
        if (alertDialog.isShowing()) {
            applyFontToAlertDialog(alertDialog, context);
        } else {
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    applyFontToAlertDialog(alertDialog, context);
                }
            });
        }
    }

    /**
     * Gives the progress dialog's message the app font, now or when it is shown.
     */
    public static void setCustomFontToProgressDialog(final ProgressDialog progressDialog, final Context context) {
        if (progressDialog == null || context == null) {
            return;
        }
        // If the message view is missing or is not a TextView, applyFontToMessage leaves it as it
        // is.
        if (progressDialog.isShowing()) {
            applyFontToMessage(progressDialog.findViewById(android.R.id.message), context);
        } else {
            progressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    applyFontToMessage(progressDialog.findViewById(android.R.id.message), context);
                }
            });
        }
    }

    private static void applyFontToAlertDialog(AlertDialog alertDialog, Context context) {
        Typeface typeface = getAppFont(context);
        // If the font cannot load, the dialog keeps the platform font everywhere.
        if (typeface == null) {
            return;
        }
        applyFontToMessage(alertDialog.findViewById(android.R.id.message), context);
        // alertTitle has no public constant, so it is looked up by name. getIdentifier returns 0
        // when the platform has no such id, and the title then keeps its font.
        int titleId = context.getResources().getIdentifier("alertTitle", "id", "android");
        if (titleId != 0) {
            View title = alertDialog.findViewById(titleId);
            if (title instanceof TextView) {
                ((TextView) title).setTypeface(typeface, Typeface.BOLD);
            }
        }
        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE,
                DialogInterface.BUTTON_NEUTRAL};
        for (int which : buttons) {
            Button button = alertDialog.getButton(which);
            // getButton gives null for a button that was never set, such as the positive and
            // negative buttons of createOkAlert.
            if (button != null) {
                button.setTypeface(typeface);
            }
        }
    }

    private static void applyFontToMessage(View message, Context context) {
        Typeface typeface = getAppFont(context);
        if (typeface != null && message instanceof TextView) {
            ((TextView) message).setTypeface(typeface);
        }
    }

    /**
     * The app font (res/font/migym_font), or null when it cannot be loaded.
     */
    private static Typeface getAppFont(Context context) {
        try {
            // getFont throws Resources.NotFoundException, a RuntimeException, when the font cannot
            // be loaded; returning null lets every caller fall back to the default font.
            return ResourcesCompat.getFont(context, R.font.migym_font);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
