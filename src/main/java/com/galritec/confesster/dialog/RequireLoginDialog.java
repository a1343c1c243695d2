/*
 * Tells the user that an action needs an account and offers ways to register or log in.
 * newInstance puts the message in the arguments. onCreateDialog inflates the layout into an
 * untitled, transparent-backed dialog. initViews shows the message and sends the sign-up, sign-in
 * and cancel buttons to onClick. Every button closes the dialog; sign-up and sign-in first start
 * RegistrationActivity or LoginActivity for a result from the host activity.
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
import com.galritec.confesster.activity.LoginActivity;
import com.galritec.confesster.activity.RegistrationActivity;

import org.jetbrains.annotations.NotNull;

/**
 * The RequireLoginDialog class shows a dialog
 * offering the user to sign in or sign up.
 */
public class RequireLoginDialog extends DialogFragment implements View.OnClickListener {

    public static final String REQUIRE_LOGIN = "REQUIRE_LOGIN";

    private static final String EXTRAS_MESSAGE = "EXTRAS_MESSAGE";

    /**
     * Kept so that onClick can dismiss the dialog created in onCreateDialog.
     */
    private Dialog dialog;

    public static RequireLoginDialog newInstance(final String message) {
        final RequireLoginDialog fragment = new RequireLoginDialog();

        final Bundle bundle = new Bundle();
        bundle.putString(EXTRAS_MESSAGE, message);

        fragment.setArguments(bundle);
        return fragment;
    }

    @NotNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final View view = getActivity().getLayoutInflater().inflate(R.layout.fr_dialog_require_login, null);

        // Assigned before initViews connects the buttons, so onClick never finds it unset.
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
        final String message = getArguments().getString(EXTRAS_MESSAGE);
        txtMessage.setText(message);

        final TextView txtSignUp = (TextView) view.findViewById(R.id.txtSignUp);
        txtSignUp.setOnClickListener(this);

        final TextView txtSignIn = (TextView) view.findViewById(R.id.txtSignIn);
        txtSignIn.setOnClickListener(this);

        final TextView txtCancel = (TextView) view.findViewById(R.id.txtCancel);
        txtCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtSignUp:
                // Passes the host activity as the starting context; the false flag is passed on
                // unchanged to RegistrationActivity.
                RegistrationActivity.startThisActivityForResult(getActivity(), false);
                break;
            case R.id.txtSignIn:
                LoginActivity.startThisActivityForResult(getActivity(), false);
                break;
            case R.id.txtCancel:
                break;
        }
        // Reached after every button, including Cancel, which does nothing else; sign-up and
        // sign-in start their activity and close the dialog on the same click.
        dialog.dismiss();
    }
}
