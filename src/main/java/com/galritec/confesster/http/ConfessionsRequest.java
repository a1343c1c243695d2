/*
 * Loads a page of confessions with a GET whose path is assembled from an optional type, category
 * and start value, parses a successful body with PostsHolder.fromJson and reports through a
 * Listener on OkHttp's callback thread. A network error, an unsuccessful status or an unreadable
 * body ends in onFailure instead. The class also holds static lookup tables for the category keys:
 * getCategoryName turns a key into a display label and getCategoryId turns the same key into the
 * numeric id that ComposeConfessionRequest sends. Adding a category means extending both tables
 * with the same key.
 */
package com.galritec.confesster.http;

import android.content.Context;

import com.galritec.confesster.data.PostsHolder;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Request to load list of confessions
 */
public class ConfessionsRequest extends ConfessterRequest {

    public interface Listener {
        void onResponse(PostsHolder postsHolder);
        void onFailure();
    }

    /**
     * Every field is optional; a null type or start drops its path segment, and a null category
     * name selects the "def/" segment.
     */
    public static class Params {

        private String type;
        private String categoryName;
        private String start;

        public void setType(String type) {
            this.type = type;
        }

        public void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }

        public void setStart(String start) {
            this.start = start;
        }
    }

    public ConfessionsRequest(@NotNull Context context) {
        super(context);
    }

    /**
     * No body is set on the builder, so this is a GET request.
     */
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
     * Values are appended as given, without URL encoding. For example, type "latest", category
     * "love" and start "20" give the base URL plus "confessions/latest/cat/love/20", while
     * all-null params give the base URL plus "confessions/def/".
     */
    private String getUrl(Params params) {
        StringBuilder builder = new StringBuilder();
        builder.append(getBaseUrl() + "confessions/");
        if (params.type != null) {
            // trending, latest, explicit, etc
            builder.append(params.type + "/");
        }
        if (params.categoryName != null) {
            // stories, love, relationships, etc
            builder.append("cat/");
            builder.append(params.categoryName);
            builder.append("/");
        } else {
            builder.append("def/");
        }
        if (params.start != null) {
            builder.append(params.start);
        }
        return builder.toString();
    }

    /**
     * Builds a new list on each call, so a caller may change it freely; the seven types keep this
     * fixed order.
     */
    public static List<String> getPostTypeList() {
        List<String> list = new ArrayList<>();
        list.add("trending");
        list.add("latest");
        list.add("random");
        list.add("explicit");
        list.add("approves");
        list.add("judges");
        list.add("comments");
        return list;
    }

    /**
     * name must not be null, since equals is called on it. A known key maps to its label, so
     * "wheniwaskid" becomes "When I Was Kid", while an unknown key such as "misc" is returned
     * unchanged.
     */
    public static String getCategoryName(String name) {
        if (name.equals("stories")) {
            name = "Stories";
        } else if (name.equals("love")) {
            name = "Love";
        } else if (name.equals("hate")) {
            name = "Hate";
        } else if (name.equals("relationships")) {
            name = "Relationships";
        } else if (name.equals("funny")) {
            name = "Funny";
        } else if (name.equals("sad")) {
            name = "Sad";
        } else if (name.equals("general")) {
            name = "General";
        } else if (name.equals("school")) {
            name = "School";
        } else if (name.equals("work")) {
            name = "Work";
        } else if (name.equals("depressed")) {
            name = "Depressed";
        } else if (name.equals("sport")) {
            name = "Sport";
        } else if (name.equals("cheating")) {
            name = "Cheating";
        } else if (name.equals("wheniwaskid")) {
            name = "When I Was Kid";
        } else if (name.equals("friends")) {
            name = "Friends";
        } else if (name.equals("friendzone")) {
            name = "Friend Zone";
        } else if (name.equals("opinions")) {
            name = "Opinions";
        }
        return name;
    }

    /**
     * Uses the same sixteen keys as getCategoryName and maps them in order to "1" through "16", so
     * "friendzone" gives "15"; an unknown key is returned unchanged and is then sent as-is by
     * ComposeConfessionRequest.
     */
    public static String getCategoryId(String name) {
        if (name.equals("stories")) {
            name = "1";
        } else if (name.equals("love")) {
            name = "2";
        } else if (name.equals("hate")) {
            name = "3";
        } else if (name.equals("relationships")) {
            name = "4";
        } else if (name.equals("funny")) {
            name = "5";
        } else if (name.equals("sad")) {
            name = "6";
        } else if (name.equals("general")) {
            name = "7";
        } else if (name.equals("school")) {
            name = "8";
        } else if (name.equals("work")) {
            name = "9";
        } else if (name.equals("depressed")) {
            name = "10";
        } else if (name.equals("sport")) {
            name = "11";
        } else if (name.equals("cheating")) {
            name = "12";
        } else if (name.equals("wheniwaskid")) {
            name = "13";
        } else if (name.equals("friends")) {
            name = "14";
        } else if (name.equals("friendzone")) {
            name = "15";
        } else if (name.equals("opinions")) {
            name = "16";
        }
        return name;
    }
}
