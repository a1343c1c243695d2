/*
 * Shows a paged list of posts for one category, which is passed in the launching intent, and loads
 * 50 posts per ConfessionsRequest. onCreate reads the category, sets up the toolbar and views, and
 * then startLoading asks for the first page at offset 0. Scrolling near the end of the list calls
 * doLoadNextData, which moves mItemsToSkip forward by one page. Responses and failures come back
 * through the listener callbacks and are posted to the UI thread. There, hasNext decides whether
 * more pages may be requested, and finishLoading clears the spinners and the isLoading guard.
 * Pull-to-refresh resets the offset to zero, so the next response replaces the rows instead of
 * appending to them.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galritec.confesster.R;
import com.galritec.confesster.adapter.PostAdapter;
import com.galritec.confesster.data.Post;
import com.galritec.confesster.data.PostsHolder;
import com.galritec.confesster.ga.GATracker;
import com.galritec.confesster.http.ConfessionsRequest;
import com.galritec.confesster.manager.DialogManager;
import com.galritec.confesster.utils.NetworkUtils;

import java.util.List;

/**
 * Activity which shows posts by category
 */
public class CategoryActivity extends ActionBarActivity implements SwipeRefreshLayout.OnRefreshListener, ConfessionsRequest.Listener {

    /**
     * Intent extra key for the category name. The same value is also read as the toolbar title.
     */
    public static final String EXTRAS_CATEGORY = "EXTRAS_CATEGORY";
    /**
     * Page size. It is the step added to mItemsToSkip, and any response with fewer posts than this
     * is treated as the last page.
     */
    private static final int PAGE_COUNT = 50;
    /**
     * True while a next-page request is pending. doLoadNextData sets it and finishLoading clears
     * it.
     */
    private boolean isLoading;
    public View mProgressMain;
    private ProgressBar mProgressFooter;
    public ListView mListView;
    private TextView mTxtEmptyList;
    private ImageView mImgNoNetwork;
    private PostAdapter mAdapter;
    /**
     * Start offset sent to the server. Zero means a first load or a refresh, which updateListUI
     * uses to replace rows rather than append them. After two next-page loads it is 100.
     */
    private int mItemsToSkip = 0;
    public SwipeRefreshLayout mSwipeLayout;
    /**
     * Number of rows before the end of the list at which the next page is requested. With 0,
     * loading starts only once the last row is on screen.
     */
    private int offset = 0;
    private String mCategory;
    /**
     * Set only by hasNext. It is true when the last response held a full page of 50 posts.
     */
    private boolean shouldLoadNext;
    /**
     * Makes sure the list's fade-in runs once, on the first finished load or failure.
     */
    private boolean isAnimated;


    public static void startThisActivity(Activity activity, String category) {
        Intent intent = new Intent(activity, CategoryActivity.class);
        intent.putExtra(EXTRAS_CATEGORY, category);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_category);

        // With a null category, no analytics hit is sent, the title falls back to the app name,
        // and doLoadData reports a failure.
        mCategory = getIntent().getStringExtra(EXTRAS_CATEGORY);
        if (mCategory != null) {
            initGA();
        }

