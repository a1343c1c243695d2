/*
 * Loads the posts listed under the "my" confessions path for a user identified by an access token
 * and user id, using a GET whose path carries an offset, the token and the user id as segments. A
 * successful body is parsed with PostsHolder.fromJson and passed to the Listener on OkHttp's
 * callback thread; a network error, an unsuccessful status or an unreadable body gives onFailure
 * instead.
 */
package com.galritec.confesster.http;

import android.content.Context;

import com.galritec.confesster.data.PostsHolder;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Request to load list of posts
 */
public class MyConfessionsRequest extends ConfessterRequest {

    public interface Listener {
        void onResponse(PostsHolder postsHolder);
        void onFailure();
    }

    /**
     * All three values are optional and set through the setters before run; a null one is simply
     * left out of the path.
     */
    public static class Params {

        private String offSet;
        private String accessToken;
        private String userId;

        public void setOffSet(String offSet) {
            this.offSet = offSet;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }

    public MyConfessionsRequest(@NotNull Context context) {
        super(context);
    }

    public void run(@NotNull Params params, @NotNull final Listener listener) {
        Request request = new Request.Builder()
                .url(getUrl(params))
                .build();
        RequestManager.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                listener.onFailure();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is closed unread on an unsuccessful status so the connection is
                // released before reporting the failure.
                if (!response.isSuccessful()) {
                    response.body().close();
                    listener.onFailure();
                    return;
                }
                String json = null;
                try {
                    json = response.body().string();
                } catch (IOException e) {
                    listener.onFailure();
                    return;
                }
                PostsHolder postsHolder = PostsHolder.fromJson(json);
                listener.onResponse(postsHolder);
            }
        });
    }

    /**
     * Segments are positional and trimmed but not encoded: offset "0", token "abc" and user id "7"
     * give the base URL plus "confessions/my/def/0/abc/7", while a null offset moves the token
     * into the first segment.
     */
    private String getUrl(Params params) {
        StringBuilder builder = new StringBuilder();
        builder.append(getBaseUrl() + "confessions/my/def/");
        if (params.offSet != null) {
            builder.append(params.offSet.trim());
            builder.append("/");
        }
        if (params.accessToken != null) {
            builder.append(params.accessToken.trim());
            builder.append("/");
        }
        if (params.userId != null) {
            builder.append(params.userId.trim());
        }
        return builder.toString();
    }

}
