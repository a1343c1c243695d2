/*
 * Asks the user to confirm reporting a comment; on yes, it sends the report and informs the host
 * activity. newInstance stores the comment id and the prompt text in the arguments, and
 * onCreateDialog builds an untitled dialog from the report layout. On yes, the report request
 * starts, a thank-you message appears, and the activity's onPositiveClicked receives the comment
 * id. The dialog closes after either button.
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
import com.galritec.confesster.http.ReportRequest;
import com.galritec.confesster.manager.DialogManager;

import org.jetbrains.annotations.NotNull;

/**
 * The ReportDialog class asks the user to confirm
 * reporting a comment.
 */
public class ReportDialog extends DialogFragment implements View.OnClickListener, ReportRequest.Listener {

    public static final String REPORT = "MESSAGE";

    private static final String EXTRAS_MESSAGE = "EXTRAS_MESSAGE";
    private static final String EXTRAS_COMMENT_ID = "EXTRAS_COMMENT_ID";

    private Dialog dialog;

    public static ReportDialog newInstance(final long commentId, @NotNull final String message) {
        final ReportDialog fragment = new ReportDialog();

        final Bundle bundle = new Bundle();
        bundle.putLong(EXTRAS_COMMENT_ID, commentId);
        bundle.putString(EXTRAS_MESSAGE, message);

        fragment.setArguments(bundle);
        return fragment;
    }

    @NotNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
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
        switch (v.getId()) {
            case R.id.txtYes:
                // Read from the arguments, where newInstance always stores it; Bundle.getLong
                // would return 0 if the key were absent.
                final long commentId = getArguments().getLong(EXTRAS_COMMENT_ID);

                // The report is sent only when the host activity implements
                // ReportDialog.OnClickListener, so the request and the host callback both happen
                // or neither does.
                if (canTriggerActivityListener()) {
                    doReportCommentRequest(commentId);
                    triggerPositiveActivityListener(commentId);
                }
                break;
            case R.id.txtNope:
                break;
        }
        // Runs for both buttons, after any report and callback.
        dialog.dismiss();
    }

    private void doReportCommentRequest(final long commentId) {
        final ReportRequest reportRequest = new ReportRequest(getActivity());
        // Passes this dialog as the ReportRequest.Listener for the request made with this comment
        // id.
        reportRequest.run(commentId, this);
        // Shown as soon as the request is started, whatever the request's outcome.
        DialogManager.showError(getActivity(), getString(R.string.thanks_for_report));
    }

    @Override
    public void onResponse() {

    }

    @Override
    public void onFailure(final String error) {

    }

    private boolean canTriggerActivityListener() {
        return getActivity() instanceof ReportDialog.OnClickListener;
    }

    private void triggerPositiveActivityListener(final long commentId) {
        final ReportDialog.OnClickListener listener = (ReportDialog.OnClickListener) getActivity();
        listener.onPositiveClicked(commentId);
    }

    public interface OnClickListener {

        void onPositiveClicked(final long commentId);

        void onNegativeClicked();
    }
}
