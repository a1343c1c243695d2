/*
 * Marks a confession as read for the stored user. It POSTs "user_id" and "conf_id" to the base URL
 * plus "ex/mark_as_read/" and runs fire-and-forget: it takes no listener, and both the outcome and
 * the body are only logged.
 */
package com.galritec.confesster.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galritec.confesster.preferences.ConfessterPreferences;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class ReadRequest extends ConfessterRequest {

    public ReadRequest(@NotNull Context context) {
        super(context);
    }

    public void run(final long postId) {
        final ConfessterPreferences preferences = new ConfessterPreferences(getContext());
        String userId = preferences.getUserId();

        // No stored user id means no request is sent, and the caller is not told.
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        // The id is sent as decimal digits, with a leading minus sign for a negative value.
        String id = String.valueOf(postId).trim();

        RequestBody formBody = new FormEncodingBuilder()
                .add("user_id", userId)
                .add("conf_id", id).build();

        Request request = new Request.Builder()
                .url(getUrl())
                .post(formBody)
                .build();

        RequestManager.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // A network failure is only logged, so nothing is retried.
                Log.e("TEST", "FAILED");
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String responseString = null;

                try {
                    // The body is read whatever the HTTP status, so error pages are logged too.
                    responseString = response.body().string();
                } catch (IOException ignore) {

                }
                Log.e("TEST", String.valueOf(responseString));
            }
        });

    }

    private String getUrl() {
        return getBaseUrl() + "ex/mark_as_read/";
    }
}