        initToolBar();
        initView();
    }

    private void initToolBar() {
        Toolbar toolBar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The raw extra is read again so the title shows the original spelling. doLoadData later
        // lowercases mCategory and strips its spaces.
        String title = getIntent().getStringExtra(EXTRAS_CATEGORY);
        if (title != null) {
            getSupportActionBar().setTitle(title);
        } else {
            getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    private void initView() {
        mProgressMain = findViewById(R.id.progressBarMain);
        mImgNoNetwork = (ImageView) findViewById(R.id.imgNoNetwork);
        mTxtEmptyList = (TextView) findViewById(R.id.txtEmptyList);

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mSwipeLayout.setColorSchemeResources(R.color.orange);
        mSwipeLayout.setOnRefreshListener(this);

        mAdapter = new PostAdapter(this);
        mListView = (ListView) findViewById(R.id.listView);
        // The list starts invisible, and finishLoading fades it in. If the device is offline at
        // start, nothing is requested and the list stays hidden until a refresh gets a reply.
        mListView.setAlpha(0);
        // The footer counts toward totalItemCount in the scroll listener. It is added before
        // setAdapter, as older platform versions require.
        mListView.addFooterView(getFooter());
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // onScroll fires many times, so doLoadNextData guards against repeats. Example:
                // with offset 0 and 51 items (50 posts plus the footer), loading starts when
                // firstVisibleItem + visibleItemCount reaches 51.
                if (firstVisibleItem + visibleItemCount >= totalItemCount - offset && totalItemCount > 0) {
                    doLoadNextData();
                }
            }
        });
        startLoading();
    }

    private void startLoading() {
        // Used only for the first load. When offline, the no-network image replaces the main
        // spinner and no request is made.
        final boolean isNetworkOk = NetworkUtils.isOn(this);
        if (isNetworkOk) {
            if (mImgNoNetwork != null)
                mImgNoNetwork.setVisibility(View.GONE);

            if (mProgressMain != null)
                mProgressMain.setVisibility(View.VISIBLE);

            doLoadData(mItemsToSkip);

        } else {
            if (mImgNoNetwork != null)
                mImgNoNetwork.setVisibility(View.VISIBLE);

            if (mProgressMain != null)
                mProgressMain.setVisibility(View.GONE);
        }
    }


    private void doLoadData(int itemsToSkip) {
        if (mCategory != null) {

            // Normalises the name, for example "Friend Zone" becomes "friendzone". The result is
            // stored back, so later pages send the same value. initGA has already run on the
            // original spelling.
            mCategory = mCategory.toLowerCase().replaceAll(" ", "");

            ConfessionsRequest.Params params = new ConfessionsRequest.Params();
            params.setType(null);
            params.setCategoryName(mCategory);
            // The start offset is sent as text, for example "50" for the second page.
            params.setStart(String.valueOf(itemsToSkip));

            ConfessionsRequest request = new ConfessionsRequest(this);
            request.run(params, this);
        } else {
            // With no category, this is treated as a failed load so that the spinners are still
            // cleared.
            onFailure();
        }
    }


    private void doLoadNextData() {
        // shouldLoadNext is set by hasNext after each response. isLoading blocks a second request
        // while one is in flight. It is reset in finishLoading.
        if (shouldLoadNext && !isLoading) {
            // Set before the request, so further onScroll calls do nothing while it is pending.
            isLoading = true;
            if (mProgressFooter != null)
                mProgressFooter.setVisibility(View.VISIBLE);

            // The offset is advanced before the request, for example from 0 to 50. onFailure takes
            // the step back.
            mItemsToSkip += PAGE_COUNT;
            doLoadData(mItemsToSkip);
        }
    }


    @Override
    public void onResponse(PostsHolder holder) {
        // updateListUI moves all view work onto the UI thread.
        updateListUI(holder);
    }

    @Override
    public void onFailure() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A failed next page is asked for again on the next scroll.
                if (mItemsToSkip > 0)
                    mItemsToSkip -= PAGE_COUNT;
                // Clears the refresh spinner, the main spinner and isLoading. The footer spinner
                // and shouldLoadNext are left as they were, so the next scroll retries the same
                // page.
                finishLoading();
            }
        });
    }

    @Override
    public void onRefresh() {
        refresh();
    }


    private void hasNext(PostsHolder holder) {
        List<Post> postsList = holder.getPostList();
        // A page of 50 allows another request. A page of 37, or an empty page, ends paging and
        // hides the footer spinner.
        if (postsList.size() < PAGE_COUNT) {
            shouldLoadNext = false;
            if (mProgressFooter != null)
                mProgressFooter.setVisibility(View.GONE);
        } else {
            shouldLoadNext = true;
        }
    }

    private void updateListUI(final PostsHolder holder) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // hasNext runs before the rows change, and finishLoading re-enables scrolling
                // loads.
                hasNext(holder);
                finishLoading();
                if (holder.getPostList().size() > 0) {
                    mTxtEmptyList.setVisibility(View.GONE);
                    // An offset of 0 means a first load or a refresh, so the adapter's data is
                    // replaced. Otherwise the page is appended.
                    if (mItemsToSkip == 0) {
                        mAdapter.updateData(holder.getPostList());
                    } else {
                        mAdapter.addData(holder.getPostList());
                    }
                } else if (mItemsToSkip == 0) {
                    // An empty first page or refresh empties the list and shows the empty-list
                    // text; an empty later page keeps the rows.
                    mAdapter.updateData(holder.getPostList());
                    mTxtEmptyList.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    private void finishLoading() {
        // Every response and failure path ends here.
        mSwipeLayout.setRefreshing(false);
        mProgressMain.setVisibility(View.GONE);
        isLoading = false;
        if (!isAnimated) {
            // A one-time 500 ms fade from the zero alpha set in initView.
            mListView.animate().alpha(1).setDuration(500).start();
            isAnimated = true;
        }
    }


    private void refresh() {
        final boolean isNetworkOk = NetworkUtils.isOn(this);
        if (isNetworkOk) {
            if (mImgNoNetwork != null)
                mImgNoNetwork.setVisibility(View.GONE);

            // Hides the footer spinner while the first page reloads. Only doLoadNextData shows it
            // again.
            if (mProgressFooter != null)
                mProgressFooter.setVisibility(View.GONE);

            // Resetting to 0 makes updateListUI replace the rows when the response arrives.
            mItemsToSkip = 0;
            doLoadData(mItemsToSkip);

        } else {
            // When offline, only the spinner stops, and an error dialog appears when the list
            // reports any rows.
            mSwipeLayout.setRefreshing(false);
            int size = mListView.getCount();
            if (size > 0) {
                DialogManager.showError(this, getResources().getString(R.string.no_network));
            }
        }
    }


    private View getFooter() {
        // Inflated without a parent. The spinner is kept so that doLoadNextData, hasNext and
        // refresh can toggle it.
        View footer = getLayoutInflater().inflate(R.layout.footer, null);
        mProgressFooter = (ProgressBar) footer.findViewById(R.id.progressBarFooter);
        return footer;
    }

    private void initGA() {
        // Case-sensitive exact match on the unmodified category text, because this runs in
        // onCreate before doLoadData changes mCategory. Names not listed send no screen hit. The
        // caller skips this method when the category is null, since switching on a null String
        // throws.
        switch (mCategory) {
            case "Stories" :
                GATracker.getTracker().send(getString(R.string.stories_screen));
                break;

            case "Love" :
                GATracker.getTracker().send(getString(R.string.love_screen));
                break;

            case "Hate" :
                GATracker.getTracker().send(getString(R.string.hate_screen));
                break;

            case "Relationships" :
                GATracker.getTracker().send(getString(R.string.relationships_screen));
                break;

            case "Funny" :
                GATracker.getTracker().send(getString(R.string.funny_screen));
                break;

            case "Sad" :
                GATracker.getTracker().send(getString(R.string.sad_screen));
                break;

            case "General" :
                GATracker.getTracker().send(getString(R.string.general_screen));
                break;

            case "School" :
                GATracker.getTracker().send(getString(R.string.school_screen));
                break;

            case "Work" :
                GATracker.getTracker().send(getString(R.string.work_screen));
                break;

            case "Depressed" :
                GATracker.getTracker().send(getString(R.string.depressed_screen));
                break;

            case "Sport" :
                GATracker.getTracker().send(getString(R.string.sport_screen));
                break;

            case "Cheating" :
                GATracker.getTracker().send(getString(R.string.cheating_screen));
                break;

            case "When I Was Kid" :
                GATracker.getTracker().send(getString(R.string.when_i_was_kid_screen));
                break;

            case "Friends" :
                GATracker.getTracker().send(getString(R.string.friends_screen));
                break;

            case "Friend Zone" :
                GATracker.getTracker().send(getString(R.string.friend_zone_screen));
                break;

            case "Opinions" :
                GATracker.getTracker().send(getString(R.string.opinions_screen));
                break;

        }
    }

}
