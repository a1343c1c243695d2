/*
 * Static helpers that show or hide the app's dialog fragments on an Activity's platform
 * FragmentManager. Each dialog is looked up by its tag first and is created with newInstance and
 * shown only if none is found. This keeps repeated calls from stacking duplicates, but the
 * arguments of a call are dropped while an earlier dialog with that tag is still attached. The
 * loading dialog uses the literal tag "PROGRESS" in both showLoadingDialog and hideLoadingDialog,
 * so the two must stay in step. It is added and dismissed with the state-loss-tolerant calls so
 * that it can be toggled from async callbacks even after the activity has saved its state.
 */
package com.galritec.confesster.manager;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.app.FragmentActivity;

import com.galritec.confesster.dialog.CategoriesDialog;
import com.galritec.confesster.dialog.ErrorDialog;
import com.galritec.confesster.dialog.MessageDialog;
import com.galritec.confesster.dialog.ProgressDialog;
import com.galritec.confesster.dialog.ReportDialog;
import com.galritec.confesster.dialog.RequireLoginDialog;

import java.util.ArrayList;

public class DialogManager {

    public static void showError(Activity activity, String message) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        ErrorDialog errorDialog = (ErrorDialog) fragmentManager.findFragmentByTag(ErrorDialog.ERROR);
        // If an error dialog is already attached, the new message is dropped and the old text
        // stays on screen.
        if (errorDialog == null) {
            errorDialog = ErrorDialog.newInstance(message);
            errorDialog.show(fragmentManager, ErrorDialog.ERROR);
        }
    }

    public static void showRequireLogin(Activity activity, String message) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        RequireLoginDialog requireLoginDialog = (RequireLoginDialog) fragmentManager.findFragmentByTag(RequireLoginDialog.REQUIRE_LOGIN);
        if (requireLoginDialog == null) {
            requireLoginDialog = RequireLoginDialog.newInstance(message);
            requireLoginDialog.show(fragmentManager, RequireLoginDialog.REQUIRE_LOGIN);
        }
    }


    /**
     * A FragmentActivity is taken, but the platform fragment manager is used here, not the support
     * one.
     */
    public static void showLoadingDialog(FragmentActivity fragmentActivity) {
        final FragmentManager fm = fragmentActivity.getFragmentManager();

        // The transaction is begun before the check; when a dialog already exists it is left
        // uncommitted and nothing is added.
        FragmentTransaction ft = fragmentActivity.getFragmentManager().beginTransaction();
        // "PROGRESS" must match the tag that hideLoadingDialog looks up.
        ProgressDialog progressDialog = (ProgressDialog) fm.findFragmentByTag("PROGRESS");
        if (progressDialog == null) {
            progressDialog = ProgressDialog.newInstance();
            ft.add(progressDialog, "PROGRESS");
            // commitAllowingStateLoss avoids an IllegalStateException after onSaveInstanceState,
            // but the add may not survive a restore of the activity.
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Hides loading dialog in current activity
     *
     * @param fragmentActivity current activity
     */
    public static void hideLoadingDialog(FragmentActivity fragmentActivity) {

        final FragmentManager fm = fragmentActivity.getFragmentManager();
        ProgressDialog progressDialog = (ProgressDialog) fm.findFragmentByTag("PROGRESS");
        // Nothing happens if no loading dialog is attached, so it can be called more than once.
        if (progressDialog != null) {
            progressDialog.dismissAllowingStateLoss();
        }
    }

    public static void showReport(Activity activity, long commentId, String text) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        ReportDialog reportDialog = (ReportDialog) fragmentManager.findFragmentByTag(ReportDialog.REPORT);
        // A report dialog that is already open keeps its original comment id and text.
        if (reportDialog == null) {
            reportDialog = ReportDialog.newInstance(commentId, text);
            reportDialog.show(fragmentManager, ReportDialog.REPORT);
        }

    }

    public static void showMessage(Activity activity, String text) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        MessageDialog messageDialog = (MessageDialog) fragmentManager.findFragmentByTag(MessageDialog.MESSAGE);
        if (messageDialog == null) {
            messageDialog = MessageDialog.newInstance(text);
            messageDialog.show(fragmentManager, MessageDialog.MESSAGE);
        }

    }

    public static void showCategories(Activity activity, ArrayList<String> categories) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        CategoriesDialog categoriesDialog = (CategoriesDialog) fragmentManager.findFragmentByTag(CategoriesDialog.CATEGORY);
        // While a categories dialog is attached, a new list is not shown.
        if (categoriesDialog == null) {
            categoriesDialog = CategoriesDialog.newInstance(categories);
            categoriesDialog.show(fragmentManager, CategoriesDialog.CATEGORY);
        }

    }
}
