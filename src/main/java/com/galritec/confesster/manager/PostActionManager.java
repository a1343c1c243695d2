/*
 * Keeps a post's like and dislike counts and buttons in step with the user's taps. A click sends
 * the action to the server through ActionPostRequest, then updates the Post's approve and judge
 * counts, which are stored as strings, and the ViewHolder's checked and enabled states without
 * waiting for a result. The Action passed in is the user's previous choice; switching from a
 * dislike to a like first undoes the dislike. A checked button is also disabled, so the same
 * action cannot be tapped twice.
 */
package com.galritec.confesster.manager;

import android.app.Activity;

import com.galritec.confesster.adapter.PostAdapter;
import com.galritec.confesster.data.Action;
import com.galritec.confesster.data.Post;
import com.galritec.confesster.http.ActionPostRequest;

public class PostActionManager {

    public static void fillActionsCount(PostAdapter.ViewHolder holder, Post post) {
        holder.txtLikeCount.setText(post.getApproves());
        holder.txtDislikeCount.setText(post.getJudges());
    }

    public static void fillActionFromDB(PostAdapter.ViewHolder holder, Action action) {
        boolean liked = action.isLiked();
        boolean disliked = action.isDisliked();
        holder.lineLike.setChecked(liked);
        // The enabled state is always the opposite of the checked state for each button.
        holder.layoutLike.setEnabled(!liked);

        holder.lineDislike.setChecked(disliked);
        holder.layoutDislike.setEnabled(!disliked);
    }

    public static void clearActions(PostAdapter.ViewHolder holder) {
        holder.lineLike.setChecked(false);
        holder.lineDislike.setChecked(false);

        holder.layoutLike.setEnabled(true);
        holder.layoutDislike.setEnabled(true);
    }

    public static void onLikeClicked(Activity activity, PostAdapter.ViewHolder holder, Post post, Action action) {
        if (action != null) {
            // The request is sent whatever the previous state, and the UI changes at once because
            // run takes no listener.
            doLikeRequest(activity,post);
            boolean liked = action.isLiked();
            boolean disliked = action.isDisliked();

            // Only a previous dislike without a like is undone first: with approves "3" and judges
            // "5", the result is judges "4" and approves "4". The Action object itself is not
            // updated here.
            if (!liked && disliked) {
                unDislike(holder, post);
                like(holder, post);
            } else {
                like(holder, post);
            }
        } else  {
            // A null action is treated as no previous choice.
            doLikeRequest(activity,post);
            like(holder, post);
        }
    }

    public static void onDislikeClicked(Activity activity, PostAdapter.ViewHolder holder, Post post, Action action) {
        if (action != null) {
            doDislikeRequest(activity, post);
            boolean liked = action.isLiked();
            boolean disliked = action.isDisliked();

            // Mirrors onLikeClicked: a previous like without a dislike is undone before the
            // dislike is applied.
            if (!disliked && liked) {
                unLike(holder, post);
                dislike(holder, post);
            } else {
                dislike(holder, post);
            }
        } else  {
            doDislikeRequest(activity, post);
            dislike(holder, post);
        }
    }

    public static void doLikeRequest(Activity activity, Post post) {
        ActionPostRequest actionPostRequest = new ActionPostRequest(activity);
        actionPostRequest.run(post.getId(), ActionPostRequest.ACTION_LIKE);
    }

    public static void doDislikeRequest(Activity activity, Post post) {
        ActionPostRequest actionPostRequest = new ActionPostRequest(activity);
        actionPostRequest.run(post.getId(), ActionPostRequest.ACTION_DISLIKE);
    }

    public static void like(PostAdapter.ViewHolder holder, Post post) {
        // The count must parse as a decimal int, or a NumberFormatException is thrown; "7" becomes
        // "8".
        int like = Integer.parseInt(post.getApproves()) + 1;
        post.setApproves(String.valueOf(like));
        holder.txtLikeCount.setText(post.getApproves());
        holder.lineLike.setChecked(true);
        holder.layoutLike.setEnabled(false);

    }

    public static void unLike(PostAdapter.ViewHolder holder, Post post) {
        // There is no lower bound, so "0" becomes "-1".
        int like = Integer.parseInt(post.getApproves()) - 1;
        post.setApproves(String.valueOf(like));
        holder.txtLikeCount.setText(post.getApproves());
        holder.lineLike.setChecked(false);
        holder.layoutLike.setEnabled(true);
    }

    public static void dislike(PostAdapter.ViewHolder holder, Post post) {
        int dislike = Integer.parseInt(post.getJudges()) + 1;
        post.setJudges(String.valueOf(dislike));
        holder.txtDislikeCount.setText(post.getJudges());
        holder.lineDislike.setChecked(true);
        holder.layoutDislike.setEnabled(false);
    }

    public static void unDislike(PostAdapter.ViewHolder holder, Post post) {
        int dislike = Integer.parseInt(post.getJudges()) - 1;
        post.setJudges(String.valueOf(dislike));
        holder.txtDislikeCount.setText(post.getJudges());
        holder.lineDislike.setChecked(false);
        holder.layoutDislike.setEnabled(true);
    }
}
