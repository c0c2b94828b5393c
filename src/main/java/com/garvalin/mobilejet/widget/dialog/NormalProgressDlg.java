/*
 * Indeterminate spinner progress dialog that the user can cancel; setContent only forwards its
 * text to setMessage.
 */
package com.garvalin.mobilejet.widget.dialog;

import android.app.ProgressDialog;
import android.content.Context;

public class NormalProgressDlg extends ProgressDialog {

    public NormalProgressDlg(Context context) {
        super(context);
        setIcon(android.R.drawable.ic_dialog_alert);
        // Lets the back key close the dialog.
        setCancelable(true);
        setIndeterminate(true);
        setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    public void setContent(String tip) {
        setMessage(tip);
    }
}
