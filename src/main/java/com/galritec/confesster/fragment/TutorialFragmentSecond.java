/*
 * A plain fragment that only inflates the fr_tutorial_second layout without attaching it to the
 * container, is created through newInstance with no arguments, and whose onActivityCreated just
 * passes through to the base class.
 */
package com.galritec.confesster.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galritec.confesster.R;

public class TutorialFragmentSecond extends Fragment {

    public static TutorialFragmentSecond newInstance() {
        return new TutorialFragmentSecond();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_tutorial_second, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

}
