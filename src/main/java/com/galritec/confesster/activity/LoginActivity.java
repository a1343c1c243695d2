/*
 * Runs the sign-in screen: it reads the typed username and password, checks them locally, checks
 * the network, shows a loading dialog and sends a LoginRequest that reports back to this activity.
 * initLoginData must run before handleLogin, because validation and the request read the stored
 * fields, not the EditText views. On failure the loading dialog is hidden and a mapped error is
 * shown. On success it optionally opens MainActivity, broadcasts a user update, returns RESULT_OK
 * and finishes. Sign-up and skip leave the screen without logging in.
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
import com.galritec.confesster.http.LoginRequest;
import com.galritec.confesster.manager.DialogManager;
import com.galritec.confesster.manager.ErrorManager;
import com.galritec.confesster.utils.NetworkUtils;

public class LoginActivity extends ActionBarActivity implements
        View.OnClickListener, LoginRequest.Listener {

    /**
     * Intent extra that says whether a successful login should also open MainActivity; onResponse
     * reads it with a default of false.
     */
    private static final String EXTRAS_START_MAIN = "EXTRAS_START_MAIN";

    private static final int USERNAME_MIN_LENGTH = 2;
    private static final int PASSWORD_MIN_LENGTH = 6;
    private static final int LOGIN_ACTIVITY_REQUEST_CODE = 1;
    private static final String SPACE = " ";

    private EditText edtPassword;
    private EditText edtUsername;

    private String mUsername;
    private String mPassword;

    /**
     * Uses request code 1 so the caller's onActivityResult can match the reply, which is RESULT_OK
     * only after a successful login.
     */
    public static void startThisActivityForResult(Activity sourceActivity, boolean needStartMain) {
        Intent intent = new Intent(sourceActivity, LoginActivity.class);
        intent.putExtra(EXTRAS_START_MAIN, needStartMain);

        sourceActivity.startActivityForResult(intent, LOGIN_ACTIVITY_REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_login);

        initToolBar();
        initViews();
    }

    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);

        // show back arrow on toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // remove title from toolbar
        getSupportActionBar().setTitle(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle back arrow on toolbar
        if(item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initViews() {
        edtUsername = (EditText) findViewById(R.id.edtUsername);
        edtPassword = (EditText) findViewById(R.id.edtPassword);

        TextView txtLogin = (TextView) findViewById(R.id.txtLogin);
        txtLogin.setOnClickListener(this);

        TextView txtSignUp = (TextView) findViewById(R.id.txtSignUp);
        txtSignUp.setOnClickListener(this);

        TextView txtSkip = (TextView) findViewById(R.id.txtSkip);
        txtSkip.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // fire on login clicked
            case R.id.txtLogin:
                // Must come first: checkLoginValidation and doRequest read mUsername and
                // mPassword, not the views.
                initLoginData(); // initialize fields username and password
                handleLogin();   // check the data and perform login
                break;

            // fire on sign up clicked
            case R.id.txtSignUp:
                RegistrationActivity.startThisActivityForResult(this, true);
                // Finishing here takes login off the back stack, so Back from registration does
                // not return to it.
                finish();
                break;

            // fire on skip clicked
            case R.id.txtSkip:
                TutorialActivity.skipTutorial(this);
                finish();
                break;
        }
    }

    private void initLoginData() {
        // Trimming drops outer spaces before the space check, so "  ab " becomes "ab", whose
        // length of 2 then fails the username rule.
        mUsername = edtUsername.getText().toString().trim();
        mPassword = edtPassword.getText().toString().trim();
    }

    /**
     * An invalid field already shows its own dialog inside checkLoginValidation. The loading
     * dialog shown here is dismissed in onFailure or onResponse.
     */
    private void handleLogin() {
        boolean isLoginValid = checkLoginValidation();
        if(isLoginValid) {
            if(NetworkUtils.isOn(this)) {
                DialogManager.showLoadingDialog(this);
                doRequest();

            } else {
                DialogManager.showError(this, getResources().getString(R.string.no_network));
            }
        }
    }

    private void doRequest() {
        LoginRequest request = new LoginRequest(this);
        LoginRequest.Params params = new LoginRequest.Params();
        params.setUsername(mUsername);
        params.setPassword(mPassword);
        // This activity is both the request's context and its listener, so the outcome arrives
        // through onFailure or onResponse.
        request.run(params, this);
    }

    private boolean checkLoginValidation() {
        // Example: "bob" with "secret" passes; "bo" fails because 2 is not greater than 2; "bob"
        // with "12345" fails the password rule.
        boolean result = false;

        // A username needs at least 3 characters and a password at least 6. Any space fails the
        // check, and only the first invalid field is reported.
        if(!mUsername.contains(SPACE) && mUsername.length() > USERNAME_MIN_LENGTH) {
            if(!mPassword.contains(SPACE) && mPassword.length() >= PASSWORD_MIN_LENGTH)
                result = true;
            else
                DialogManager.showError(this, getString(R.string.invalid_password));
        } else {
            DialogManager.showError(this, getString(R.string.invalid_username));
        }

        return result;
    }

    @Override
    public void onFailure(final String error) {
        // The dialog changes are posted to the UI thread, where Android view work has to happen.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogManager.hideLoadingDialog(LoginActivity.this);
                DialogManager.showError(LoginActivity.this,
                        ErrorManager.getLoginErrorMessage(error));
            }
        });
    }

    @Override
    public void onResponse() {

        DialogManager.hideLoadingDialog(this);

        // If the activity was started without the extra, this is false and MainActivity is not
        // opened.
        boolean startMain = getIntent().getBooleanExtra(EXTRAS_START_MAIN, false);
        if(startMain)
            MainActivity.startThisActivity(this);

        // Sent before finishing so that a running MainActivity's receiver can refresh the username
        // shown in its drawer footer.
        sendActionBroadcast();

        setResult(RESULT_OK);
        finish();
    }

    private void sendActionBroadcast() {
        Intent actionIntent = new Intent();
        actionIntent.setAction(MainActivity.BROADCAST_USER_UPDATE);
        sendBroadcast(actionIntent);
    }

}
