/*
 * Searches confessions by text. run POSTs the text as "key" to a URL built by getUrl and parses a
 * successful body into a PostsHolder with PostsHolder.fromJson before handing it to the Listener.
 * An optional start value in Params is appended to the URL path, which lets the caller request
 * later pages of results. A network failure, an error status or a failed body read all end in the
 * argument-less onFailure, so the caller cannot tell them apart.
 */
package com.galritec.confesster.http;

import android.content.Context;

import com.galritec.confesster.data.PostsHolder;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class SearchRequest extends ConfessterRequest {

    public SearchRequest(@NotNull Context context) {
        super(context);
    }

    public void run(@NotNull final Params params, @NotNull final Listener listener) {
        String url = getUrl(params);

        RequestBody formBody = new FormEncodingBuilder()
                .add("key", params.searchText).build();

        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        RequestManager.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                listener.onFailure();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (response.isSuccessful()) {

                    String responseString = null;
                    try {
                        responseString = response.body().string();
                    } catch (IOException e) {
                        // It returns here so that onResponse is not also called after the failure
                        // has been reported.
                        listener.onFailure();
                        return;
                    }
                    // Whatever fromJson returns is passed to onResponse as it is, with no check
                    // here.
                    final PostsHolder postsHolder = PostsHolder.fromJson(responseString);
                    listener.onResponse(postsHolder);
                } else {
                    response.body().close();
                    listener.onFailure();
                }
            }
        });
    }

    private String getUrl(Params params) {
        StringBuilder builder = new StringBuilder();
        // The start value goes right after the trailing slash: start "20" gives
        // ".../confessions/search/dev/20", and a null start leaves the URL ending in the slash.
        builder.append(getBaseUrl() + "confessions/search/dev/");

        if (params.start != null) {
            builder.append(params.start);
        }

        return builder.toString();
    }

    /**
     * Each path in the callbacks ends in one of these two calls, made on OkHttp's background
     * thread.
     */
    public interface Listener {
        void onResponse(PostsHolder postsHolder);

        void onFailure();
    }

    /**
     * searchText is sent as the form field "key", and start is optional; when null it is left out
     * of the URL.
     */
    public static class Params {
        private String searchText;
        private String start;

        public String getSearchText() {
            return searchText;
        }

        public void setSearchText(String searchText) {
            this.searchText = searchText;
        }

        public String getStart() {
            return start;
        }

        public void setStart(String start) {
            this.start = start;
        }
    }
}
