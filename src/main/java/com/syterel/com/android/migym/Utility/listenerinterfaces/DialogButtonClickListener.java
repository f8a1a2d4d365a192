/*
 * Callback pair for the yes and no buttons of an AlertDialog, each receiving the dialog whose
 * button was pressed.
 */
package com.syterel.com.android.migym.Utility.listenerinterfaces;

import android.app.AlertDialog;

public interface DialogButtonClickListener {
        public void yesButtonClicked(AlertDialog alertDialog);

        public void noButtonClicked(AlertDialog alertDialog);
    }
