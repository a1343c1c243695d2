/*
 * Asks a yes-or-no question in an untitled, transparent-backed dialog and tells the host activity
 * when the user answers yes. newInstance stores the message in the arguments. onCreateDialog
 * builds the dialog, and initViews fills in the text and connects both buttons to onClick. A yes
 * answer calls onPositiveClicked on the activity only when the activity implements
 * MessageDialog.OnClickListener. Either button then closes the dialog.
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
 * The MessageDialog class shows a message with yes and no options.
 */
public class MessageDialog extends DialogFragment implements View.OnClickListener {

    public static final String MESSAGE = "MESSAGE";

    private static final String EXTRAS_MESSAGE = "EXTRAS_MESSAGE";

    /**
     * Held so that onClick can dismiss the same dialog that onCreateDialog built.
     */
    private Dialog dialog;

    public static MessageDialog newInstance(@NotNull final String message) {
        final MessageDialog fragment = new MessageDialog();

        final Bundle bundle = new Bundle();
        bundle.putString(EXTRAS_MESSAGE, message);

        fragment.setArguments(bundle);
        return fragment;
    }

    @NotNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Reuses the report dialog layout; initViews needs it to contain txtMessage, txtYes and
        // txtNope.
        final View view = getActivity().getLayoutInflater().inflate(R.layout.fr_dialog_report, null);

        dialog = new Dialog(getActivity());

        initViews(view);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        return dialog;
    }

    private void initViews(final View view) {
        final TextView txtMessage = (TextView) view.findViewById(R.id.txtMessage);
        txtMessage.setText(getArguments().getString(EXTRAS_MESSAGE));

        final TextView txtYes = (TextView) view.findViewById(R.id.txtYes);
        txtYes.setOnClickListener(this);

        final TextView txtNope = (TextView) view.findViewById(R.id.txtNope);
        txtNope.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        // Only the two ids connected in initViews arrive here; Nope goes straight to the shared
        // dismiss with no callback.
        switch (v.getId()) {
            case R.id.txtYes:
                if (canTriggerActivityListener()) {
                    triggerPositiveActivityListener();
                }
                break;
            case R.id.txtNope:
                break;
        }
        dialog.dismiss();
    }

    private boolean canTriggerActivityListener() {
        // The cast in triggerPositiveActivityListener depends on this check passing first; a host
        // without the interface would otherwise throw ClassCastException.
        return getActivity() instanceof MessageDialog.OnClickListener;
    }

    private void triggerPositiveActivityListener() {
        final MessageDialog.OnClickListener listener = (MessageDialog.OnClickListener) getActivity();
        listener.onPositiveClicked();
    }

    public interface OnClickListener {

        void onPositiveClicked();

        void onNegativeClicked();
    }
}
