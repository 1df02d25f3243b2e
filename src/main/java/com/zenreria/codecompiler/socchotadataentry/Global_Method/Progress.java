package com.zenreria.codecompiler.socchotadataentry.Global_Method;

import android.app.ProgressDialog;
import android.content.Context;

import com.zenreria.codecompiler.socchotadataentry.R;

/**
 * A progress dialog that the user cannot cancel; the code that shows it dismisses it.
 */
public class Progress {

    private final ProgressDialog dialog;

    public Progress(Context context) {
        dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(R.string.please_wait));
        dialog.setCancelable(false);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
