/*
 * Shows a paged, pull-to-refresh list of posts whose loading is left to subclasses through
 * doLoadData, with results coming back to onResponse or onFailure. Posts are fetched PAGE_COUNT at
 * a time. itemsToSkip is 0 for the first page or a refresh and grows by PAGE_COUNT each time
 * scrolling reaches the list end, and that value decides whether a result replaces or extends the
 * adapter data. Under HomeFragment it also slides the activity toolbar, the home tabs and the
 * compose view out of view and back as the finger drags. A broadcast can also bring them back.
 */
package com.galritec.confesster.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galritec.confesster.R;
import com.galritec.confesster.activity.MainActivity;
import com.galritec.confesster.adapter.PostAdapter;
import com.galritec.confesster.data.Post;
import com.galritec.confesster.data.PostsHolder;
import com.galritec.confesster.db.DatabaseConnection;
import com.galritec.confesster.db.dao.FavoriteDAO;
import com.galritec.confesster.manager.DialogManager;
import com.galritec.confesster.utils.DeviceUtils;
import com.galritec.confesster.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class PostsBaseFragment extends Fragment implements OnLoadCompleteListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Intent action that, when broadcast, makes the receiver below slide the bars back into view.
     */
    public static final String BROADCAST_SHOW_TOOLBAR = "BROADCAST_SHOW_TOOLBAR";
    public View mProgressMain;
    public ListView mListView;
    public PostAdapter mAdapter;
    public SwipeRefreshLayout mSwipeLayout;
    private ProgressBar mProgressFooter;
    private TextView mTxtEmptyList;
    private ImageView mImgNoNetwork;

    private View mToolBar;
    private View mTabs;
    private View mCompose;

    /**
     * Animation lengths in milliseconds: the fast one for scrolling to the top or a broadcast, the
     * other for finger drags.
     */
    private static final int SWIPE_FAST_DURATION = 150;
    private static final int SWIPE_DURATION = 250;

    /**
     * Last and current touch Y during a drag; an oldY of 0 marks the first move after ACTION_UP,
     * or before any touch.
     */
    private float oldY;
    private float newY;
    /**
     * Target Y positions for the bars, measured once the tabs and compose view are laid out; they
     * stay 0 until then.
     */
    private float toolMaxShowPixels;
    private float toolMaxHidePixels;
    private float composeMaxShowPixels;
    private float composeMaxHidePixels;

    /**
     * isLoading blocks repeated next-page requests while one is in flight, and shouldLoadNext says
     * the last page came back full. isVisible tracks whether the bars are shown, and isAnimated
     * makes the list fade in only once.
     */
    private boolean isLoading;
    private boolean shouldLoadNext;
    private boolean isVisible = true;
    private boolean isAnimated;

    /**
     * Page size: the step for itemsToSkip and the size that marks a page as full.
     */
    private static final int PAGE_COUNT = 50;

    /**
     * Number of posts to skip in the current request; it is protected so subclasses can reset it,
     * and 0 means the result replaces the list rather than extending it.
     */
    protected int itemsToSkip = 0;
    /**
     * Rows before the end at which the next page starts loading; with 0, loading starts only once
     * the last row is on screen.
     */
    private int offset = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.list_view, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerReceiver();
        initView();
    }

    @Override
    public void onDestroy() {
        unRegisterReceiver();
        super.onDestroy();
    }

    private void initView() {
        if (getView() != null) {
            mProgressMain = getView().findViewById(R.id.progressBarMain);
            mImgNoNetwork = (ImageView) getView().findViewById(R.id.imgNoNetwork);
            mTxtEmptyList = (TextView) getView().findViewById(R.id.txtEmptyList);

            mSwipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipeRefreshLayout);
            mSwipeLayout.setColorSchemeResources(R.color.orange);
            // The refresh spinner starts at 0 and pulls down to 200 pixels; initHomeFragmentViews
            // moves it further down.
            mSwipeLayout.setProgressViewOffset(false, 0, 200);

            mSwipeLayout.setOnRefreshListener(this);

            mAdapter = new PostAdapter(getActivity());

            mListView = (ListView) getView().findViewById(R.id.listView);
            mListView.setAlpha(0);

            mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                     int totalItemCount) {
                    // Scroll to top -  show toolbars
                    if (mListView.getCount() > 1 && firstVisibleItem == 0) {
                        autoShow(SWIPE_FAST_DURATION);
                    }

                    // Trace with offset 0: first visible 45, 6 visible and 51 total rows (header
                    // and footer included) give 51 >= 51, so the next page is asked for.
                    // doLoadNextData ignores the many repeats onScroll makes while no page is due
                    // or one is already loading.
                    int lastInScreen = firstVisibleItem + visibleItemCount;

                    int loadLine = totalItemCount - offset;

                    if (totalItemCount > 0 && lastInScreen >= loadLine) {
                        doLoadNextData();
                    }
                }
            });

            startLoading();

            int toolbarHeight = (int) getActivity().getResources().getDimension(R.dimen.toolbar_height);

            // if current is a HomeFragment double header offset
            Fragment fragment = getFragmentManager().findFragmentByTag(HomeFragment.TAG);
            // Only when a HomeFragment is found are the bars wired up; otherwise they stay null
            // and autoShow and autoHide do nothing.
            if (fragment instanceof HomeFragment) {
                initHomeFragmentViews(fragment);
                toolbarHeight = toolbarHeight * 2;
            }

            // Pads the top of the list by toolbarHeight pixels; the null data and false make the
            // header row not selectable.
            mListView.addHeaderView(getHeader(toolbarHeight), null, false);

            mListView.setAdapter(mAdapter);
        }
    }

    /**
     * Init toolbar, tabs and compose views and the refresh progress offset
     */
    private void initHomeFragmentViews(Fragment fragment) {
        // The toolbar is taken only from a MainActivity; with another activity it stays null and
        // the scroll animation is never set up.
        Activity activity = getActivity();
        if (activity instanceof MainActivity) {
            mToolBar = ((MainActivity) activity).getToolbarView();
        }

        mTabs = ((HomeFragment) fragment).getTabs();
        mCompose = ((HomeFragment) fragment).getCompose();

        initListScrollingAnim();

        int offsetStart = (int) getActivity().getResources().getDimension(R.dimen.toolbar_height);
        // Example: a 100-pixel toolbar gives a refresh spinner travelling from 100 to 250 pixels.
        int offsetEnd = (int) (offsetStart * 2.5);

        mSwipeLayout.setProgressViewOffset(false, offsetStart, offsetEnd);
    }


    private void startLoading() {
        // Offline, no request is made: the no-network image is shown and the main spinner hidden.
        if (NetworkUtils.isOn(getActivity())) {
            if (mImgNoNetwork != null) {
                mImgNoNetwork.setVisibility(View.GONE);
            }

            if (mProgressMain != null) {
                mProgressMain.setVisibility(View.VISIBLE);
            }
            doLoadData(this, itemsToSkip);
        } else {
            if (mImgNoNetwork != null) {
                mImgNoNetwork.setVisibility(View.VISIBLE);
            }
            if (mProgressMain != null) {
                mProgressMain.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResponse(final PostsHolder holder) {
        // Favorite results are also stored as ids in the local database before the list is
        // updated.
        if (this instanceof FavoriteFragment) {
            saveFavorites(getPostIdList(holder.getPostList()));
        }
        updateListUI(holder);
    }

    @Override
    public void onFailure() {
        Activity activity = getActivity();
        // Skipped when the fragment is detached; otherwise the state change runs on the UI thread
        // because it touches views.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // A failed next page is asked for again on the next scroll.
                    if (itemsToSkip > 0) {
                        itemsToSkip -= PAGE_COUNT;
                    }
                    finishLoading();
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    private void refresh() {
        if (NetworkUtils.isOn(getActivity())) {

            if (mImgNoNetwork != null) {
                mImgNoNetwork.setVisibility(View.GONE);
            }

            if (mProgressFooter != null) {
                mProgressFooter.setVisibility(View.GONE);
            }

            // A refresh starts again from the first page, so its response replaces the adapter
            // data.
            itemsToSkip = 0;
            doLoadData(this, itemsToSkip);

        } else {
            // Offline, the pull spinner is stopped; the error dialog appears only when rows are
            // already shown.
            mSwipeLayout.setRefreshing(false);
            int counts = mAdapter.getCount();
            if (counts > 0) {
                DialogManager.showError(getActivity(), getActivity().getResources().getString(R.string.no_network));
            }
        }
    }

    /**
     * Need implement this method to load data in subclass
     */
    public abstract void doLoadData(OnLoadCompleteListener listener, int start);

    /**
     * Add footer once and check whether the next page can be loaded
     *
     * @param holder PostsHolder
     */
    private void hasNext(final PostsHolder holder) {
        // The footer, and with it mProgressFooter, is created on the first response only.
        if (mListView.getFooterViewsCount() == 0) {
            Activity activity = getActivity();
            if (activity != null) {
                mListView.addFooterView(getFooter(activity));
            }
        }

        if (holder != null && holder.getPostList() != null) {
            List<Post> dataList = holder.getPostList();

            // if size equals PAGE_COUNT that mean has NEXT values
            if (mListView.getCount() != 0 && dataList.size() >= PAGE_COUNT) {
                shouldLoadNext = true;
            } else {
                // A short page is the last one: no more next-page loads, and the footer spinner
                // goes away.
                shouldLoadNext = false;
                if (mProgressFooter != null) {
                    mProgressFooter.setVisibility(View.GONE);
                }
            }
        }
    }

    private void updateListUI(final PostsHolder holder) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // add footer for load next
                    hasNext(holder);

                    finishLoading();

                    // A non-empty page replaces the data when itemsToSkip is 0 (first page or
                    // refresh) and is appended otherwise.
                    if (holder.getPostList().size() > 0) {
                        mTxtEmptyList.setVisibility(View.GONE);
                        if (itemsToSkip == 0) {
                            mAdapter.updateData(holder.getPostList());
                        } else {
                            mAdapter.addData(holder.getPostList());
                        }
                    } else if (itemsToSkip == 0) {
                        // An empty later page keeps the rows, with no empty-list text over them.
                        mAdapter.updateData(holder.getPostList());
                        mTxtEmptyList.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    private void finishLoading() {
        // Runs after each response or failure: it stops both spinners, clears isLoading so another
        // page can be requested, and fades the list in the first time only.
        mSwipeLayout.setRefreshing(false);
        mProgressMain.setVisibility(View.GONE);
        isLoading = false;

        if (!isAnimated) {
            mListView.animate().alpha(1f).setDuration(500).start();
            isAnimated = true;
        }
    }

    private void doLoadNextData() {
        // Example: after a full first page, itemsToSkip goes 0, 50, 100 with each page, and
        // isLoading keeps a single request out at a time.
        if (shouldLoadNext && !isLoading) {
            isLoading = true;

            if (mProgressFooter != null) {
                mProgressFooter.setVisibility(View.VISIBLE);
            }
            itemsToSkip += PAGE_COUNT;

            doLoadData(this, itemsToSkip);
        }
    }

    private void saveFavorites(List<Long> ids) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The shared connection is opened for the insert and closed right after it.
        DatabaseConnection connection = DatabaseConnection.instance();
        SQLiteDatabase database = connection.open();
        FavoriteDAO dao = new FavoriteDAO(database, activity);
        dao.insert(ids);
        connection.close();
    }

    private List<Long> getPostIdList(List<Post> postList) {
        List<Long> ids = new ArrayList<>();
        for (Post post : postList) {
            ids.add(post.getId());
        }
        return ids;
    }

    private void initListScrollingAnim() {
        if (mToolBar != null && mTabs != null) {

            // Posted so the heights are read after layout; before layout they are 0.
            mTabs.post(new Runnable() {
                @Override
                public void run() {
                    // Set max scrolling pixels
                    toolMaxShowPixels = mTabs.getHeight();
                    toolMaxHidePixels = -mTabs.getHeight();

                    int displayHeight = DeviceUtils.getDisplayHeight(getActivity());
                    // Example: display 1920, compose 150 and tabs 100 give a shown compose Y of
                    // 1920 - 150 - 50 = 1720 and a hidden Y of 2070, fully below the screen.
                    composeMaxShowPixels = displayHeight - mCompose.getHeight() - toolMaxShowPixels / 2;
                    composeMaxHidePixels = displayHeight + mCompose.getHeight();
                }
            });

            // Returning false leaves the touch to the list, so it still scrolls while the bars
            // move.
            mListView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_MOVE:
                            handleMove(event);
                            break;
                        case MotionEvent.ACTION_UP:
                            clear();
                            break;
                    }
                    return false;
                }
            });
        }
    }

    private void handleMove(MotionEvent event) {
        newY = event.getY();
        // The first move after a release has no previous Y, so it is compared with itself, giving
        // a direction of 0, which counts as hiding.
        if (oldY == 0) {
            oldY = event.getY();
        }

        int direction = (int) (newY - oldY);

        // Example: oldY 400 and newY 390 give -10, a finger moving up, so the bars hide; a
        // positive value shows them. An animation starts only on a change of state.
        if (direction <= 0) {
            // Hide toolbars
            if (isVisible) {
                autoHide(SWIPE_DURATION);
            }
        } else {
            // Show toolbars
            if (direction > 0 && !isVisible) {
                autoShow(SWIPE_DURATION);
            }
        }
        oldY = newY;
    }

    private void autoShow(int duration) {
        if (mToolBar != null && mTabs != null) {
            isVisible = true;
            // Shown: toolbar at the top, tabs just below it at their own height, compose at its
            // on-screen Y.
            mToolBar.animate().y(0).setDuration(duration).start();
            mTabs.animate().y(toolMaxShowPixels).setDuration(duration).start();
            mCompose.animate().y(composeMaxShowPixels).setDuration(duration).start();
        }
    }

    private void autoHide(int duration) {
        // prevent hide toolbar if we have not items
        if (mToolBar != null && mTabs != null && mListView.getCount() > 1) {
            // getCount counts the header row too, so a count of 1 is the header alone. Hidden:
            // toolbar moved up by the tabs height, tabs taken to the top, compose pushed below the
            // screen.
            isVisible = false;
            mToolBar.animate().y(toolMaxHidePixels).setDuration(duration).start();
            mTabs.animate().y(0).setDuration(duration).start();
            mCompose.animate().y(composeMaxHidePixels).setDuration(duration).start();
        }
    }

    private void clear() {
        newY = oldY = 0;
    }

    private View getHeader(int toolbarHeight) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.view_header_empty, null);
        View viewEmpty = view.findViewById(R.id.viewEmptyHeader);
        ViewGroup.LayoutParams params = viewEmpty.getLayoutParams();
        params.height = toolbarHeight;
        return view;
    }

    private View getFooter(Activity activity) {
        View view = activity.getLayoutInflater().inflate(R.layout.footer, null);
        // Keeps the footer spinner so hasNext, refresh and doLoadNextData can show or hide it.
        mProgressFooter = (ProgressBar) view.findViewById(R.id.progressBarFooter);
        return view;
    }

    private void registerReceiver() {
        getActivity().registerReceiver(receiver, new IntentFilter(BROADCAST_SHOW_TOOLBAR));
    }

    private void unRegisterReceiver() {
        getActivity().unregisterReceiver(receiver);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            autoShow(SWIPE_FAST_DURATION);
        }
    };

}
