package com.galritec.confesster.data;

/**
 * A stored like or dislike of a post or comment, keyed by its id.
 */
public class Action {

    private long actionId;
    private boolean liked;
    private boolean disliked;

    public long getActionId() {
        return actionId;
    }

    public void setActionId(long actionId) {
        this.actionId = actionId;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public boolean isDisliked() {
        return disliked;
    }

    public void setDisliked(boolean disliked) {
        this.disliked = disliked;
    }
}
