package com.galvavex.commons;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Builds the progress dialog every screen shows while a request runs: a spinner on a transparent
 * window, not cancelable and not shown on creation.
 */
public class ProgressBarStyle {

    private static ProgressBarStyle instance;

    public static ProgressBarStyle getInstance() {
        if (instance == null) {
            instance = new ProgressBarStyle();
        }
        return instance;
    }

    public Dialog createProgressDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCancelable(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }
}
