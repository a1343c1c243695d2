/*
 * Loads the comments of one post with a GET to the comments path for that post id and reports the
 * outcome through a Listener. The call is enqueued, so the listener methods run on OkHttp's
 * callback thread, not the caller's. A network error, an unsuccessful status or an unreadable body
 * leads to onFailure; only a body read from a successful reply is parsed with
 * CommentHolder.fromJson and handed to onResponse.
 */
package com.galritec.confesster.http;

import android.content.Context;
import android.util.Log;

import com.galritec.confesster.data.CommentHolder;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Request to load list of comments
 */
public class CommentsRequest extends ConfessterRequest {

    /**
     * Callers that touch UI from these methods have to switch threads themselves, since they are
     * invoked from the HTTP callback.
     */
    public interface Listener {
        void onResponse(CommentHolder commentHolder);
        void onFailure();
    }

    public CommentsRequest(@NotNull Context context) {
        super(context);
    }

    public void run(long postId, @NotNull final Listener listener) {
        Request request = new Request.Builder()
                .url(getUrl(String.valueOf(postId)))
                .build();
        RequestManager.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.e("TEST", "FAILED");
                listener.onFailure();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is closed without reading so the connection is released before
                // reporting the failure.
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
                // Parsing happens on the callback thread, before the listener sees the result.
                CommentHolder commentHolder = CommentHolder.fromJson(json);
                listener.onResponse(commentHolder);
            }
        });
    }

    /**
     * The id forms the last path segment, so post 42 gives the base URL followed by "comments/42".
     */
    private String getUrl(String postId) {
        String url = getBaseUrl() + "comments/";
        String params = postId;
        return url + params;
    }

}
