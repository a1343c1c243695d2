/*
 * Shows a paged list of posts for either a category or the user's favorites, chosen by an enum
 * position in the launching intent. initView picks the type, sets up pull-to-refresh and an
 * end-of-list scroll listener, then calls loadData. doRequest sends either a ConfessionsRequest
 * with the normalised category name or a FavoritePostsRequest with the stored token and user id.
 * Both use itemsToSkip as the start offset and report back through the same onResponse and
 * onFailure methods. There, hasNext decides whether more pages exist and updateListUI replaces or
 * appends rows on the UI thread. A footer spinner is added on demand for next pages and removed
 * when a short page arrives.
 */
package com.galritec.confesster.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.galritec.confesster.R;
import com.galritec.confesster.adapter.PostAdapter;
import com.galritec.confesster.data.Post;
import com.galritec.confesster.data.PostsHolder;
import com.galritec.confesster.http.ConfessionsRequest;
import com.galritec.confesster.http.FavoritePostsRequest;
import com.galritec.confesster.manager.DialogManager;
import com.galritec.confesster.preferences.ConfessterPreferences;
import com.galritec.confesster.utils.NetworkUtils;

import java.util.List;

public class ConfessionsActivity extends ActionBarActivity implements ConfessionsRequest.Listener, SwipeRefreshLayout.OnRefreshListener, FavoritePostsRequest.Listener {

    /**
     * Holds the position of a ConfessionType constant in values(), not its name.
     */
    private static final String EXTRAS_TYPE_POS = "EXTRAS_TYPE_POS";
    private static final String EXTRAS_CATEGORY = "EXTRAS_CATEGORY";
    /**
     * Page size. It is the offset step, and any response with fewer posts than this ends paging.
     */
    private static final int PAGE_COUNT = 50;


    private SwipeRefreshLayout swipeLayout;

    private PostAdapter adapter;
    /**
     * Start offset. Zero means a first load or a refresh, which tells updateListUI to replace
     * rows.
     */
    private int itemsToSkip = 0;
    private int offset = 0;
    /**
     * The footer spinner view, or null while none is attached. loadNextItems adds it and
     * removeFooterUI removes it.
     */
    private View footerProgress;
    private ListView listView;
    private boolean isLoading;
    private ConfessionType type;
    private String mCategory;
    /**
     * True only after a response that held a full page.
     */
    private boolean shouldLoadNext;


