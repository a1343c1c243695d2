/*
 * Marks a post as a favourite by posting its id together with the access token and user id that
 * LoginRequest saved in ConfessterPreferences. The call is enqueued on the RequestManager client
 * and both callbacks only log, so the caller learns nothing about the outcome.
 */
package com.galritec.confesster.http;

import android.content.Context;
import android.util.Log;

import com.galritec.confesster.preferences.ConfessterPreferences;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Request to make a post a favorite
 */
public class FavoriteRequest extends ConfessterRequest {

    public FavoriteRequest(@NotNull Context context) {
        super(context);
    }

    public void run(long postId) {
        // The credentials are read at call time, so the values stored by the most recent login are
        // the ones sent.
        ConfessterPreferences prefs = new ConfessterPreferences(getContext());
        String id = String.valueOf(postId).trim();
        // trim is called on the stored values, so getAccessToken and getUserId must not return
        // null at this point.
        String accessToken = prefs.getAccessToken().trim();
        String userId = prefs.getUserId().trim();

        // The user id goes under the "user_id" key here, while ComposeConfessionRequest sends it
        // as "uid".
        RequestBody formBody = new FormEncodingBuilder()
                .add("cid", id)
                .add("atoken", accessToken)
                .add("user_id", userId)
                .build();
        Request request = new Request.Builder()
                .url(getUrl())
                .post(formBody)
                .build();

        RequestManager.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.e("TEST", "FAILED");
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String json = null;
                try {
                    json = response.body().string();
                } catch (IOException e) {
                }
                Log.e("TEST", String.valueOf(json));
            }
        });
    }

    /**
     * The result is the base URL followed by "ex/make_favorite/", including the trailing slash.
     */
    private String getUrl() {
        String url = getBaseUrl() + "ex/make_favorite/";
        String params = "";
        return url + params;
    }

}
