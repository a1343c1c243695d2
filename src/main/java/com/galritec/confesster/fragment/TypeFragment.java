/*
 * Lists the posts of one type, passed in the arguments, using the paging, refresh and bar handling
 * of PostsBaseFragment. Each load builds a ConfessionsRequest with the type and the skip count as
 * its start. For the fourth type in the post type list, with no stored access token and no user
 * id, a sign-up and sign-in prompt is shown and pull-to-refresh disabled instead. onResume
 * restarts from the first page, and onActivityCreated records a screen view for known types.
 */
package com.galritec.confesster.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galritec.confesster.R;
import com.galritec.confesster.activity.LoginActivity;
import com.galritec.confesster.activity.RegistrationActivity;
import com.galritec.confesster.ga.GATracker;
import com.galritec.confesster.http.ConfessionsRequest;
import com.galritec.confesster.preferences.ConfessterPreferences;

public class TypeFragment extends PostsBaseFragment implements View.OnClickListener, ConfessionsRequest.Listener {

    /**
     * Argument key for the post type; newInstance writes it and onActivityCreated reads it into
     * mType.
     */
    private static final String EXTRAS_TYPE = "EXTRAS_TYPE";

    private OnLoadCompleteListener mCompleteListener;
    private LinearLayout mLayoutLogin;
    private String mType;

    public static TypeFragment newInstance(String type) {
        TypeFragment fragment = new TypeFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRAS_TYPE, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.list_view, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the base class has built its view, so the login prompt views can be found
        // through getView.
        initRequireLogin();
        mType = getArguments().getString(EXTRAS_TYPE);
        initGA();
    }

    @Override
    public void doLoadData(OnLoadCompleteListener listener, int start) {
        // Only the first listener passed in is kept. The base class calls this from onViewCreated,
        // before onActivityCreated sets mType, so that call sends no request; onResume loads the
        // first page.
        if (mCompleteListener == null) {
            mCompleteListener = listener;
        }
        loadData(start);
    }

    private void loadData(int start) {
        mAdapter.initTag(null);
        if (mType != null) {

            // shouldShowExplicit also shows the login prompt when it returns false, so this check
            // has a side effect on every load.
            if (!shouldShowExplicit() && mProgressMain != null) {
                mProgressMain.setVisibility(View.GONE);
            } else {
                hideRequireLogin();
                ConfessionsRequest.Params params = new ConfessionsRequest.Params();
                params.setType(mType);
                params.setCategoryName(null);
                // start is the skip count as text, e.g. "50" for the second page.
                params.setStart(String.valueOf(start));
                ConfessionsRequest request = new ConfessionsRequest(getActivity());
                request.run(params, this);
            }
        }
    }

    private boolean shouldShowExplicit() {
        boolean isShowContent = true;
        // The type at index 3 of the post type list is the one gated by login; it is blocked only
        // when both the token and the user id are missing.
        String typeExplicit = ConfessionsRequest.getPostTypeList().get(3);
        ConfessterPreferences preferences = new ConfessterPreferences(getActivity());
        String token = preferences.getAccessToken();
        String userId = preferences.getUserId();
        if (mType.equals(typeExplicit) && token == null && userId == null) {
            showRequireLogin();
            isShowContent = false;
        }
        return isShowContent;
    }

    private void initRequireLogin() {
        mLayoutLogin = (LinearLayout) getView().findViewById(R.id.layoutLogin);

        TextView btnSignUp = (TextView) getView().findViewById(R.id.txtSignUp);
        btnSignUp.setOnClickListener(this);

        TextView btnSignIn = (TextView) getView().findViewById(R.id.txtSignIn);
        btnSignIn.setOnClickListener(this);
    }

    private void showRequireLogin() {
        if (mLayoutLogin != null) {
            mLayoutLogin.setVisibility(View.VISIBLE);
            // Pull-to-refresh is turned off while the prompt is shown, and turned back on in
            // hideRequireLogin.
            mSwipeLayout.setEnabled(false);
        }
    }

    private void hideRequireLogin() {
        if (mLayoutLogin != null) {
            mLayoutLogin.setVisibility(View.GONE);
            mSwipeLayout.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtSignUp:
                RegistrationActivity.startThisActivityForResult(getActivity(), false);
                break;
            case R.id.txtSignIn:
                LoginActivity.startThisActivityForResult(getActivity(), false);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the fragment resets paging and reloads from the first post, replacing the
        // list.
        itemsToSkip = 0;
        loadData(0);
    }

    /**
     * Track all types of posts
     */
    private void initGA() {
        // Types other than these six send no screen view.
        switch (mType) {
            case "trending":
                GATracker.getTracker().send(getString(R.string.trending_screen));
                break;
            case "latest":
                GATracker.getTracker().send(getString(R.string.latest_screen));
                break;
            case "random":
                GATracker.getTracker().send(getString(R.string.random_screen));
                break;
            case "explicit":
                GATracker.getTracker().send(getString(R.string.explicit_screen));
                break;
            case "approves":
                GATracker.getTracker().send(getString(R.string.most_approved_screen));
                break;
            case "judges":
                GATracker.getTracker().send(getString(R.string.most_judged_screen));
                break;
        }
    }

}