    public static void startThisActivity(Activity activity, int typePos, String category) {
        Intent intent = new Intent(activity, ConfessionsActivity.class);
        intent.putExtra(EXTRAS_TYPE_POS, typePos);
        intent.putExtra(EXTRAS_CATEGORY, category);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fr_categories);
        initToolBar();
        initView();

    }

    private void initToolBar() {
        // mCategory is stored here and shown as the title before doGetCategoryPosts lowercases it,
        // so the toolbar keeps the original text.
        mCategory = getIntent().getStringExtra(EXTRAS_CATEGORY);
        Toolbar toolBar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(mCategory);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }


    private void initView() {

        int typePos = getIntent().getIntExtra(EXTRAS_TYPE_POS, 0);
        // The default of 0 maps to Category, and 2 maps to FavoriteConfessions. A position outside
        // the enum throws here.
        type = ConfessionType.values()[typePos];

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeLayout.setColorSchemeResources(R.color.grey_2);
        swipeLayout.setOnRefreshListener(this);

        adapter = new PostAdapter(this);

        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // There is no footer at first, so an empty list has totalItemCount 0 and triggers
                // no load.
                if (firstVisibleItem + visibleItemCount >= totalItemCount - offset && totalItemCount > 0) {
                    loadNextItems();
                }
            }
        });
        loadData();
    }

    private void loadData() {
        // When offline, no request is made. The refresh spinner stops and an error dialog is
        // shown.
        boolean isNetworkOk = NetworkUtils.isOn(ConfessionsActivity.this);
        if (isNetworkOk) {
            doRequest();
        } else {
            swipeLayout.setRefreshing(false);
            DialogManager.showError(this, getResources().getString(R.string.no_network));
        }
    }

    private void doRequest() {
        // Every type other than FavoriteConfessions, MyConfessions included, goes to the category
        // request.
        if (type == ConfessionType.FavoriteConfessions) {
            doGetFavoritePosts();
        } else {
            doGetCategoryPosts();
        }

    }


    private void doGetCategoryPosts() {
        // Removes spaces and lowercases, for example "Friend Zone" becomes "friendzone". The
        // result is stored back for later pages.
        mCategory = mCategory.toLowerCase().replaceAll(" ", "");

        ConfessionsRequest.Params params = new ConfessionsRequest.Params();
        params.setType(null);
        params.setCategoryName(mCategory);
        params.setStart(String.valueOf(itemsToSkip));

        ConfessionsRequest request = new ConfessionsRequest(this);
        // Checked again because loadNextItems reaches here without going through loadData.
        // onFailure then undoes the offset step.
        boolean isNetworkOk = NetworkUtils.isOn(ConfessionsActivity.this);
        if (isNetworkOk) {
            request.run(params, this);
        } else {
            DialogManager.showError(this, getResources().getString(R.string.no_network));
            onFailure();
        }
    }

    private void doGetFavoritePosts() {
        // Get tokens and UID
        ConfessterPreferences pref = new ConfessterPreferences(this);
        // Stored values are sent as they are, without the placeholders that the compose screen
        // uses.
        String accessToken = pref.getAccessToken();
        String userId = pref.getUserId();


        // Build request
        FavoritePostsRequest.Params params = new FavoritePostsRequest.Params();
        params.setOffSet(String.valueOf(itemsToSkip));
        params.setAccessToken(accessToken);
        params.setUserId(userId);

        FavoritePostsRequest request = new FavoritePostsRequest(this);
        boolean isNetworkOk = NetworkUtils.isOn(ConfessionsActivity.this);
        if (isNetworkOk) {
            request.run(params, this);
        } else {
            DialogManager.showError(this, getResources().getString(R.string.no_network));
            onFailure();
        }
    }


    private void loadNextItems() {


        if (shouldLoadNext && !isLoading) {
            // Set before the request. It is cleared in updateListUI or onFailure.
            isLoading = true;

            // The footer is added on the first next-page load. Because removeFooterUI sets it to
            // null, it can be added again after a refresh.
            if (footerProgress == null) {
                footerProgress = getLayoutInflater().inflate(R.layout.footer, null);
                listView.addFooterView(footerProgress);
            }

            // Example: the offset goes from 0 to 50 for the second page.
            itemsToSkip += PAGE_COUNT;
            doRequest();
        }
    }

    @Override
    public void onFailure() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A failed next page is asked for again on the next scroll.
                if (itemsToSkip > 0) {
                    itemsToSkip -= PAGE_COUNT;
                }
                // Clears the guard and the refresh spinner but leaves the footer and
                // shouldLoadNext alone, so the next scroll retries the same offset.
                isLoading = false;
                swipeLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onResponse(PostsHolder holder) {
        // hasNext runs on the calling thread, but its footer removal is posted to the UI thread.
        hasNext(holder);
        updateListUI(holder);
    }


    private void hasNext(PostsHolder holder) {
        List<Post> postsList = holder.getPostList();
        // A page of 50 allows another request, while 49 or fewer, an empty page included, removes
        // the footer.
        if (postsList.size() < PAGE_COUNT) {
            shouldLoadNext = false;
            removeFooterUI();
        } else {
            shouldLoadNext = true;
        }
    }

    private void updateListUI(final PostsHolder holder) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isLoading = false;
                // An offset of 0 means a first load or a refresh, so the rows are replaced.
                // Otherwise the page is appended.
                if (itemsToSkip == 0) {
                    adapter.updateData(holder.getPostList());
                } else {
                    adapter.addData(holder.getPostList());
                }
                swipeLayout.setRefreshing(false);
            }
        });

    }

    private void removeFooterUI() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (footerProgress != null) {
                    // Set to null so that a second removal does nothing and loadNextItems can add
                    // a fresh footer.
                    listView.removeFooterView(footerProgress);
                    footerProgress = null;
                }
            }
        });
    }

    /**
     * Refresh contents
     */
    @Override
    public void onRefresh() {
        // Resetting to 0 before loading makes the response replace the list. shouldLoadNext stays
        // as it was until that response arrives.
        itemsToSkip = 0;
        removeFooterUI();
        loadData();
    }


    public enum ConfessionType {
        /**
         * The intent carries ordinal positions, so reordering these constants changes which list a
         * caller opens.
         */
        Category, MyConfessions, FavoriteConfessions
    }
}
