/*
 * Shows one error message in an untitled dialog with a transparent window background and a single
 * button that closes it. The message goes into the fragment arguments in newInstance and is read
 * back in initViews while onCreateDialog builds the dialog.
 */
package com.galritec.confesster.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.galritec.confesster.R;

import org.jetbrains.annotations.NotNull;

/**
 * The ErrorDialog shows a dialog with an error message.
 */
public class ErrorDialog extends DialogFragment {

    public static final String ERROR = "error";

    private static final String EXTRAS_MESSAGE = "EXTRAS_MESSAGE";

    /**
     * Kept as a field because the Cancel click handler created in initViews must reach the dialog
     * to dismiss it.
     */
    private Dialog dialog;

    public static ErrorDialog newInstance(final String message) {
        final ErrorDialog fragment = new ErrorDialog();

        final Bundle bundle = new Bundle();
        bundle.putString(EXTRAS_MESSAGE, message);

        fragment.setArguments(bundle);
        return fragment;
    }

    @NotNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final View view = getActivity().getLayoutInflater().inflate(R.layout.fr_dialog_error, null);

        // Assigned before initViews, so the field is already set by the time any click can run the
        // dismiss handler.
        dialog = new Dialog(getActivity());

        initViews(view);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // Tapping outside the content also closes the dialog, which has the same effect as Cancel.
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        return dialog;
    }

    private void initViews(final View view) {
        final TextView txtMessage = (TextView) view.findViewById(R.id.txtMessage);
        final String message = getArguments().getString(EXTRAS_MESSAGE);
        txtMessage.setText(message);

        final TextView txtCancel = (TextView) view.findViewById(R.id.txtCancel);
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dialog.dismiss();
            }
        });
    }
}
