/*
 * Holds a comment's nick, text, vote counts, author flag and replies, and reports TYPE_COMMENT so
 * the comment adapter can tell it from a Reply, which shares every field here and overrides only
 * the type.
 */
package com.galritec.confesster.data;

import com.galritec.confesster.adapter.CommentAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A comment on a post, parsed by Gson from the "comments" list, with its replies.
 */
public class Comment implements CommentAdapter.ItemType {

    private long id;
    private String nick;
    private String comment;
    /**
     * An int flag rather than a boolean; the details test expects 1 on a comment the current user
     * has just posted.
     */
    private int isAuthor;
    private int likeCount;
    private int dislikeCount;
    /**
     * Starts empty and has no setter, so callers add replies to the list that getReplies returns.
     */
    private List<Reply> replies = new ArrayList<>();

    @Override
    public int getType() {
        return TYPE_COMMENT;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getIsAuthor() {
        return isAuthor;
    }

    public void setIsAuthor(int isAuthor) {
        this.isAuthor = isAuthor;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getDislikeCount() {
        return dislikeCount;
    }

    public void setDislikeCount(int dislikeCount) {
        this.dislikeCount = dislikeCount;
    }

    public List<Reply> getReplies() {
        return replies;
    }
}
