/*
 * Lists the posts the signed-in user has written. doLoadData reads the stored access token and
 * user id, and only when both are present does it send a MyConfessionsRequest at the requested
 * offset with this fragment as listener. When the activity is created it logs the my-confessions
 * screen to the tracker and retitles the action bar.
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
import com.galritec.confesster.http.MyConfessionsRequest;
import com.galritec.confesster.preferences.ConfessterPreferences;

public class MyConfessionsFragment extends PostsBaseFragment implements MyConfessionsRequest.Listener {

    public static final String TAG = "MY_FOCNFESSIONS_FRAGMENT";

    public static MyConfessionsFragment newInstance() {
        return new MyConfessionsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.list_view, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        GATracker.getTracker().send(getString(R.string.my_confessions_screen));
        initToolBar();
    }

    @Override
    public void doLoadData(OnLoadCompleteListener listener, int itemsToSkip) {
        // The OnLoadCompleteListener passed in is ignored; results come back via
        // MyConfessionsRequest.Listener.
        doLoadData(itemsToSkip);
    }

    private void initToolBar() {
        final ActionBarActivity activity = (ActionBarActivity) getActivity();
        final ActionBar toolbar = activity.getSupportActionBar();
        toolbar.setTitle(getActivity().getString(R.string.my_confessions));
    }

    private void doLoadData(int itemsToSkip) {
        // Marks the adapter with this fragment's TAG on every load, not only the first.
        mAdapter.initTag(TAG);

        final ConfessterPreferences preferences = new ConfessterPreferences(getActivity());
        final String accessToken = preferences.getAccessToken();
        final String userId = preferences.getUserId();

        // If either credential is missing, the method returns without sending a request.
        if (accessToken != null && userId != null) {
            final MyConfessionsRequest.Params params = new MyConfessionsRequest.Params();
            // The skip count is sent as a decimal string, e.g. 40 as "40".
            params.setOffSet(String.valueOf(itemsToSkip));
            params.setAccessToken(accessToken);
            params.setUserId(userId);
            final MyConfessionsRequest request = new MyConfessionsRequest(getActivity());
            request.run(params, this);
        }
    }

}
