/*
 * Records a like or dislike on a post without reporting back to any caller. run form-encodes the
 * post id and action, posts them to the confession-vote endpoint under the shared base URL and
 * enqueues the call on the RequestManager client, so it returns at once. Both callbacks only write
 * the failure or the response text to the log, and nothing reaches the app.
 */
package com.galritec.confesster.http;

import android.content.Context;
import android.util.Log;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Request to perform action on the post
 */
public class ActionPostRequest extends ConfessterRequest {

    /**
     * Sent as the "vote" form field, so ACTION_LIKE posts vote=1 and ACTION_DISLIKE posts vote=2.
     */
    public static final int ACTION_LIKE = 1;
    public static final int ACTION_DISLIKE = 2;

    public ActionPostRequest(@NotNull Context context) {
        super(context);
    }

    public void run(long postId, int actionType) {
        // The post id goes under the "cid" key, so run(42, ACTION_DISLIKE) sends cid=42&vote=2.
        RequestBody formBody = new FormEncodingBuilder()
                .add("cid", String.valueOf(postId))
                .add("vote", String.valueOf(actionType))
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
     * Nothing is appended, so the result is the base URL followed by "ex/confession_vote".
     */
    private String getUrl() {
        String url = getBaseUrl() + "ex/confession_vote";
        String params = "";
        return url + params;
    }

}
