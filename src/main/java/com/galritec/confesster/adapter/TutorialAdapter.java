/*
 * Serves a fixed list of tutorial fragments to a ViewPager. Both the page count and each page come
 * straight from the list given to the constructor, so page n is the nth fragment.
 */
package com.galritec.confesster.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * The adapter of ViewPager, which displays the tutorial pages.
 */
public class TutorialAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> mTutorialFragmentList;

    public TutorialAdapter(FragmentManager fm, List<Fragment> tutorialFragmentList) {
        super(fm);
        mTutorialFragmentList = tutorialFragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return mTutorialFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mTutorialFragmentList.size();
    }
}
