/*
 * Shows the signed-in user's favorite posts. Each doLoadData call reads the stored access token
 * and user id, and when both exist it sends a FavoritePostsRequest from the given offset with this
 * fragment as listener. On activity creation it reports the favorites screen to the tracker and
 * sets the action bar title.
 */
package com.galritec.confesster.fragment;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galritec.confesster.R;
import com.galritec.confesster.ga.GATracker;
import com.galritec.confesster.http.FavoritePostsRequest;
import com.galritec.confesster.preferences.ConfessterPreferences;

public class FavoriteFragment extends PostsBaseFragment implements FavoritePostsRequest.Listener {

    public static final String TAG = "FAVORITE";

    public static FavoriteFragment newInstance() {
        return new FavoriteFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.list_view, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        GATracker.getTracker().send(getString(R.string.favorites_screen));
        initToolBar();
    }

    @Override
    public void doLoadData(OnLoadCompleteListener listener, int itemsToSkip) {
        // The listener argument is dropped; results come back only through this fragment's
        // FavoritePostsRequest.Listener role.
        doLoadData(itemsToSkip);
    }

    private void initToolBar() {
        final ActionBarActivity activity = (ActionBarActivity) getActivity();
        final ActionBar toolbar = activity.getSupportActionBar();
        toolbar.setTitle(getActivity().getString(R.string.favorites));
    }

    private void doLoadData(int itemsToSkip) {
        // Labels the adapter with this screen's TAG before every load, including later pages.
        mAdapter.initTag(TAG);

        final ConfessterPreferences preferences = new ConfessterPreferences(getActivity());
        final String accessToken = preferences.getAccessToken();
        final String userId = preferences.getUserId();

        // With no stored token or user id, no request is sent and the list is left as it is.
        if (accessToken != null && userId != null) {
            final FavoritePostsRequest.Params params = new FavoritePostsRequest.Params();
            params.setOffSet(String.valueOf(itemsToSkip));
            params.setAccessToken(accessToken);
            params.setUserId(userId);
            final FavoritePostsRequest request = new FavoritePostsRequest(getActivity());
            request.run(params, this);
        }
    }

}
