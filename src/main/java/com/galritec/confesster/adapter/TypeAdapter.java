/*
 * Supplies the pages of a ViewPager of post types. Page 0 is a categories fragment, and each later
 * page is a TypeFragment for one post type. Page titles come from a string array resource, and
 * type values come from ConfessionsRequest.getPostTypeList.
 */
package com.galritec.confesster.adapter;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;

import com.galritec.confesster.R;
import com.galritec.confesster.fragment.CategoriesFragment;
import com.galritec.confesster.fragment.TypeFragment;
import com.galritec.confesster.http.ConfessionsRequest;

import java.util.Arrays;
import java.util.List;

/**
 * The adapter handles fetching of the fragment for each post type.
 * The first page shows the categories.
 */
public class TypeAdapter extends FragmentStatePagerAdapter {

    private List<String> mTypeNameList;
    private List<String> mTypeList;

    public TypeAdapter(Activity activity, FragmentManager fm) {
        super(fm);
        mTypeNameList = Arrays.asList(
                activity.getResources().getStringArray(R.array.array_types));
        mTypeList = ConfessionsRequest.getPostTypeList();
    }

    @Override
    public Fragment getItem(int position) {
        // Positions are shifted by one for the categories page, so position 3 gives the
        // TypeFragment for mTypeList index 2. Because getCount uses the name list, that list needs
        // one entry per type plus one for the categories page.
        return position == 0 ? CategoriesFragment.newInstance() : TypeFragment.newInstance(mTypeList.get(position - 1));
    }

    @Override
    public int getCount() {
        return mTypeNameList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTypeNameList.get(position);
    }
}
