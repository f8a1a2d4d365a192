package com.syterel.com.android.migym.View.Views;

import android.support.v4.app.DialogFragment;

/**
 * Base of the app's dialogs (account login and creation in the purchase flow). The dialog shows
 * its progress through the screen that opened it, which implements DialogListener and is set with
 * setDialogListener before the dialog is used.
 */
public class MiGymDialogFragment extends DialogFragment {

    /** The screen behind the dialog, which shows the progress indicator for it. */
    public interface DialogListener {
        void showProgress();

        void showProgressForMessage(String message);

        void hideProgress();
    }

    /**
     * Null until setDialogListener is called; until then the progress calls below do nothing.
     */
    private DialogListener dialogListener;

    public void setDialogListener(DialogListener listener) {
        dialogListener = listener;
    }

    /**
     * Shows progress on the screen behind the dialog, if a listener is set.
     */
    protected void showProgress() {
        if (dialogListener != null) {
            dialogListener.showProgress();
        }
    }

    protected void hideProgress() {
        if (dialogListener != null) {
            dialogListener.hideProgress();
        }
    }
}
