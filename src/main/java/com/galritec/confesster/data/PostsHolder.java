/*
 * Parses a JSON body into a list of posts read from the "posts" key. A JSON syntax error or null
 * result falls back to a fresh empty holder, so fromJson never returns null.
 */
package com.galritec.confesster.data;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PostsHolder {

    /**
     * Gson creates the object with the no-argument constructor, so a body without "posts" leaves
     * this as an empty list.
     */
    @SerializedName("posts")
    private List<Post> postList = new ArrayList<Post>();

    public List<Post> getPostList() {
        return postList;
    }

    @NotNull
    public static PostsHolder fromJson(String json) {
        PostsHolder holder;
        try {
            Gson gson = new Gson();
            holder = gson.fromJson(json, PostsHolder.class);
        } catch (JsonSyntaxException e) {
            // Bad syntax is swallowed, and the result is treated like an empty response.
            holder = new PostsHolder();
        }
        // An empty body or a bare null parses to null.
        if (holder == null) {
            holder = new PostsHolder();
        }

        return holder;
    }
}
