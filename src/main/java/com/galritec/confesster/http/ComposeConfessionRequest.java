/*
 * Publishes a new confession by posting a form to "ex/post_confess" and reports the outcome
 * through a Listener on OkHttp's callback thread. run fills defaults for a missing token or user
 * id and turns category names into numeric ids through ConfessionsRequest.getCategoryId, so the
 * two classes must agree on category keys. A network failure or unsuccessful status gives
 * onFailure(null); an unreadable body, or one that starts with "error" after trimming, gives
 * onFailure with that text, which may be null; any other reply counts as success.
 */
package com.galritec.confesster.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Request to compose a confession to post
 */
public class ComposeConfessionRequest extends ConfessterRequest {

    /**
     * errorResponse is null when no server text is available, otherwise it is the raw reply
     * starting with "error".
     */
    public interface Listener {
        void onResponse();
        void onFailure(String errorResponse);
    }

    /**
     * Filled through the setters before run; categoryList must not be null, since getTagList
     * iterates over it, and confession is passed straight to the form builder.
     */
    public static class Params {

        private String confession;
        private List<String> categoryList;
        private String accessToken;
        private String userId;

        public void setConfession(String confession) {
            this.confession = confession;
        }

        public void setCategoryList(List<String> categoryList) {
            this.categoryList = categoryList;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }

    public ComposeConfessionRequest(@NotNull Context context) {
        super(context);
    }

    public void run(@NotNull Params params, @NotNull final Listener listener) {
        String accessToken = params.accessToken;
        // TextUtils.isEmpty treats null and "" alike, so either becomes "notoken" and the form
        // still carries an atoken field.
        if (TextUtils.isEmpty(accessToken)) {
            accessToken = "notoken";
        }
        String userId = params.userId;
        // A missing user id is sent as "0" for the same reason.
        if (TextUtils.isEmpty(userId)) {
            userId = "0";
        }
        List<String> tagList = getTagList(params.categoryList);
        FormEncodingBuilder formBodyBuilder = new FormEncodingBuilder()
                .add("confession", params.confession)
                .add("atoken", accessToken)
                .add("uid", userId);
        // Each id is added under the same "categories[]" key, so the categories "love" and "sad"
        // produce categories[]=2&categories[]=6.
        for (String tagId : tagList) {
            formBodyBuilder.add("categories[]", tagId);
        }
        RequestBody formBody = formBodyBuilder.build();
        String url = getBaseUrl() + "ex/post_confess";
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        RequestManager.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                listener.onFailure(null);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                Log.e("TEST", String.valueOf(response));
                if (!response.isSuccessful()) {
                    response.body().close();
                    listener.onFailure(null);
                    return;
                }
                String responseString = null;
                try {
                    responseString = response.body().string();
                } catch (IOException e) {
                    // no response
                }
                // The server signals rejection through a body starting with "error" rather than
                // only through the status, so a successful status with such a body is still
                // reported as a failure.
                if (responseString == null || responseString.trim().startsWith("error")) {
                    listener.onFailure(responseString);
                } else {
                    listener.onResponse();
                }
            }
        });
    }

    /**
     * Keeps the order of the input; a name with no matching case in getCategoryId passes through
     * unchanged, and an empty list adds no categories field at all.
     */
    private List<String> getTagList(List<String> categoryList) {
        List<String> tagList = new ArrayList<>();
        for (String category : categoryList) {
            String categoryId = ConfessionsRequest.getCategoryId(category);
            tagList.add(categoryId);
        }
        return tagList;
    }

}
