/*
 * Drives MainActivity's navigation drawer under Robolectric against TestServer. Each test taps
 * drawer rows by position, then checks the shown fragment, the action bar title, dialogs, the
 * stored preferences and database tables, and the next started activity. setUp starts TestServer
 * before each test, so a test can sign up and post before or after building the activity. start()
 * must run before tapDrawer or shown, since both read main. The asserts tie the positions to
 * screens: 1 My Confessions, 2 Favorites, 3 Settings, 4 About, 5 log out.
 */
package com.galritec.confesster;

import static com.galritec.confesster.TestServer.idle;
import static com.galritec.confesster.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.galritec.confesster.activity.MainActivity;
import com.galritec.confesster.activity.TutorialActivity;
import com.galritec.confesster.data.Post;
import com.galritec.confesster.data.PostsHolder;
import com.galritec.confesster.db.DatabaseConnection;
import com.galritec.confesster.data.Action;
import com.galritec.confesster.db.dao.CommentActionDAO;
import com.galritec.confesster.db.dao.FavoriteDAO;
import com.galritec.confesster.db.dao.PostActionDAO;
import com.galritec.confesster.db.dao.ReportDAO;
import com.galritec.confesster.fragment.PostsBaseFragment;
import com.galritec.confesster.preferences.ConfessterPreferences;
import com.google.android.gms.analytics.Tracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The drawer's screens: my confessions, favorites, settings, about and log out.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * Set by start(); null until then.
     */
    private MainActivity main;
    private ConfessterPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    /**
     * setup() takes the activity through its whole start lifecycle, and the idle afterwards lets
     * the work it posted run before any assert.
     */
    private void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        prefs = new ConfessterPreferences(main);
        idle();
    }

    private void tapDrawer(int position) {
        ListView drawer = (ListView) main.findViewById(R.id.listViewDrawer);
        // The row is taken from the currently laid-out children and passed as view, position and
        // id alike; the idle after it runs whatever the click posted before the caller looks at
        // the screen.
        drawer.performItemClick(drawer.getChildAt(position), position, position);
        idle();
    }

    /**
     * Casts whatever fragment fills fragmentContainer, so it throws ClassCastException if that
     * fragment is not a PostsBaseFragment.
     */
    private PostsBaseFragment shown() {
        return (PostsBaseFragment) main.getFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    @Test
    public void signedOutGetsSignInDialog() throws Exception {
        // No user has signed up yet, so taps on the first two screens must bring up the sign-in
        // dialog instead.
        start();
        tapDrawer(1);
        assertNotNull(main.getFragmentManager().findFragmentByTag("REQUIRE_LOGIN"));
        ((DialogFragment) main.getFragmentManager().findFragmentByTag("REQUIRE_LOGIN")).dismiss();
        // Lets the dismissal finish, so the next lookup by tag finds a dialog raised by the second
        // tap.
        idle();
        tapDrawer(2);
        assertNotNull(main.getFragmentManager().findFragmentByTag("REQUIRE_LOGIN"));
        // The favorites screen must not open behind the dialog.
        assertNull(main.getFragmentManager().findFragmentByTag("FAVORITE"));

        ((DialogFragment) main.getFragmentManager().findFragmentByTag("REQUIRE_LOGIN")).dismiss();
        // Signing up after the activity has started shows that the drawer checks sign-in at tap
        // time: the same tap now opens the favorites fragment.
        TestServer.signUpAndPost("drawer_user", "Signed in after the dialog", "friends");
        tapDrawer(2);
        assertNotNull(main.getFragmentManager().findFragmentByTag("FAVORITE"));
    }

    @Test
    public void myConfessionsShowLabels() throws Exception {
        // The user signs up and posts before the activity starts, so it starts signed in.
        Post post = TestServer.signUpAndPost("my_user", "My own confession here", "depressed");
        start();
        tapDrawer(1);
        assertEquals("My Confessions", main.getSupportActionBar().getTitle());
        // waitFor polls until the server's answer has filled the adapter with the one post.
        waitFor(() -> shown().mAdapter.getCount() == 1);
        assertEquals(post.getId(), shown().mAdapter.getItem(0).getId());
        View card = shown().mListView.getChildAt(1);
        // On the user's own confessions, the card shows the unread label and hides the date.
        assertEquals(View.VISIBLE, card.findViewById(R.id.txtUnread).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.txtDate).getVisibility());
        // Tracker logs the screen view with a message ending in the action bar title.
        assertTrue(ShadowLog.getLogsForTag(Tracker.LOG_TAG).stream()
                .anyMatch(log -> log.msg.endsWith("My Confessions")));
    }

    @Test
    public void favoritesListUnfavoriteAndScreens() throws Exception {
        Post post = TestServer.signUpAndPost("fav_user", "A favorite confession", "cheating");
        // Favorites the post through the request class before the activity exists, and waits until
        // the server has it.
        new com.galritec.confesster.http.FavoriteRequest(org.robolectric.RuntimeEnvironment.getApplication()).run(post.getId());
        TestServer.waitForRequests();
        start();
        tapDrawer(2);
        assertEquals("Favorites", main.getSupportActionBar().getTitle());
        waitFor(() -> shown().mAdapter.getCount() == 1);
        // Each DAO use is wrapped in an open and close pair on the shared connection.
        SQLiteDatabase db = DatabaseConnection.instance().open();
        assertTrue(new FavoriteDAO(db, main).load().contains(post.getId()));
        DatabaseConnection.instance().close();
        CheckedTextView favorite = (CheckedTextView) shown().mListView.getChildAt(1).findViewById(R.id.txtFavorite);
        assertTrue(favorite.isChecked());
        // Unfavoriting takes the card off the list at once, with no idle in between.
        favorite.performClick();
        assertEquals(0, shown().mAdapter.getCount());
        // Keeps the favorites fragment so an answer can be handed to it after Settings replaces
        // it.
        PostsBaseFragment favorites = shown();

        tapDrawer(3);
        assertEquals("Settings", main.getSupportActionBar().getTitle());
        // A favorites answer that arrives once Settings is shown is dropped.
        PostsHolder late = new PostsHolder();
        late.getPostList().add(post);
        // The late answer holds one post, yet the title stays Settings and the list is not brought
        // back.
        favorites.onResponse(late);
        idle();
        assertEquals("Settings", main.getSupportActionBar().getTitle());
        // The Settings header names the signed-in user.
        assertTrue(((TextView) main.findViewById(R.id.txtTitle)).getText().toString().startsWith("Signed in as: fav_user"));
        tapDrawer(4);
        assertEquals("About", main.getSupportActionBar().getTitle());
    }

    @Test
    public void logoutClearsUserAndTables() throws Exception {
        TestServer.signUpAndPost("logout_user", "A confession before logout", "friends");
        start();
        // Puts one row into each of the four tables that log out must empty.
        SQLiteDatabase db = DatabaseConnection.instance().open();
        new FavoriteDAO(db, main).insert(1);
        new ReportDAO(db, main).insert(2);
        Action action = new Action();
        // The same action, id 3, goes into both the post and comment action tables.
        action.setActionId(3);
        new PostActionDAO(db, main).insert(action);
        new CommentActionDAO(db, main).insert(action);
        DatabaseConnection.instance().close();
        tapDrawer(5);
        // Position 5 opens a confirm dialog tagged MESSAGE; the Yes click runs at once, so the
        // checks follow with no idle.
        DialogFragment dialog = (DialogFragment) main.getFragmentManager().findFragmentByTag("MESSAGE");
        dialog.getDialog().findViewById(R.id.txtYes).performClick();
        assertNull(prefs.getAccessToken());
        assertNull(prefs.getUserId());
        assertNull(prefs.getUserName());
        db = DatabaseConnection.instance().open();
        assertTrue(new FavoriteDAO(db, main).load().isEmpty());
        assertTrue(new ReportDAO(db, main).load().isEmpty());
        assertTrue(new PostActionDAO(db, main).load().isEmpty());
        assertTrue(new CommentActionDAO(db, main).load().isEmpty());
        DatabaseConnection.instance().close();
        // Logging out finishes MainActivity and starts TutorialActivity next.
        assertTrue(main.isFinishing());
        assertEquals(TutorialActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
