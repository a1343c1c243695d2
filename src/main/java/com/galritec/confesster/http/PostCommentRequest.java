/*
 * Posts a comment, or a reply to another comment, on a confession and reports the server's answer
 * asynchronously through OnCommentPostListener. The caller fills a Params with the post id, text,
 * nickname and user id, and optionally a parent comment id, then calls run. run builds a form POST
 * to the base URL plus "ex/post_comment" and enqueues it on the shared client. The callbacks run
 * on OkHttp's background thread, so the listener is not called on the UI thread.
 */
package com.galritec.confesster.http;

import android.content.Context;
import android.util.Log;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class PostCommentRequest extends ConfessterRequest {

    /**
     * Separates the fields in the success body; run requires two separate occurrences of it.
     */
    private static final String TOKEN_DIVIDER = "^^^";

    public PostCommentRequest(@NotNull Context context) {
        super(context);
    }

    public void run(@NotNull Params params, @NotNull final OnCommentPostListener listener) {
        RequestBody formBody;
        // A null parent id means a top-level comment, so "comm_parent" is left out of the form;
        // any other value makes this a reply to that comment.
        if (params.commId == null) {
            formBody = new FormEncodingBuilder()
                    .add("conf_id", params.postId)
                    .add("comment", params.comment)
                    .add("nick", params.nickname)
                    .add("user_id", params.userId).build();
        } else {
            formBody = new FormEncodingBuilder()
                    .add("conf_id", params.postId)
                    .add("comm_parent", params.commId)
                    .add("comment", params.comment)
                    .add("nick", params.nickname)
                    .add("user_id", params.userId).build();
        }
        // The path is appended directly to the base URL, with no separator added here.
        final String url = getBaseUrl() + "ex/post_comment";

        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        // enqueue returns at once, so run never blocks and the result arrives only through the
        // listener.
        RequestManager.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.e("TEST", "onFailure");
                // A network failure is reported as two nulls, as are an unsuccessful status and an
                // unreadable body or one without both dividers.
                listener.onCommentPosted(null, null);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseString = null;
                    try {
                        // A failed read is swallowed and leaves the string null, which the null
                        // check below sends to the failure branch.
                        responseString = response.body().string();
                    } catch (IOException ignore) {
                    }
                    // This checks that the end of the first divider is at or before the start of
                    // the last one, which needs two separate dividers. For "x^^^42" it is 1 + 3 =
                    // 4 against 1, which fails; with no divider it is -1 + 3 = 2 against -1, which
                    // also fails.
                    if (responseString != null && responseString.indexOf(TOKEN_DIVIDER)
                            + TOKEN_DIVIDER.length() <= responseString.lastIndexOf(TOKEN_DIVIDER)) {
                        // The body is expected as "prefix^^^id^^^flag". For "x^^^42^^^1": idIndex =
                        // 1 + 3 = 4, lastDividerIndex = 6, isAuthorIndex = 9, giving commentId "42"
                        // and isAuthor "1".
                        int idIndex = responseString.indexOf(TOKEN_DIVIDER) + TOKEN_DIVIDER.length();
                        int lastDividerIndex = responseString.lastIndexOf(TOKEN_DIVIDER);
                        int isAuthorIndex = responseString.lastIndexOf(TOKEN_DIVIDER) + TOKEN_DIVIDER.length();

                        String commentId = responseString.substring(idIndex, lastDividerIndex);
                        // The flag is everything after the last divider and may be empty, as in
                        // "x^^^42^^^".
                        String isAuthor = responseString.substring(isAuthorIndex, responseString.length());

                        listener.onCommentPosted(commentId, isAuthor);
                    } else {
                        listener.onCommentPosted(null, null);
                    }
                } else {
                    // The body is closed unread on an error status so that its connection is
                    // released.
                    response.body().close();
                    listener.onCommentPosted(null, null);
                }
            }
        });
    }

    /**
     * Its fields are read directly by run, so postId and commId have setters but no getters.
     */
    public static class Params {
        private String postId;
        private String nickname;
        private String comment;
        private String userId;
        private String commId;

        public void setPostId(String postId) {
            this.postId = postId;
        }

        public String getComment() {
            return comment;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setCommId(String commentId) {
            this.commId = commentId;
        }

    }

    /**
     * A call with two nulls means the post failed; otherwise both values come from the success
     * body.
     */
    public interface OnCommentPostListener {
        void onCommentPosted(String commentId, String isAuthor);
    }
}
