/*
 * Tests the post details screen under Robolectric: the post shown as the list header, validation
 * and sending of comments, behaviour with the server out of reach, and liking, replying to and
 * reporting a comment, with likes and reports also checked in the local database. Each test signs
 * up a user and posts a fresh post through TestServer, then open builds the activity from that
 * post; open, submit and row share the activity, list and adapter fields, so open must run before
 * the other two.
 */
package com.galritec.confesster;

import static com.galritec.confesster.TestServer.closeError;
import static com.galritec.confesster.TestServer.errorShown;
import static com.galritec.confesster.TestServer.idle;
import static com.galritec.confesster.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.os.Looper;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galritec.confesster.activity.PostDetailsActivity;
import com.galritec.confesster.adapter.CommentAdapter;
import com.galritec.confesster.data.Comment;
import com.galritec.confesster.data.Post;
import com.galritec.confesster.data.Reply;
import com.galritec.confesster.db.DatabaseConnection;
import com.galritec.confesster.db.dao.CommentActionDAO;
import com.galritec.confesster.db.dao.ReportDAO;
import com.galritec.confesster.http.PostCommentRequest;

import java.time.Duration;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Post details with its comments.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

    /**
     * Reset by each call to open, so later assertions look at the newest activity.
     */
    private PostDetailsActivity activity;
    private ListView list;
    private CommentAdapter adapter;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    /**
     * Builds the activity with the post parcelled into its intent and reaches the comment adapter
     * by unwrapping the list's header adapter.
     */
    private void open(Post post) throws Exception {
        activity = Robolectric.buildActivity(PostDetailsActivity.class,
                new Intent().putExtra(PostDetailsActivity.EXTRAS_POST, post)).setup().get();
        list = (ListView) activity.findViewById(R.id.listView);
        // The list wraps the adapter to add the header, so adapter positions exclude the header
        // row.
        adapter = (CommentAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        idle();
    }

    /**
     * Works on any comment form, whether the header's or one under a comment row.
     */
    private void submit(View form, String nickname, String comment) {
        ((EditText) form.findViewById(R.id.edtNickname)).setText(nickname);
        ((EditText) form.findViewById(R.id.edtComment)).setText(comment);
        // as when the user taps the field to type; Robolectric keeps the activity's focus apart
        shadowOf(activity).setCurrentFocus(form.findViewById(R.id.edtComment));
        form.findViewById(R.id.txtSubmit).performClick();
    }

    /** The list row that shows the adapter item, laid out. */
    private View row(int position) {
        idle();
        // Adapter position plus header count gives the list position; minus the first visible
        // position gives the child index, since getChildAt counts only laid-out rows.
        return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    @Test
    public void detailsShowPostAndWriteComment() throws Exception {
        Post post = TestServer.signUpAndPost("details_user", "Details of a confession", "school");
        open(post);
        // Child 0 is the header that shows the post itself.
        View header = list.getChildAt(0);
        assertEquals("Details of a confession", ((TextView) header.findViewById(R.id.txtContent)).getText().toString());
        assertEquals("0", ((TextView) header.findViewById(R.id.txtCommentCount)).getText().toString());
        assertEquals("school", ((TextView) header.findViewById(R.id.txtCategory1)).getText().toString());
        // The empty text shows once loading finds no comments.
        waitFor(() -> activity.findViewById(R.id.txtEmptyList).getVisibility() == View.VISIBLE);

        header.findViewById(R.id.checkBoxReply).performClick();
        View form = header.findViewById(R.id.viewComment);
        assertEquals(View.VISIBLE, form.getVisibility());
        // " a " fails while "ab" later passes, so the nickname's length is counted without the
        // surrounding spaces.
        submit(form, " a ", "a comment");
        assertEquals("Nickname is too short", errorShown(activity));
        closeError(activity);
        submit(form, "ab", " abc ");
        assertEquals("Comment is too short", errorShown(activity));
        closeError(activity);

        submit(form, "ab", "first comment");
        // Success adds the comment as the only item, marked as the user's own with 1, raises the
        // header count, and hides the form and the empty text.
        waitFor(() -> adapter.getCount() == 1);
        assertEquals("first comment", ((Comment) adapter.getItem(0)).getComment());
        assertEquals(1, ((Comment) adapter.getItem(0)).getIsAuthor());
        assertEquals("1", ((TextView) header.findViewById(R.id.txtCommentCount)).getText().toString());
        assertEquals(View.GONE, form.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.txtEmptyList).getVisibility());

        // out of reach, the comments stop loading and a comment stays typed for another try
        TestServer.pointAtClosedPort();
        open(post);
        // The reopened screen's comment load fails, and its footer spinner must not stay visible.
        TestServer.waitForRequests();
        assertEquals(View.GONE, activity.findViewById(R.id.progressBarFooter).getVisibility());
        header = list.getChildAt(0);
        header.findViewById(R.id.checkBoxReply).performClick();
        submit(header.findViewById(R.id.viewComment), "ab", "second comment");
        TestServer.waitForRequests();
        assertEquals("second comment", ((EditText) header.findViewById(R.id.edtComment)).getText().toString());
        assertTrue(header.findViewById(R.id.txtSubmit).isClickable());
    }

    /** Posts a comment, or a reply to the given comment, through the app's request; returns its id. */
    private static String postComment(Post post, String parentId, String text) throws InterruptedException {
        PostCommentRequest.Params params = new PostCommentRequest.Params();
        params.setPostId(String.valueOf(post.getId()));
        params.setCommId(parentId);
        params.setNickname("first");
        params.setComment(text);
        params.setUserId("-1");
        // A one-slot queue hands the id from the callback to the test; poll gives null if none
        // arrives within ten seconds.
        BlockingQueue<String> ids = new ArrayBlockingQueue<>(1);
        new PostCommentRequest(RuntimeEnvironment.getApplication()).run(params, (id, isAuthor) -> ids.add(id));
        return ids.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void commentsLikeReplyAndReport() throws Exception {
        Post post = TestServer.signUpAndPost("comments_user", "A post with comments", "work");
        // Both are made before the screen opens, so they arrive with the first load: a comment and
        // a reply to it.
        String commentId = postComment(post, null, "older comment");
        postComment(post, commentId, "older reply");
        open(post);
        // The reply is a flat adapter item right after its comment, so the count is 2.
        waitFor(() -> adapter.getCount() == 2);
        Comment comment = (Comment) adapter.getItem(0);

        // Liking shows a count of 1, checks the like, disables dislike and stores a liked action
        // in the database.
        row(0).findViewById(R.id.layoutLike).performClick();
        assertEquals("1", ((TextView) row(0).findViewById(R.id.txtLikeCount)).getText().toString());
        assertTrue(((CheckedTextView) row(0).findViewById(R.id.txtLike)).isChecked());
        assertFalse(row(0).findViewById(R.id.layoutDislike).isEnabled());
        // open and close are paired so the shared connection's open count returns to where it was.
        SQLiteDatabase db = DatabaseConnection.instance().open();
        assertTrue(new CommentActionDAO(db, activity).load().get(0).isLiked());
        DatabaseConnection.instance().close();

        row(0).findViewById(R.id.checkBoxReply).performClick();
        // Advancing the main looper 300 ms lets the form's expand animation finish before its
        // visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.viewComment).getVisibility());
        submit(row(0).findViewById(R.id.viewComment), "replier", "a reply here");
        waitFor(() -> adapter.getCount() == 3);
        // The new reply follows the older one; the comment's reply list grows to 2 while the
        // header count stays at 1, so replies do not add to the post's count.
        assertEquals("older reply", ((Reply) adapter.getItem(1)).getComment());
        assertEquals("a reply here", ((Reply) adapter.getItem(2)).getComment());
        assertEquals(2, comment.getReplies().size());
        assertEquals("1", ((TextView) list.getChildAt(0).findViewById(R.id.txtCommentCount)).getText().toString());

        // a form closed within its expand animation, with its reply still on the way, takes no row
        View box = row(0).findViewById(R.id.checkBoxReply);
        View form = row(0).findViewById(R.id.viewComment);
        // Open, send, close, with no idling between, so the reply request is still pending when
        // the form shuts.
        box.performClick();
        submit(form, "replier", "closed early");
        box.performClick();
        TestServer.waitForRequests();
        // Once every request finishes, the list still has 3 items and the form stays hidden.
        assertEquals(3, adapter.getCount());
        assertEquals(View.GONE, row(0).findViewById(R.id.viewComment).getVisibility());

        // Report asks for confirmation in the MESSAGE dialog; yes shows the thanks, stores the
        // comment id among reports, checks the report text and makes it unclickable.
        row(0).findViewById(R.id.txtReport).performClick();
        idle();
        DialogFragment report = (DialogFragment) activity.getFragmentManager().findFragmentByTag("MESSAGE");
        assertNotNull(report);
        report.getDialog().findViewById(R.id.txtYes).performClick();
        assertEquals("Thanks for your report", errorShown(activity));
        db = DatabaseConnection.instance().open();
        assertTrue(new ReportDAO(db, activity).load().contains(comment.getId()));
        DatabaseConnection.instance().close();
        assertTrue(((CheckedTextView) row(0).findViewById(R.id.txtReport)).isChecked());
        assertFalse(row(0).findViewById(R.id.txtReport).isClickable());
    }
}
