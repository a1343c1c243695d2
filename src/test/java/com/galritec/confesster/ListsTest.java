/*
 * Exercises MainActivity's tab pager and CategoryActivity's lists against TestServer. The tests
 * cover a first page of 50 posts, the next page loaded when the list is scrolled to the bottom, a
 * retry after TestServer.failNextPage, the count back at 50 after refresh or resume, the compose
 * button per tab, the login prompt on the explicit tab, and the no-network image. typeTab finds a
 * tab fragment by its "EXTRAS_TYPE" argument. scrollToBottom wraps the jump to the last row in
 * idles, so loads it triggers get going before the caller waits.
 */
package com.galritec.confesster;

import static com.galritec.confesster.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.galritec.confesster.activity.CategoryActivity;
import com.galritec.confesster.activity.MainActivity;
import com.galritec.confesster.fragment.CategoriesFragment;
import com.galritec.confesster.fragment.TypeFragment;

import com.google.android.gms.analytics.Tracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Home tabs and category lists, against the replacement seeded with 55 "wheniwaskid" posts.
 */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    /**
     * Searches every attached fragment, so the pager must already have created the tab; otherwise
     * it throws AssertionError naming the type.
     */
    private static TypeFragment typeTab(Activity activity, String type) {
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragment instanceof TypeFragment && type.equals(fragment.getArguments().getString("EXTRAS_TYPE"))) {
                return (TypeFragment) fragment;
            }
        }
        throw new AssertionError("no tab " + type);
    }

    private static void scrollToBottom(ListView list) {
        // Idles first so the list is laid out with the latest adapter data before selecting its
        // last row.
        TestServer.idle();
        list.setSelection(list.getCount() - 1);
        TestServer.idle();
    }

    @Test
    public void homeListsTypesWithPagingAndRefresh() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        TypeFragment trending = typeTab(main, "trending");
        assertTrue(ShadowLog.getLogsForTag(Tracker.LOG_TAG).stream()
                .anyMatch(log -> log.msg.equals("screenview: Trending")));
        // The first page holds exactly 50 posts.
        waitFor(() -> trending.mAdapter.getCount() == 50);

        // a failed next page is asked for again on the next scroll
        TestServer.failNextPage(trending.mListView);
        scrollToBottom(trending.mListView);
        // More than 50 posts means the page that failed was asked for again by this scroll and
        // arrived.
        waitFor(() -> trending.mAdapter.getCount() > 50);
        trending.mListView.setSelection(0);
        // Pausing and resuming after scrolling back to the top reloads the tab, so it again holds
        // only the first 50.
        controller.pause().resume();
        TestServer.waitForRequests();
        assertEquals(50, trending.mAdapter.getCount());

        scrollToBottom(trending.mListView);
        waitFor(() -> trending.mAdapter.getCount() > 50);
        trending.mListView.setSelection(0);
        trending.onRefresh();
        // Waits both for the count and for the refresh spinner to stop, so a still-running refresh
        // cannot pass the check.
        waitFor(() -> trending.mAdapter.getCount() == 50 && !trending.mSwipeLayout.isRefreshing());

        View compose = main.findViewById(R.id.imgCompose);
        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The compose button is not clickable on tab 0, which the next test shows to be the
        // categories tab, but is clickable on tab 4.
        assertFalse(compose.isClickable());
        pager.setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(compose.isClickable());

        TypeFragment explicit = typeTab(main, "explicit");
        TestServer.waitForRequests();
        // No one is signed in during this test, so the explicit tab shows its login layout and
        // loads no posts.
        assertEquals(View.VISIBLE, explicit.getView().findViewById(R.id.layoutLogin).getVisibility());
        assertEquals(0, explicit.mAdapter.getCount());
    }

    @Test
    public void categoriesTabOpensCategoryWithPaging() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The loop keeps the last CategoriesFragment it meets; if there is none, categories stays
        // null and the next line throws.
        CategoriesFragment categories = null;
        for (Fragment fragment : main.getFragmentManager().getFragments()) {
            if (fragment instanceof CategoriesFragment) {
                categories = (CategoriesFragment) fragment;
            }
        }
        ListView list = (ListView) categories.getView().findViewById(R.id.listView);
        // 16 categories, not counting header rows.
        assertEquals(16, list.getAdapter().getCount() - list.getHeaderViewsCount());
        // Builds the row at adapter position 13, header rows included, and clicks it; the asserts
        // show this opens When I Was Kid.
        list.getAdapter().getView(13, null, list).performClick();

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("When I Was Kid", intent.getStringExtra(CategoryActivity.EXTRAS_CATEGORY));
        CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        assertEquals("When I Was Kid", category.getSupportActionBar().getTitle());
        assertTrue(ShadowLog.getLogsForTag(Tracker.LOG_TAG).stream()
                .anyMatch(log -> log.msg.equals("screenview: Category When I Was Kid")));
        // getCount() minus 1 leaves out one non-post row, so this waits for at least 50 posts.
        waitFor(() -> category.mListView.getCount() - 1 >= 50);

        // a failed next page is asked for again on the next scroll
        TestServer.failNextPage(category.mListView);
        scrollToBottom(category.mListView);
        // 55 posts means the retried page brought the rest of the seeded posts.
        waitFor(() -> category.mListView.getCount() - 1 == 55);
        // A further scroll at the end loads nothing more, and the footer spinner is gone.
        scrollToBottom(category.mListView);
        TestServer.waitForRequests();
        assertEquals(55, category.mListView.getCount() - 1);
        assertEquals(View.GONE, category.findViewById(R.id.progressBarFooter).getVisibility());

        category.mListView.setSelection(0);
        category.onRefresh();
        // Refresh drops back to the first 50 posts.
        waitFor(() -> category.mListView.getCount() - 1 == 50);

        CategoryActivity stories = Robolectric.buildActivity(CategoryActivity.class,
                new Intent().putExtra(CategoryActivity.EXTRAS_CATEGORY, "Stories")).setup().get();
        TestServer.waitForRequests();
        // For the Stories category, the main spinner is hidden once loading ends.
        assertEquals(View.GONE, stories.mProgressMain.getVisibility());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the CategoryActivity built next shows the no-network image; this
        // comes last because it affects every later activity in the test.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        CategoryActivity offline = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, offline.findViewById(R.id.imgNoNetwork).getVisibility());
    }
}
