package com.galritec.confesster.http;

import android.content.Context;
import android.text.TextUtils;
import android.view.MenuItem;

import com.galritec.confesster.R;
import com.galritec.confesster.preferences.ConfessterPreferences;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Class for executing registration request
 * A "username", a "password", a repeated password, the rules and a gender are always sent.
 * An email is sent only if it was set.
 * Action is done asynchronously.
 * <p/>
 * In case of success you will get {@link Listener#onResponse()} callback.
 * Otherwise you will get {@link Listener#onFailure(String)} callback.
 * <p/>
 */
public class RegistrationRequest extends ConfessterRequest {

    /**
     * Separates the access token from the user id in a successful response body.
     */
    private static final String TOKEN_DIVIDER = "^^^";

    public RegistrationRequest(@NotNull Context context) {
        super(context);
    }

    /**
     * Executes request to register with specified registration params
     *
     * @param params   - registration params. Must not be null. See {@link Params} for details
     * @param listener - {@link Listener}, that will get callbacks. Must not be null
     */
    public void run(@NotNull final Params params, @NotNull final Listener listener) {
        String url = getBaseUrl() + "ex/user_reg";

        RequestBody formBody;
        // The mail field is left out entirely, not sent empty, when no email was set.
        if (params.mEmail == null) {
            formBody = new FormEncodingBuilder()
                    .add("username", params.mUsername)
                    .add("pass", params.mPassword)
                    .add("pass_again", params.mPasswordAgain)
                    .add("rules", params.mRules)
                    .add("gender", params.mGender).build();
        } else {
            formBody = new FormEncodingBuilder()
                    .add("username", params.mUsername)
                    .add("pass", params.mPassword)
                    .add("pass_again", params.mPasswordAgain)
                    .add("mail", params.mEmail)
                    .add("rules", params.mRules)
                    .add("gender", params.mGender).build();
        }

        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        // Callbacks run on the HTTP client's worker thread, not the main thread.
        RequestManager.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Network failures get a localized message; server rejections below pass the raw
                // body instead.
                listener.onFailure(getContext().getString(R.string.registration_failed));
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // An unsuccessful HTTP status fails with the same message as a network failure.
                if (response.isSuccessful()) {
                    String responseString = null;
                    try {
                        responseString = response.body().string();
                    } catch (IOException ignore) {
                    }

                    // Error replies are checked first, so a body such as "error_user_taken" is
                    // never parsed as a token or stored.
                    if (responseString == null || responseString.trim().startsWith("error")) {
                        listener.onFailure(responseString);
                    } else if (isRegistrationSuccess(params, responseString)) {
                        listener.onResponse();
                    } else {
                        listener.onFailure(responseString);
                    }
                } else {
                    response.body().close();
                    listener.onFailure(getContext().getString(R.string.registration_failed));
                }
            }
        });
    }

    /**
     * Saves user name, token and user id to preferences only when both parts parse; otherwise
     * nothing is written.
     */
    private boolean isRegistrationSuccess(Params params, String responseString) {
        String token = extractAccessToken(responseString);
        String userId = extractUserId(responseString);

        if (token == null || userId == null) {
            return false;
        } else {
            ConfessterPreferences preferences = new ConfessterPreferences(getContext());
            preferences.setUserName(params.mUsername);
            preferences.setAccessToken(token);
            preferences.setUserId(userId);

            return true;
        }
    }

    /**
     * Returns the text before the first divider, which must be non-empty: a divider at index 0
     * yields null. For "abc^^^17" the index is 3 and the token is "abc".
     */
    private String extractAccessToken(String responseString) {
        if (!TextUtils.isEmpty(responseString)) {
            int accessTokenIndex = responseString.indexOf(TOKEN_DIVIDER);
            if (accessTokenIndex > 0 && accessTokenIndex < responseString.length()) {
                return responseString.substring(0, accessTokenIndex);
            } else {
                return null;
            }
        } else {
            return null;
        }

    }

    /**
     * Returns everything after the first divider, which must be non-empty. For "abc^^^17",
     * userIdIndex = 3 + 3 = 6 and the id is "17"; "abc^^^" yields null.
     */
    private String extractUserId(String responseString) {
        if (!TextUtils.isEmpty(responseString)) {
            int accessTokenIndex = responseString.indexOf(TOKEN_DIVIDER);
            int userIdIndex = accessTokenIndex + TOKEN_DIVIDER.length();
            // Also requires a non-empty token, so a body starting with the divider fails here too.
            if (accessTokenIndex > 0 && userIdIndex < responseString.length()) {
                return responseString.substring(userIdIndex, responseString.length());
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Class-holder for registration params.
     * {@link Params#mEmail} is optional and sent only if set;
     * the other params are always sent.
     */
    public static class Params {
        private String mUsername;
        private String mPassword;
        private String mPasswordAgain;
        private String mEmail;
        private String mRules;
        private String mGender;



        public Params() {
        }

        public void setUsername(String mUsername) {
            this.mUsername = mUsername;
        }

        public void setPassword(String mPassword) {
            this.mPassword = mPassword;
        }

        public void setPasswordAgain(String mPasswordAgain) {
            this.mPasswordAgain = mPasswordAgain;
        }

        public void setEmail(String mEmail) {
            this.mEmail = mEmail;
        }

        public void setRules(String mRules) {
            this.mRules = mRules;
        }

        public void setGender(String mGender) {
            this.mGender = mGender;
        }
    }

    public interface Listener {
        void onResponse();

        /**
         * Called when registration is failed
         *
         * @param message - error message that describes what problem occurred
         */
        void onFailure(String message);

        boolean onOptionsItemSelected(int mode, MenuItem item);
    }
}
