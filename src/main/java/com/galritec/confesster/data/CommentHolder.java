/*
 * Parses a JSON body into a list of comments read from the "comments" key. Any JSON syntax error
 * or null result becomes an empty holder, so callers always get an object to work with.
 */
package com.galritec.confesster.data;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CommentHolder {

    /**
     * Gson builds the holder through its no-argument constructor, so when the JSON has no
     * "comments" key this stays the empty list.
     */
    @SerializedName("comments")
    private List<Comment> commentList = new ArrayList<>();

    public List<Comment> getCommentList() {
        return commentList;
    }

    @NotNull
    public static CommentHolder fromJson(String json) {
        CommentHolder holder;
        try {
            Gson gson = new Gson();
            holder = gson.fromJson(json, CommentHolder.class);
        } catch (JsonSyntaxException e) {
            // Malformed JSON gives an empty holder instead of an exception.
            holder = new CommentHolder();
        }
        // An empty body or a bare null parses to null.
        if (holder == null) {
            holder = new CommentHolder();
        }
        return holder;
    }


}
