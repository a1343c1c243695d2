/*
 * Collects a username, password, repeated password and email, checks them locally, and sends them
 * as a registration request when the create-account text is tapped. A tap reads and trims the four
 * fields into instance fields. Validation shows the first failing rule as an error dialog, and
 * only a fully valid form goes on to a network check and the request. The activity receives the
 * request's callbacks itself: a failure hides the loading dialog and shows a mapped error, while
 * success may open the main screen, then broadcasts a user update, returns RESULT_OK to the caller
 * and closes.
 */
package com.galritec.confesster.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galritec.confesster.R;
import com.galritec.confesster.http.RegistrationRequest;
import com.galritec.confesster.manager.DialogManager;
import com.galritec.confesster.manager.ErrorManager;
import com.galritec.confesster.utils.NetworkUtils;

public class RegistrationActivity extends ActionBarActivity implements View.OnClickListener, RegistrationRequest.Listener {

    /**
     * Request code passed to startActivityForResult; the caller's onActivityResult receives it
     * together with the RESULT_OK set in onResponse.
     */
    private static final int REGISTRATION_ACTIVITY_REQUEST_CODE = 2;
    private static final String SPACE = " ";
    private static final String RULES_ACCEPTED = "Y";
    private static final String GENDER_NOT_SPECIFIED = "4";
    /**
     * Lengths are compared with <=, so a password needs at least 6 characters and a username at
     * least 3.
     */
    private static final int PASSWORD_MIN_LENGTH = 5;
    private static final int USERNAME_MIN_LENGTH = 2;
    private static final String EXTRAS_START_MAIN = "EXTRAS_START_MAIN";

    private EditText edtUsername;
    private EditText edtPassword;
    private EditText edtEmail;
    private EditText edtPasswordAgain;

    private String username;
    private String pass;
    private String passAgain;
    private String email;

    /**
     * The startMain flag is stored as an extra and read back in onResponse to decide whether
     * MainActivity is opened after a successful registration.
     */
    public static void startThisActivityForResult(Activity activity, boolean startMain) {
        Intent intent = new Intent(activity, RegistrationActivity.class);
        intent.putExtra(EXTRAS_START_MAIN, startMain);
        activity.startActivityForResult(intent, REGISTRATION_ACTIVITY_REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_registration);

        initViews();
        initToolBar();
    }

    private void initToolBar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar's up arrow just closes the screen; the call still falls through to the
        // superclass, and its return value is passed back.
        if(menuItem.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    private void initViews() {
        edtUsername = (EditText) findViewById(R.id.edtUsername);
        edtPassword = (EditText) findViewById(R.id.edtPassword);
        edtPasswordAgain = (EditText) findViewById(R.id.edtPasswordAgain);
        edtEmail = (EditText) findViewById(R.id.edtEmail);

        final TextView txtCreateAccount = (TextView) findViewById(R.id.txtCreateAccount);
        txtCreateAccount.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtCreateAccount:
                // The fields must be read before validation, because checkRegistrationValidation
                // and doRequest use the stored values, not the EditTexts.
                initRegisterData();
                handleRegistration();
                break;
        }
    }

    private void initRegisterData() {
        // Values are trimmed, so leading or trailing spaces never fail the space checks; only
        // spaces inside a value do.
        username =  edtUsername.getText().toString().trim();
        pass =  edtPassword.getText().toString().trim();
        passAgain =  edtPasswordAgain.getText().toString().trim();
        email =  edtEmail.getText().toString().trim();
    }

    private void handleRegistration() {
        final boolean registrationValid = checkRegistrationValidation();
        if(registrationValid) {
            createAccount();
        }
    }

    private void createAccount(){
        // With no network, no request is made and no loading dialog is shown; the user only sees
        // an error. With a network, the loading dialog stays up until onFailure or onResponse
        // hides it.
        if (NetworkUtils.isOn(this)) {
            DialogManager.showLoadingDialog(this);
            doRequest(username, pass, passAgain, email);
        } else {
            DialogManager.showError(this, getResources().getString(R.string.no_network));
        }
    }
    private void doRequest(String username, String pass, String passAgain, String email) {
        final RegistrationRequest request = new RegistrationRequest(this);
        final RegistrationRequest.Params params= new RegistrationRequest.Params();
        params.setUsername(username);
        params.setPassword(pass);
        params.setPasswordAgain(passAgain);
        params.setEmail(email);
        // Rules acceptance and gender are sent as fixed constants; the form has no inputs for
        // them.
        params.setRules(RULES_ACCEPTED);
        params.setGender(GENDER_NOT_SPECIFIED);
        request.run(params, this);
    }

    @Override
    public boolean onOptionsItemSelected(int featureId, MenuItem item) {
        return false;
    }

    @Override
    public void onFailure(final String message) {
        // The dialog work is posted with runOnUiThread, so it runs on the UI thread whichever
        // thread delivers the failure; ErrorManager turns the raw message into display text.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogManager.hideLoadingDialog(RegistrationActivity.this);
                DialogManager.showError(RegistrationActivity.this,
                        ErrorManager.getRegistrationErrorMessage(message));
            }
        });
    }

    @Override
    public void onResponse() {
        DialogManager.hideLoadingDialog(this);
        // Defaults to false when the extra is absent, so MainActivity is opened only for callers
        // that passed startMain as true.
        final boolean startMain = getIntent().getBooleanExtra(EXTRAS_START_MAIN, false);
        if(startMain) {
            MainActivity.startThisActivity(this);
        }
        sendActionBroadcast();
        // RESULT_OK is set before finish so that the caller's onActivityResult receives it.
        setResult(RESULT_OK);
        finish();
    }

    private boolean checkRegistrationValidation() {
        // Checks run in order and stop at the first failure, so each tap shows at most one error
        // dialog. For example, the username "ab" (length 2, not above 2) is rejected before the
        // passwords are looked at. The email is not checked here.
        boolean allRight = false;

        if(username.contains(SPACE) || username.length()<=USERNAME_MIN_LENGTH) {
            DialogManager.showError(this, getString(R.string.invalid_username));

        } else if(pass.contains(SPACE) || pass.length()<=PASSWORD_MIN_LENGTH) {
            DialogManager.showError(this, getString(R.string.invalid_password));

        } else if(passAgain.contains(SPACE) || passAgain.length()<=PASSWORD_MIN_LENGTH) {
            DialogManager.showError(this, getString(R.string.invalid_password));

        } else if(!pass.equals(passAgain)) {
            // Reached only when both passwords pass the length and space rules, so a mismatch is
            // reported only after those rules pass.
            DialogManager.showError(this, getString(R.string.password_not_the_same));

        }else{
            allRight = true;
        }

        return allRight;
    }

    private void sendActionBroadcast() {
        // The intent carries only an action and no extras; receivers registered for
        // MainActivity.BROADCAST_USER_UPDATE are notified.
        final Intent intent = new Intent();
        intent.setAction(MainActivity.BROADCAST_USER_UPDATE);
        sendBroadcast(intent);
    }
}
