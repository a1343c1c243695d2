/*
 * Logs a user in by posting username and password to "ex/user_login" and, on success, saves the
 * username, access token and user id in ConfessterPreferences for later requests such as
 * FavoriteRequest. A successful reply is expected as the token, the divider "^^^" and then the
 * user id, and the two extract methods split it at the first divider. The Listener receives
 * onResponse only when both parts are found and saved; network failures and unsuccessful statuses
 * pass the localized login_failed text, while any other rejected reply passes its raw text, which
 * may be null.
 */
package com.galritec.confesster.http;

import android.content.Context;
import android.text.TextUtils;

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
 * Class to perform a login request
 */
public class LoginRequest extends ConfessterRequest {

    public static class Params {

        private String username;
        private String password;

        public void setUsername(String mUsername) {
            this.username = mUsername;
        }

        public void setPassword(String mPassword) {
            this.password = mPassword;
        }
    }

    public interface Listener {
        void onResponse();
        void onFailure(String errorResponse);
    }

    /**
     * Separates the access token from the user id in a successful reply.
     */
    private static final String TOKEN_DIVIDER = "^^^";

    /**
     * Kept from run so the callback can save it; it holds the username of the latest run on this
     * instance.
     */
    private String mUsername;

    public LoginRequest(@NotNull Context context) {
        super(context);
    }

    public void run(@NotNull Params params, @NotNull final Listener listener) {
        mUsername = params.username;
        RequestBody formBody = new FormEncodingBuilder()
                .add("username", params.username)
                .add("pass", params.password)
                .build();
        String url = getBaseUrl() + "ex/user_login";
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        RequestManager.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                listener.onFailure(getContext().getString(R.string.login_failed));
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.body().close();
                    listener.onFailure(getContext().getString(R.string.login_failed));
                    return;
                }
                String responseString = null;
                try {
                    responseString = response.body().string();
                } catch (IOException e) {
                    // no response
                }
                // The "error" prefix is checked first, so such a reply is never split into a token
                // and user id.
                if (responseString == null || responseString.trim().startsWith("error")) {
                    listener.onFailure(responseString);
                } else if (isLoginSuccess(responseString)) {
                    listener.onResponse();
                } else {
                    listener.onFailure(responseString);
                }
            }
        });
    }

    /**
     * Saves to preferences only when both parts are present; otherwise it returns false and leaves
     * the stored credentials untouched.
     */
    private boolean isLoginSuccess(String responseString) {
        boolean isSuccess = true;
        String accessToken = extractAccessToken(responseString);
        String userId = extractUserId(responseString);
        if (accessToken == null || userId == null) {
            isSuccess = false;
        } else {
            ConfessterPreferences prefs = new ConfessterPreferences(getContext());
            prefs.setUserName(mUsername);
            prefs.setAccessToken(accessToken);
            prefs.setUserId(userId);
        }
        return isSuccess;
    }

    /**
     * divideIndex > 0 requires a non-empty token before the divider: "abc^^^42" has the divider at
     * 3 and yields "abc", while "^^^42" has it at 0 and yields null, as does a reply with no
     * divider.
     */
    private String extractAccessToken(String responseString) {
        String accessToken = null;
        if (!TextUtils.isEmpty(responseString)) {
            int divideIndex = responseString.indexOf(TOKEN_DIVIDER);
            if (divideIndex > 0 && divideIndex < responseString.length()) {
                accessToken = responseString.substring(0, divideIndex);
            }
        }
        return accessToken;
    }

    /**
     * The user id begins three characters after the divider and runs to the end of the reply: for
     * "abc^^^42" it starts at 6, which is below the length 8, and yields "42"; for "abc^^^" the
     * start equals the length, so it yields null and the login fails.
     */
    private String extractUserId(String responseString) {
        String userId = null;
        if (!TextUtils.isEmpty(responseString)) {
            int divideIndex = responseString.indexOf(TOKEN_DIVIDER);
            int userIdStartIndex = divideIndex + TOKEN_DIVIDER.length();
            if (divideIndex > 0 && userIdStartIndex < responseString.length()) {
                userId = responseString.substring(userIdStartIndex, responseString.length());
            }
        }
        return userId;
    }

}
