/*
 * Shows an indeterminate spinner in an untitled dialog whose window background is transparent, so
 * only the spinner is visible.
 */
package com.galritec.confesster.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;

import org.jetbrains.annotations.NotNull;

/**
 * The ProgressDialog shows a spinner while a request runs.
 */
public class ProgressDialog extends DialogFragment {

    public static ProgressDialog newInstance() {
        return new ProgressDialog();
    }

    @NotNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(getActivity()));
        // Back presses and outside taps cannot dismiss it, so whoever shows it must dismiss it
        // when the request ends.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        return dialog;
    }
}
