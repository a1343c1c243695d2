/*
 * Wires the page's sign-in and sign-up texts to this fragment, whose onClick picks the login or
 * registration screen by view id and starts it for a result.
 */
package com.galritec.confesster.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galritec.confesster.R;
import com.galritec.confesster.activity.LoginActivity;
import com.galritec.confesster.activity.RegistrationActivity;

/**
 * Last tutorial page, with sign in and sign up. A successful result closes the tutorial.
 */
public class TutorialFragmentThird extends Fragment implements View.OnClickListener {

    public static TutorialFragmentThird newInstance() {
        return new TutorialFragmentThird();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_tutorial_third, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners go on here because getView only returns the inflated layout after
        // onCreateView.
        getView().findViewById(R.id.txtSignIn).setOnClickListener(this);
        getView().findViewById(R.id.txtSignUp).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only these two views use this listener, so other ids need no case.
        switch (v.getId()) {
            case R.id.txtSignIn:
                // The host activity, not this fragment, is passed, so the result is delivered to
                // the activity's onActivityResult.
                LoginActivity.startThisActivityForResult(getActivity(), true);
                break;
            case R.id.txtSignUp:
                RegistrationActivity.startThisActivityForResult(getActivity(), true);
                break;
        }
    }
}
