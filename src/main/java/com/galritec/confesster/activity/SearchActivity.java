/*
 * Runs a text search for posts and shows the results in a list that loads further pages as the
 * user scrolls. Submitting the query in the toolbar SearchView clears the list and requests the
 * first page. Reaching the end of the list raises itemsToSkip and requests the next page of
 * PAGE_COUNT posts, and pull-to-refresh reloads from the first page. Results arrive through the
 * SearchRequest listener: onResponse replaces or appends rows and uses the page size to decide
 * whether more pages exist, while onFailure undoes the page step. The scroll handler and these
 * callbacks share isLoading, shouldLoadNext, itemsToSkip and mProgressFooter, which stop the
 * handler from starting a second page request while one is pending.
 */
package com.galritec.confesster.activity;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galritec.confesster.R;
import com.galritec.confesster.adapter.PostAdapter;
import com.galritec.confesster.data.Post;
import com.galritec.confesster.data.PostsHolder;
import com.galritec.confesster.http.SearchRequest;
import com.galritec.confesster.manager.DialogManager;
import com.galritec.confesster.utils.NetworkUtils;

import java.util.List;

public class SearchActivity extends ActionBarActivity implements SearchRequest.Listener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Page size: the request's start value grows by this much per page, and a page shorter than
     * this means there is nothing more to load.
     */
    private static final int PAGE_COUNT = 50;

    public ListView mListView;

    public View mProgressMain;

    public SwipeRefreshLayout mSwipeLayout;

    public PostAdapter mAdapter;
    private boolean isLoading;
    /**
     * Start offset sent with each request. A value of 0 marks a first page, which replaces the
     * list instead of appending to it; after two scrolled pages it is 100.
     */
    private int itemsToSkip = 0;
    /**
     * Stays 0 here, so the scroll handler fires only when the last row is on screen.
     */
    private int offset = 0;

    private View mProgressFooter;
    /**
     * Stays false until a response returns a full page, so scrolling before any results never
     * requests more.
     */
    private boolean shouldLoadNext;
    private ImageView mImgNoNetwork;
    private ImageView mImgSearch;
    private TextView mTxtEmptyList;

    private String mSearchText;

    public static void startThisActivity(Activity activity) {
        final Intent intent = new Intent(activity, SearchActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_search);

        initView();
        initToolBar();
    }

    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
        toolbar.setTitle(getResources().getString(R.string.search));
        setSupportActionBar(toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.search_view_menu, menu);
        initSearchMenuItem(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_search:
                onSearchRequested();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void initSearchMenuItem(Menu menu) {
        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // The box is shown expanded, so the query can be typed at once.
        searchView.setIconified(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String searchText) {
                // search reads mSearchText, which onQueryTextChange keeps equal to the box's text,
                // not the submitted string parameter.
                searchView.clearFocus();
                search();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String searchText) {
                // Each keystroke only stores the text; no request is made until the query is
                // submitted or the list is refreshed.
                mSearchText = searchText;
                return true;
            }
        });
    }

    private void initView() {
        mProgressMain = findViewById(R.id.progressBarMain);
        mImgNoNetwork = (ImageView) findViewById(R.id.imgNoNetwork);
        mImgSearch = (ImageView) findViewById(R.id.imgSearch);
        mTxtEmptyList = (TextView) findViewById(R.id.txtEmptyList);

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mSwipeLayout.setColorSchemeResources(R.color.orange);
        mSwipeLayout.setProgressViewOffset(false, 0, 200);
        mSwipeLayout.setOnRefreshListener(this);

        mAdapter = new PostAdapter(this);
        mListView = (ListView) findViewById(R.id.listView);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: with 50 rows and offset 0, lastItem is 50. When rows 42 to 49 are on
                // screen, 42 + 8 = 50 >= 50, so a next page is asked for. This runs on every
                // scroll callback, and doLoadNextData's guards filter out the repeats.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                final int lastItem = totalItemCount - offset;
                if (totalItemCount != 0
                        && (lastInScreen >= lastItem)
                        && totalItemCount > 0) {
                    doLoadNextData();
                }
            }
        });
    }

    private void search() {
        // A new search always starts from the first page with an empty list.
        mAdapter.clear();
        itemsToSkip = 0;
        mProgressMain.setVisibility(View.VISIBLE);
        doLoadData();
    }

    private void doLoadData() {
        // An empty query sends no request. onFailure is called instead, to stop the progress views
        // and undo any page step.
        if (!TextUtils.isEmpty(mSearchText)) {
            if (NetworkUtils.isOn(this)) {
                mImgNoNetwork.setVisibility(View.GONE);
                mImgSearch.setVisibility(View.GONE);
                mTxtEmptyList.setVisibility(View.GONE);
                doSearch();
            } else {
                mProgressMain.setVisibility(View.GONE);
                mImgSearch.setVisibility(View.GONE);
                mImgNoNetwork.setVisibility(View.VISIBLE);
                // Same cleanup as a failed request: the progress views are hidden and any pending
                // page step is undone.
                onFailure();
            }
        } else {
            onFailure();
        }
    }

    private void doSearch() {
        final SearchRequest.Params params = new SearchRequest.Params();
        params.setSearchText(mSearchText);
        // The start is sent as a string of itemsToSkip, for example "50" for the second page.
        params.setStart(String.valueOf(itemsToSkip));

        final SearchRequest searchRequest = new SearchRequest(this);
        searchRequest.run(params, this);
    }

    @Override
    public void onResponse(PostsHolder postsHolder) {
        // updateListUI reads itemsToSkip to choose between replacing and appending rows; hasNext
        // then sets shouldLoadNext from the page size.
        updateListUI(postsHolder);
        hasNext(postsHolder);
    }

    @Override
    public void onFailure() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A failed next page is asked for again on the next scroll.
                if (itemsToSkip > 0) {
                    // Example: a request for the third page raised itemsToSkip to 100. The failure
                    // drops it back to 50, and the next scroll raises it to 100 again. A first
                    // page stays at 0.
                    itemsToSkip -= PAGE_COUNT;
                }
                isLoading = false;
                mSwipeLayout.setRefreshing(false);
                mProgressMain.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    private void refresh() {
        if (NetworkUtils.isOn(this)) {
            mImgNoNetwork.setVisibility(View.GONE);
            // Resets to the first page and drops the footer so the reload replaces the list; the
            // query kept in mSearchText is reused.
            itemsToSkip = 0;
            removeFooterUI();

            doLoadData();
        } else {
            mSwipeLayout.setRefreshing(false);
            final int size = mListView.getCount();
            // Without a network, the error dialog appears only when rows are already listed; an
            // empty list just stops the refresh spinner.
            if (size > 0) {
                DialogManager.showError(this, getResources().getString(R.string.no_network));
            }
        }
    }

    private void hasNext(PostsHolder postsHolder) {
        final List<Post> postList = postsHolder.getPostList();
        // Example: 50 posts means another page may exist; 49 posts, or none, stops further loading
        // and removes the footer.
        if (postList.size() < PAGE_COUNT) {
            shouldLoadNext = false;
            removeFooterUI();
        } else {
            shouldLoadNext = true;
        }
    }

    private void updateListUI(final PostsHolder postsHolder) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSwipeLayout.setRefreshing(false);
                mProgressMain.setVisibility(View.GONE);
                mImgSearch.setVisibility(View.GONE);
                // isLoading is cleared here so the next scroll can request another page.
                isLoading = false;
                if (postsHolder.getPostList().size() > 0) {
                    mTxtEmptyList.setVisibility(View.GONE);
                    // itemsToSkip of 0 means this response is a first page (a new search or a
                    // refresh), so it replaces the rows; any other value appends.
                    if (itemsToSkip == 0) {
                        mAdapter.updateData(postsHolder.getPostList());
                    } else {
                        mAdapter.addData(postsHolder.getPostList());
                    }
                } else if (itemsToSkip == 0) {
                    // An empty later page keeps the rows, with no empty-list text over them.
                    mAdapter.updateData(postsHolder.getPostList());
                    mTxtEmptyList.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void removeFooterUI() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null check lets this run when no footer is shown, and clearing the field
                // lets doLoadNextData add a fresh footer later.
                if (mProgressFooter != null) {
                    mListView.removeFooterView(mProgressFooter);
                    mProgressFooter = null;
                }
            }
        });
    }

    private void doLoadNextData() {
        // isLoading blocks a second request while one is pending, and shouldLoadNext blocks
        // requests after a short page.
        if (shouldLoadNext && !isLoading) {
            isLoading = true;
            // The footer is inflated and added when it is not in the list; removeFooterUI clears
            // the field.
            if (mProgressFooter == null) {
                mProgressFooter = getLayoutInflater().inflate(R.layout.footer, null);
                mListView.addFooterView(mProgressFooter);
            }
            // The offset is raised before the request, so doSearch sends the next page's start;
            // onFailure reverses the step.
            itemsToSkip += PAGE_COUNT;
            doLoadData();
        }
    }
}
