/*
 * Posts one long confession under "sad" in setUp, opens CategoryActivity for "Sad" and takes the
 * first list child as that post's card. The tests tap like, dislike, favorite, share, the category
 * label and the card itself. They check counts, checked and enabled states, the rows stored
 * through PostActionDAO and FavoriteDAO, the server's counts, and the intents started. reload()
 * refreshes the list and takes the card again, so views read after it come from the new card.
 * storedAction requires exactly one stored action for the post.
 */
package com.galritec.confesster;

import static com.galritec.confesster.TestServer.idle;
import static com.galritec.confesster.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.galritec.confesster.activity.CategoryActivity;
import com.galritec.confesster.activity.PostDetailsActivity;
import com.galritec.confesster.data.Action;
import com.galritec.confesster.data.Post;
import com.galritec.confesster.db.DatabaseConnection;
import com.galritec.confesster.db.dao.FavoriteDAO;
import com.galritec.confesster.db.dao.PostActionDAO;
import com.galritec.confesster.preferences.ConfessterPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The actions on a post card, in a category list.
 */
@RunWith(RobolectricTestRunner.class)
public class PostCardTest {

    /**
     * 60 NUL characters, each replaced by the ten digits, give a 600-character text.
     */
    private static final String LONG_TEXT = new String(new char[60]).replace("\0", "0123456789");

    private Post post;
    private CategoryActivity activity;
    /**
     * Replaced by reload(); views read from an earlier card are stale after that.
     */
    private View card;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        post = TestServer.signUpAndPost("card_user", LONG_TEXT, "sad");
        activity = Robolectric.buildActivity(CategoryActivity.class,
                new Intent().putExtra(CategoryActivity.EXTRAS_CATEGORY, "Sad")).setup().get();
        // Waits for more than one child, so the card row exists before it is taken.
        waitFor(() -> activity.mListView.getChildCount() > 1);
        card = activity.mListView.getChildAt(0);
    }

    private TextView text(int id) {
        return (TextView) card.findViewById(id);
    }

    /**
     * Exactly one row whose id is the post's shows that a second vote updates the same row rather
     * than adding one.
     */
    private Action storedAction() {
        SQLiteDatabase db = DatabaseConnection.instance().open();
        List<Action> actions = new PostActionDAO(db, activity).load();
        DatabaseConnection.instance().close();
        assertEquals(1, actions.size());
        assertEquals((long) post.getId(), actions.get(0).getActionId());
        return actions.get(0);
    }

    @Test
    public void voteFavoriteAndLongText() throws Exception {
        // The card shows 515 characters of the 600-character text and offers read more.
        assertEquals(515, text(R.id.txtContent).getText().length());
        assertEquals(View.VISIBLE, text(R.id.txtReadMore).getVisibility());

        card.findViewById(R.id.layoutLike).performClick();
        assertEquals("1", text(R.id.txtLikeCount).getText().toString());
        assertTrue(((CheckedTextView) text(R.id.lineLike)).isChecked());
        // The like control is disabled after one like, so it cannot be sent twice.
        assertFalse(card.findViewById(R.id.layoutLike).isEnabled());
        assertTrue(storedAction().isLiked());

        reload();
        // A dislike after a like moves the vote: likes go from 1 to 0 and dislikes to 1.
        card.findViewById(R.id.layoutDislike).performClick();
        assertEquals("0", text(R.id.txtLikeCount).getText().toString());
        assertEquals("1", text(R.id.txtDislikeCount).getText().toString());
        reload();
        assertFalse(((CheckedTextView) text(R.id.lineLike)).isChecked());
        assertTrue(((CheckedTextView) text(R.id.lineDislike)).isChecked());
        assertTrue(storedAction().isDisliked());
        assertFalse(card.findViewById(R.id.layoutDislike).isEnabled());
        // Waits until the server's judges count for the first sad post reaches "1", then checks
        // its approves count.
        waitFor(() -> judges().equals("1"));
        assertEquals("1", TestServer.posts("sad").get(0).getApproves());

        text(R.id.txtFavorite).performClick();
        assertTrue(((CheckedTextView) text(R.id.txtFavorite)).isChecked());
        SQLiteDatabase db = DatabaseConnection.instance().open();
        assertTrue(new FavoriteDAO(db, activity).load().contains(post.getId()));
        DatabaseConnection.instance().close();

        ConfessterPreferences prefs = new ConfessterPreferences(activity);
        // Clearing the token and user id signs the user out in preferences only; tapping favorite
        // then raises the sign-in dialog and leaves the box checked.
        prefs.setAccessToken(null);
        prefs.setUserId(null);
        text(R.id.txtFavorite).performClick();
        idle();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("REQUIRE_LOGIN"));
        assertTrue(((CheckedTextView) text(R.id.txtFavorite)).isChecked());
    }

    /** Lets the votes land, pulls to refresh and takes the post's card as the list shows it again. */
    private void reload() throws InterruptedException {
        // Waits for the votes to land first, so the refreshed list carries them.
        TestServer.waitForRequests();
        activity.onRefresh();
        TestServer.waitForRequests();
        card = activity.mListView.getChildAt(0);
    }

    /**
     * Turns any exception from the server call into an AssertionError, so it can sit inside the
     * waitFor condition.
     */
    private String judges() {
        try {
            return TestServer.posts("sad").get(0).getJudges();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void shareCategoryAndOpen() {
        card.findViewById(R.id.imgShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the first 70 characters, "...", then the share_post string.
        assertEquals(LONG_TEXT.substring(0, 70) + "..." + activity.getString(R.string.share_post),
                send.getStringExtra(Intent.EXTRA_TEXT));

        // The category label finishes this activity and starts a CategoryActivity for "Sad".
        text(R.id.txtCategory1).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("Sad", shadowOf(activity).getNextStartedActivity()
                .getStringExtra(CategoryActivity.EXTRAS_CATEGORY));

        card.findViewById(R.id.cardViewPost).performClick();
        // getNextStartedActivity takes started intents in order, so this is the one the card click
        // started.
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostDetailsActivity.class.getName(), details.getComponent().getClassName());
        Post opened = details.getParcelableExtra(PostDetailsActivity.EXTRAS_POST);
        assertEquals(post.getId(), opened.getId());
        // The post handed to the details screen is already marked read.
        assertTrue(opened.isRead());
    }
}
