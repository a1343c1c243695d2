/*
 * Shows or hides the soft keyboard on behalf of a View through the InputMethodManager. Both
 * methods do nothing when that service is missing.
 */
package com.galritec.confesster.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    public static void showKeyboard(View theView) {
        final InputMethodManager imm = (InputMethodManager) theView.getContext().getSystemService
                (Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // toggleSoftInput flips the keyboard's current state, so a call while it is already
            // showing can hide it.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    public static void hideKeyboard(View theView) {
        final InputMethodManager imm = (InputMethodManager) theView.getContext().getSystemService
                (Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hiding goes through the view's window token, so the view must be attached to a
            // window for this to take effect.
            imm.hideSoftInputFromWindow(theView.getWindowToken(), 0);
        }
    }

}
