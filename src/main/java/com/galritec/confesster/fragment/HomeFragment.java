/*
 * Hosts the home screen: a ViewPager fed by TypeAdapter with a tab strip above it, a compose
 * button that opens ComposePostActivity, and a search menu item that opens SearchActivity. Views
 * are wired in onActivityCreated, once getView() is available. The pager opens on page 1, and a
 * page-change listener fades the compose bar out on page 0 and back in on every other page. Each
 * scroll-state change sends a broadcast with the action PostsBaseFragment.BROADCAST_SHOW_TOOLBAR.
 */
package com.galritec.confesster.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.astuetz.PagerSlidingTabStrip;
import com.galritec.confesster.R;
import com.galritec.confesster.activity.ComposePostActivity;
import com.galritec.confesster.activity.SearchActivity;
import com.galritec.confesster.adapter.TypeAdapter;

public class HomeFragment extends Fragment {

    public static final String TAG = "HOME";
    /**
     * Index of the page shown first, so the second tab is selected on open.
     */
    private static final int START_PAGER_ITEM = 1;
    private PagerSlidingTabStrip tabs;
    private LinearLayout compose;
    private ImageView imgCompose;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_home, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Turns on options-menu participation, so onCreateOptionsMenu adds search_menu to the
        // host's menu.
        setHasOptionsMenu(true);
        initToolBar();
        initViews();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        final int id = menuItem.getItemId();
        switch (id) {
            case R.id.action_search:
                SearchActivity.startThisActivity(getActivity());
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    private void initToolBar() {
        final ActionBarActivity activity = (ActionBarActivity) getActivity();
        final ActionBar toolbar = activity.getSupportActionBar();
        toolbar.setTitle(getActivity().getString(R.string.Home));
    }

    private void initViews() {
        initViewPager();
        initCompose();
    }

    private void initCompose() {
        compose = (LinearLayout) getView().findViewById(R.id.layoutCompose);
        imgCompose = (ImageView) getView().findViewById(R.id.imgCompose);
        imgCompose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ComposePostActivity.startThisActivity(getActivity());
            }
        });
    }

    private void initViewPager() {
        final TypeAdapter adapter = new TypeAdapter(getActivity(), getFragmentManager());
        final ViewPager viewPager = (ViewPager) getView().findViewById(R.id.viewpager);

        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(START_PAGER_ITEM);

        tabs = (PagerSlidingTabStrip) getView().findViewById(R.id.tabs);
        tabs.setViewPager(viewPager);
        tabs.setTextColor(getResources().getColor(R.color.grey_1));
        // getDimension returns a pixel value as a float; the cast drops any fraction.
        tabs.setTextSize((int) getResources().getDimension(R.dimen.text_size_micro));
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    hideComposeAnimated();
                } else {
                    showComposeAnimated();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Fires for each drag, settle and idle transition, so one swipe can send several
                // broadcasts.
                sendBroadcast();
            }
        });
    }

    /**
     * getTabs and getCompose return null until initViews has run in onActivityCreated.
     */
    public View getTabs() {
        return tabs;
    }

    public View getCompose() {
        return compose;
    }

    private void sendBroadcast() {
        final Intent intent = new Intent();
        intent.setAction(PostsBaseFragment.BROADCAST_SHOW_TOOLBAR);
        getActivity().sendBroadcast(intent);
    }

    private void showComposeAnimated() {
        // Clickability is restored at once while the fade takes 500 ms, so the button can be
        // tapped while it is still fading in.
        imgCompose.setClickable(true);
        compose.animate().alpha(1).setDuration(500).start();
    }

    private void hideComposeAnimated() {
        // Clickability is removed before the fade, so taps during the 500 ms fade-out do nothing,
        // though the layout still takes up its space.
        imgCompose.setClickable(false);
        compose.animate().alpha(0).setDuration(500).start();
    }

}
