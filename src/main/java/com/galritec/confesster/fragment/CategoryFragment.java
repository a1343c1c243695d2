/*
 * Lists posts for one category, passed in as a Bundle argument by newInstance, by sending a
 * ConfessionsRequest each time doLoadData is called with a skip count. On activity creation it
 * disables the host MainActivity's drawer and turns the action bar into an Up-enabled bar titled
 * with the category; onDestroy reverses that. Tapping Up removes the fragment only if it was added
 * under TAG. doGetCategoryPosts reads the category back from the arguments when mCategory is
 * unset, so loading still works if the action bar was null.
 */
package com.galritec.confesster.fragment;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.galritec.confesster.R;
import com.galritec.confesster.activity.MainActivity;
import com.galritec.confesster.http.ConfessionsRequest;

public class CategoryFragment extends PostsBaseFragment implements ConfessionsRequest.Listener {

    private ActionBar mActionBar;
    public static final String EXTRAS_CATEGORY = "EXTRAS_CATEGORY";
    public static final String TAG = "TAG_CATEGORY_FRAGMENT";
    /**
     * Set from the first listener passed to doLoadData; later listeners do not replace it.
     */
    private OnLoadCompleteListener mCompleteListener;
    /**
     * Holds the raw argument until the first load, then the normalized form sent to the server,
     * while the title keeps the raw form.
     */
    private String mCategory;

    public static CategoryFragment newInstance(String category) {
        final CategoryFragment fragment = new CategoryFragment();
        final Bundle bundle = new Bundle();
        bundle.putString(EXTRAS_CATEGORY, category);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initToolBar();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                hideFragment();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes initToolBar by restoring the app title, clearing Up and re-enabling the drawer.
        // Assumes the host activity is a MainActivity.
        mActionBar.setTitle(getActivity().getResources().getString(R.string.app_name));
        mActionBar.setDisplayHomeAsUpEnabled(false);
        final MainActivity activity = (MainActivity) getActivity();
        activity.enableDrawer();
    }

    private void initToolBar() {
        final MainActivity activity = (MainActivity) getActivity();
        activity.disableDrawer();

        mActionBar = activity.getSupportActionBar();

        if (mActionBar != null) {
            mCategory = getArguments().getString(EXTRAS_CATEGORY);
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setTitle(mCategory);
        }
    }

    @Override
    public void doLoadData(OnLoadCompleteListener listener, int itemsToSkip) {
        // Passes a null tag, where the favorites and own-confessions lists pass their own TAG.
        mAdapter.initTag(null);

        if (mCompleteListener == null) {
            mCompleteListener = listener;
        }
        doGetCategoryPosts(itemsToSkip);
    }

    private void doGetCategoryPosts(int itemsToSkip) {
        if (mCategory == null) {
            mCategory = getArguments().getString(EXTRAS_CATEGORY);
        }

        // Lower-cases and strips spaces, e.g. "Love Life" becomes "lovelife"; running it again for
        // later pages leaves the value unchanged.
        mCategory = mCategory.toLowerCase().replaceAll(" ", "");

        final ConfessionsRequest.Params params = new ConfessionsRequest.Params();
        params.setType(null);
        params.setCategoryName(mCategory);
        // The skip count becomes the start offset as a string, e.g. 20 becomes "20".
        params.setStart(String.valueOf(itemsToSkip));

        final ConfessionsRequest request = new ConfessionsRequest(getActivity());
        request.run(params, this);
    }

    private void hideFragment() {
        final FragmentManager fragmentManager = getActivity().getFragmentManager();
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Returns null unless this fragment was added under TAG, in which case nothing is removed
        // and no transaction is committed.
        final CategoryFragment fragment = (CategoryFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment != null) {
            fragmentTransaction.remove(fragment);
            fragmentTransaction.commit();
        }
    }

}
