/*
 * Shows a fixed list of category names read from a string-array resource. When one is tapped, it
 * maps the name through ConfessionsRequest.getCategoryName and opens CategoryActivity with the
 * result. The list is built in onActivityCreated, after onCreateView has inflated the layout. The
 * adapter calls back into onItemClicked with a position into mCategoryList.
 */
package com.galritec.confesster.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galritec.confesster.R;
import com.galritec.confesster.activity.CategoryActivity;
import com.galritec.confesster.adapter.CategoryAdapter;
import com.galritec.confesster.http.ConfessionsRequest;

import java.util.Arrays;
import java.util.List;

public class CategoriesFragment extends Fragment implements CategoryAdapter.OnItemClickListener {

    /**
     * Display names in resource order; Arrays.asList gives a fixed-size list, so it cannot grow or
     * shrink.
     */
    private List<String> mCategoryList;

    public static CategoriesFragment newInstance () {
        return new CategoriesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.list_view, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    private void initView() {
        SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh is turned off, since the list comes from resources and has nothing to
        // reload.
        swipeLayout.setEnabled(false);

        mCategoryList = Arrays.asList(getResources().getStringArray(R.array.array_categories));
        CategoryAdapter adapter = new CategoryAdapter(getActivity(), mCategoryList, this);

        ListView listView = (ListView) getView().findViewById(R.id.listView);
        // The header is added before setAdapter, which older platform versions require. Passing
        // false keeps it from being selectable.
        listView.addHeaderView(getEmptyHeader(), null, false);
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClicked(int position) {
        String catName = mCategoryList.get(position);
        onCategoryClicked(catName);
    }

    private void onCategoryClicked(String categoryName) {
        String category = ConfessionsRequest.getCategoryName(categoryName);
        CategoryActivity.startThisActivity(getActivity(), category);
    }

    private View getEmptyHeader() {
        return getActivity().getLayoutInflater().inflate(R.layout.view_header_empty, null);
    }
}
