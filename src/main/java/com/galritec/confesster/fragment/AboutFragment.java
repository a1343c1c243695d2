/*
 * Shows the static about layout and titles the action bar once the host activity is created.
 */
package com.galritec.confesster.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galritec.confesster.R;

public class AboutFragment extends Fragment {

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.fr_about, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The host is cast to ActionBarActivity below, so any other host throws
        // ClassCastException.
        super.onActivityCreated(savedInstanceState);
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.about));
    }
}
