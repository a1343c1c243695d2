/*
 * Shows the settings layout, titles the action bar, and fills one text view with the signed-in
 * label followed by the stored user name, or the guest label when none is stored.
 */
package com.galritec.confesster.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galritec.confesster.R;
import com.galritec.confesster.preferences.ConfessterPreferences;

public class SettingsFragment extends Fragment {

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_settings, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.settings));

        // The signed-in name as the drawer footer words it, or the guest label.
        String username = new ConfessterPreferences(getActivity()).getUserName();
        // getView is set by now, since onCreateView returned the layout before this callback.
        TextView txtTitle = (TextView) getView().findViewById(R.id.txtTitle);
        // Nothing is inserted between label and name, so any space must be part of the logged_as
        // string.
        txtTitle.setText(getString(R.string.logged_as) + (username != null ? username : getString(R.string.guest)));
    }
}
