/*
 * Drives the compose, search, category and favorites screens under Robolectric against the test
 * server, which setUp starts before every test. Tests act through the real views, menu items and
 * dialogs, wait on the main looper with TestServer's helpers until a count or visibility changes,
 * and check what the server stored. pickCategories, send, clickUp and drawerLocked keep the view
 * plumbing out of the test bodies.
 */
package com.galritec.confesster;

import static com.galritec.confesster.TestServer.closeError;
import static com.galritec.confesster.TestServer.errorShown;
import static com.galritec.confesster.TestServer.idle;
import static com.galritec.confesster.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;

import android.app.DialogFragment;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galritec.confesster.activity.ComposePostActivity;
import com.galritec.confesster.activity.ConfessionsActivity;
import com.galritec.confesster.activity.MainActivity;
import com.galritec.confesster.activity.SearchActivity;
import com.galritec.confesster.data.Post;
import com.galritec.confesster.fragment.CategoryFragment;
import com.galritec.confesster.http.FavoriteRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ComposeSearchTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    /**
     * Opens the category dialog from the plus button, clicks the given rows in order and confirms
     * with Done; rows are child indexes, so they must be on screen.
     */
    private static void pickCategories(ComposePostActivity compose, int... rows) {
        compose.findViewById(R.id.txtPlusCategory).performClick();
        // Lets the fragment transaction run so the dialog can be found by its tag.
        idle();
        DialogFragment dialog = (DialogFragment) compose.getFragmentManager().findFragmentByTag("CATEGORY");
        ListView list = (ListView) dialog.getDialog().findViewById(R.id.listView);
        for (int row : rows) {
            list.getChildAt(row).performClick();
        }
        dialog.getDialog().findViewById(R.id.txtDone).performClick();
        // Lets the dialog close and the chosen tags be laid out.
        idle();
    }

    private static void send(ComposePostActivity compose) {
        // Sends as the toolbar would, with a fake menu item carrying the send id.
        compose.onOptionsItemSelected(new RoboMenuItem(R.id.action_send));
    }

    @Test
    public void composeChecksAndPosts() throws Exception {
        ComposePostActivity compose = Robolectric.buildActivity(ComposePostActivity.class).setup().get();
        // The nanoTime suffix keeps the text unique, so the later equality check matches this
        // post.
        String text = "Composed confession about sports " + System.nanoTime();
        ((EditText) compose.findViewById(R.id.edtConfession)).setText(text);
        // The text is long enough, so the only complaint is the missing category.
        send(compose);
        assertEquals("Choose at least one category", errorShown(compose));
        closeError(compose);

        // Four rows for a limit of three: the fourth brings a toast and only three tags are kept.
        pickCategories(compose, 0, 1, 2, 3);
        assertEquals("You can choose at most 3 categories", ShadowToast.getTextOfLatestToast());
        LinearLayout tags = (LinearLayout) compose.findViewById(R.id.layoutCategoryHolder);
        assertEquals(3, tags.getChildCount());
        tags.getChildAt(0).findViewById(R.id.layoutTag).performClick();
        assertEquals(2, tags.getChildCount());

        ((EditText) compose.findViewById(R.id.edtConfession)).setText(" 12345678901234567890 ");
        // Twenty digits with spaces around them are still too short.
        send(compose);
        assertEquals("Your confession is too short", errorShown(compose));
        closeError(compose);

        ((EditText) compose.findViewById(R.id.edtConfession)).setText(text);
        send(compose);
        // The compose activity finishing marks a successful send.
        waitFor(compose::isFinishing);
        // The new post heads the "hate" listing and has "love" as its first category, so both
        // remaining tags reached the server.
        assertEquals(text, TestServer.posts("hate").get(0).getConfession());
        assertEquals("love", TestServer.posts("hate").get(0).getCat1());
    }

    @Test
    public void searchListsMatches() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        idle();
        search.getSupportActionBar().openOptionsMenu();
        idle();
        SearchView view = (SearchView) search.findViewById(R.id.action_search);
        // An empty query only shows the search placeholder image, not the no-network one.
        view.setQuery("", true);
        idle();
        assertEquals(View.GONE, search.findViewById(R.id.imgNoNetwork).getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.imgSearch).getVisibility());

        view.setQuery("SWEETS NUMBER", true);
        waitFor(() -> search.mAdapter.getCount() == 50);
        idle();
        // a failed next page is asked for again on the next scroll
        TestServer.failNextPage(search.mListView);
        // Scrolling to the last row asks for the next page; reaching 55 shows the five further
        // results came after the injected failure.
        search.mListView.setSelection(search.mListView.getCount() - 1);
        waitFor(() -> search.mAdapter.getCount() == 55);
        // A new query replaces the results instead of appending, so the count drops to 11.
        view.setQuery("SWEETS NUMBER 1", true);
        waitFor(() -> search.mAdapter.getCount() == 11);
        view.setQuery("no such confession anywhere", true);
        waitFor(() -> search.findViewById(R.id.txtEmptyList).getVisibility() == View.VISIBLE);
    }

    @Test
    public void confessionsActivityListsCategory() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // startThisActivity only records the intent on the shadow; building the next activity from
        // it keeps the extras exactly as the app set them.
        ConfessionsActivity.startThisActivity(main, ConfessionsActivity.ConfessionType.Category.ordinal(), "When I Was Kid");
        Intent intent = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        ConfessionsActivity confessions = Robolectric.buildActivity(ConfessionsActivity.class, intent).setup().get();
        assertEquals("When I Was Kid", confessions.getSupportActionBar().getTitle());
        ListView list = (ListView) confessions.findViewById(R.id.listView);
        // The adapter may still be null right after setup, hence the null check.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 50);
        // A refresh reloads from the first page, so the count settles at exactly 50.
        confessions.onRefresh();
        waitFor(() -> list.getAdapter().getCount() == 50);

        // One post from another category plus every post listed under "wheniwaskid" are favorited
        // through the app's request.
        Post own = TestServer.signUpAndPost("fan", "A confession to keep among favorites", "general");
        new FavoriteRequest(main).run(own.getId());
        for (Post post : TestServer.posts("wheniwaskid")) {
            new FavoriteRequest(main).run(post.getId());
        }
        // All favorite requests must land before the favorites list loads.
        TestServer.waitForRequests();
        ConfessionsActivity.startThisActivity(main, ConfessionsActivity.ConfessionType.FavoriteConfessions.ordinal(), null);
        ConfessionsActivity favorites = Robolectric.buildActivity(ConfessionsActivity.class,
                org.robolectric.Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
        ListView favoriteList = (ListView) favorites.findViewById(R.id.listView);
        waitFor(() -> favoriteList.getAdapter().getCount() == 50);
        TestServer.failNextPage(favoriteList);
        favoriteList.setSelection(49);
        // The wrapped adapter counts footer views, so they are subtracted; 51 means the page after
        // the injected failure arrived.
        waitFor(() -> favoriteList.getAdapter().getCount() - favoriteList.getFooterViewsCount() == 51);
    }

    @Test
    public void categoryFragmentInMain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Adding the fragment to the main container retitles the toolbar and locks the drawer;
        // going up removes it and restores the app title.
        CategoryFragment fragment = CategoryFragment.newInstance("When I Was Kid");
        main.getFragmentManager().beginTransaction().add(R.id.fragmentContainer, fragment, CategoryFragment.TAG).commit();
        idle();
        assertEquals("When I Was Kid", main.getSupportActionBar().getTitle());
        waitFor(() -> fragment.mAdapter.getCount() >= 50);
        assertTrue(drawerLocked(main));
        assertTrue(clickUp(main));
        assertEquals("Confesster", main.getSupportActionBar().getTitle());
        assertFalse(fragment.isAdded());

        // A second category checks that going up also unlocks the drawer and leaves a navigation
        // icon on the toolbar.
        CategoryFragment again = CategoryFragment.newInstance("Sport");
        main.getFragmentManager().beginTransaction().add(R.id.fragmentContainer, again, CategoryFragment.TAG).commit();
        idle();
        assertEquals("Sport", main.getSupportActionBar().getTitle());
        assertTrue(clickUp(main));
        assertFalse(again.isAdded());
        assertFalse(drawerLocked(main));
        assertNotNull(((android.support.v7.widget.Toolbar) main.getToolbarView()).getNavigationIcon());
    }

    /**
     * Clicks the first shown ImageButton among the toolbar's children, the up button here, and
     * idles; false means the toolbar shows none.
     */
    private static boolean clickUp(MainActivity main) {
        ViewGroup toolbar = (ViewGroup) main.getToolbarView();
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton && toolbar.getChildAt(i).isShown()) {
                toolbar.getChildAt(i).performClick();
                idle();
                return true;
            }
        }
        return false;
    }

    /**
     * True when the start drawer is locked closed, as while a category fragment is shown.
     */
    private static boolean drawerLocked(MainActivity main) {
        android.support.v4.widget.DrawerLayout drawer =
                (android.support.v4.widget.DrawerLayout) main.findViewById(R.id.drawer_layout);
        return drawer.getDrawerLockMode(android.view.Gravity.START)
                == android.support.v4.widget.DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
    }
}
