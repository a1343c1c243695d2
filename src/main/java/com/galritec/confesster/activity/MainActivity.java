/*
 * Hosts the app's main screen: a toolbar, a navigation drawer and one fragment container, starting
 * with HomeFragment at drawer position 0. Drawer positions 0 to 5 map to fragments, to fragments
 * that need a stored login, or to a logout confirmation. currPos stops the fragment at the current
 * position from being replaced by itself. A receiver, registered in onCreate and unregistered in
 * onDestroy, refreshes the footer's "logged as" text when LoginActivity broadcasts a user update.
 * Confirmed logout clears preferences and local tables, then moves to the tutorial.
 */
package com.galritec.confesster.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galritec.confesster.R;
import com.galritec.confesster.adapter.DrawerAdapter;
import com.galritec.confesster.db.DatabaseConnection;
import com.galritec.confesster.db.dao.CommentActionDAO;
import com.galritec.confesster.db.dao.FavoriteDAO;
import com.galritec.confesster.db.dao.PostActionDAO;
import com.galritec.confesster.db.dao.ReportDAO;
import com.galritec.confesster.dialog.MessageDialog;
import com.galritec.confesster.fragment.AboutFragment;
import com.galritec.confesster.fragment.CategoryFragment;
import com.galritec.confesster.fragment.FavoriteFragment;
import com.galritec.confesster.fragment.HomeFragment;
import com.galritec.confesster.fragment.MyConfessionsFragment;
import com.galritec.confesster.fragment.PostsBaseFragment;
import com.galritec.confesster.fragment.SettingsFragment;
import com.galritec.confesster.manager.DialogManager;
import com.galritec.confesster.preferences.ConfessterPreferences;

public class MainActivity extends ActionBarActivity implements MessageDialog.OnClickListener {

    /**
     * Action shared with LoginActivity, which sends it after a successful login.
     */
    public static final String BROADCAST_USER_UPDATE = "BROADCAST_USER_UPDATE";

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mToggle;
    private Toolbar mToolbar;
    private TextView mTxtFooter;

    /**
     * Drawer position of the fragment now shown. Its start value of -1 lets the first showFragment
     * call for position 0 pass the check.
     */
    private int currPos = -1;

    /**
     * This receiver calls setUsername, so it depends on mTxtFooter having been created in
     * initNavigationDrawer.
     */
    private BroadcastReceiver userUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setUsername();
        }
    };

    public static void startThisActivity(Activity sourceActivity) {
        Intent intent = new Intent(sourceActivity, MainActivity.class);
        sourceActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_main);

        initToolBar();

        HomeFragment homeFragment = HomeFragment.newInstance();
        showFragment(homeFragment, HomeFragment.TAG, 0);

        // Registered once per onCreate and paired with the unregister in onDestroy.
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered.
        registerReceiver();
    }

    @Override
    protected void onDestroy() {
        unRegisterReceiver();
        super.onDestroy();
    }

    private void initToolBar() {
        mToolbar = (Toolbar) findViewById(R.id.toolBar);
        // The drawer is set up only when the layout has a toolbar. Otherwise mDrawerLayout,
        // mToggle and mTxtFooter stay null.
        if(mToolbar != null) {
            mToolbar.setTitle(getResources().getString(R.string.app_name));

            setSupportActionBar(mToolbar);

            initNavigationDrawer(mToolbar);
        }
    }

    /**
     * Exposes the toolbar as a plain View; it is null if the layout has none.
     */
    public View getToolbarView() {
        return mToolbar;
    }

    private void initNavigationDrawer(Toolbar toolBar) {

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The two string ids are the drawer's open and close descriptions, and both use the app
        // name.
        mToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolBar,
                R.string.app_name, R.string.app_name) {

            @Override
            public void onDrawerStateChanged(int newState) {
                // ask to show the toolbar and refresh the menu on any drawer state change
                sendBroadcast();
                invalidateOptionsMenu();
            }
        };
        mDrawerLayout.setDrawerListener(mToggle); // let the toggle listen for drawer events
        // With the drawer indicator disabled, Up goes back as the Back key does.
        mToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        mDrawerLayout.closeDrawers();
        // Makes the toolbar icon match the drawer's current open or closed state.
        mToggle.syncState();

        // Inflated with no parent, and the cast expects the layout's root to be a TextView. Its
        // text is set before the list gets it.
        mTxtFooter = (TextView) getLayoutInflater().inflate(R.layout.drawer_footer_view, null);
        setUsername();

        DrawerAdapter drawerAdapter = new DrawerAdapter(this);
        ListView mListDrawer = (ListView) findViewById(R.id.listViewDrawer);

        // The footer follows the adapter rows, so item positions 0 to 5 stay unchanged. Passing
        // false makes it unselectable, so taps on it do not reach the item listener.
        mListDrawer.addFooterView(mTxtFooter, null, false);
        mListDrawer.setAdapter(drawerAdapter);

        mListDrawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                handleOnDrawerItemClicked(position);
            }
        });
    }

    /**
     * The prefix resource is joined directly to the name or to the guest string, so any separator
     * has to be part of R.string.logged_as.
     */
    private void setUsername() {
        ConfessterPreferences preferences = new ConfessterPreferences(this);
        String loggedAs = getString(R.string.logged_as);
        String username = preferences.getUserName();
        if (username != null) {
            mTxtFooter.setText(loggedAs + username);
        } else {
            String guest = getString(R.string.guest);
            mTxtFooter.setText(loggedAs + guest);
        }
    }

    /**
     * The positions in this switch have to match DrawerAdapter's item order. The drawer is closed
     * before every choice, logout included.
     */
    private void handleOnDrawerItemClicked(int position) {
        mDrawerLayout.closeDrawers();

        switch (position) {
            case 0:
                showFragment(HomeFragment.newInstance(), HomeFragment.TAG, position);
                break;
            case 1:
                showFragmentWithCheckingForLogin(
                        MyConfessionsFragment.newInstance(), null, position);
                break;
            case 2:
                showFragmentWithCheckingForLogin(FavoriteFragment.newInstance(), FavoriteFragment.TAG, position);
                break;
            case 3:
                showFragment(SettingsFragment.newInstance(), null, position);
                break;
            case 4:
                showFragment(AboutFragment.newInstance(), null, position);
                break;
            case 5:
                onLogoutClicked();
                break;
        }
    }

    /**
     * Example: tapping Settings sets currPos to 3; tapping it again skips the transaction, and
     * Home then replaces it and sets currPos to 0. Fragments given a null tag cannot be found by
     * tag later.
     */
    private void showFragment(Fragment fragment, String fragmentTag, int pos) {
        if(currPos != pos && fragment != null) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            fragmentTransaction.replace(R.id.fragmentContainer, fragment, fragmentTag);
            fragmentTransaction.commit();
            currPos = pos;
        }
    }

    /**
     * Both the token and the user id must be stored. If not, a sign-in dialog appears and currPos
     * is left alone, so a later tap on the same item tries again.
     */
    private void showFragmentWithCheckingForLogin(Fragment fragment, String fragmentTag, int pos) {
        ConfessterPreferences preferences = new ConfessterPreferences(this);
        String accessToken = preferences.getAccessToken();
        String userId = preferences.getUserId();
        if (accessToken != null && userId != null) {
            showFragment(fragment, fragmentTag, pos);
        }
        else {
            String signIn = getString(R.string.sign_in_to_perform_action);
            DialogManager.showRequireLogin(this, signIn);
        }
    }

    /**
     * Only asks for confirmation. The logout itself happens in onPositiveClicked, through
     * MessageDialog.OnClickListener.
     */
    private void onLogoutClicked() {
        String message = getResources().getString(R.string.message_logout);
        DialogManager.showMessage(this, message);
    }

    @Override
    public void onPositiveClicked() {
        doLogout();
    }

    @Override
    public void onNegativeClicked() { } // do nothing

    /**
     * Data is cleared before the tutorial starts, and finishing keeps Back from returning to this
     * screen.
     */
    private void doLogout() {
        clearAllData();
        TutorialActivity.startThisActivity(this);
        finish();
    }

    /**
     * Resets the stored name, token and user id, and sets the skip flag back to false. One opened
     * connection is shared by all four DAOs and is closed after their deletes.
     */
    private void clearAllData() {
        //clearing preference
        ConfessterPreferences preferences = new ConfessterPreferences(this);
        preferences.setUserName(null);
        preferences.setSkipped(false);
        preferences.setAccessToken(null);
        preferences.setUserId(null);
        //clearing db
        DatabaseConnection databaseConnection = DatabaseConnection.instance();
        SQLiteDatabase database = databaseConnection.open();
        CommentActionDAO commentActionDAO = new CommentActionDAO(database, this);
        PostActionDAO postActionDAO = new PostActionDAO(database, this);
        ReportDAO reportDAO = new ReportDAO(database, this);
        FavoriteDAO favoriteDAO = new FavoriteDAO(database, this);
        commentActionDAO.deleteAll();
        postActionDAO.deleteAll();
        reportDAO.deleteAll();
        favoriteDAO.deleteAll();
        databaseConnection.close();
    }

    /**
     * A fragment tagged as CategoryFragment is handled as an overlay: Back removes only that
     * fragment and keeps the activity open.
     */
    @Override
    public void onBackPressed() {
        // on Back clicked
        Fragment fragment = getFragmentManager().findFragmentByTag(CategoryFragment.TAG);
        if(fragment != null)
            getFragmentManager().beginTransaction().remove(fragment).commit();
        else
            super.onBackPressed();
    }

    /**
     * The guard keeps repeated calls from reapplying the change. With the indicator off, the
     * navigation click listener set above sends Up to onBackPressed, and the locked-closed mode
     * stops the drawer from being swiped open.
     */
    public void disableDrawer() {
        if (mToggle.isDrawerIndicatorEnabled()) {
            mToggle.setDrawerIndicatorEnabled(false);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * This reverses disableDrawer: the indicator comes back and swiping is unlocked, and calls
     * that change nothing are skipped.
     */
    public void enableDrawer() {
        if (!mToggle.isDrawerIndicatorEnabled()) {
            mToggle.setDrawerIndicatorEnabled(true);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter(BROADCAST_USER_UPDATE);
        registerReceiver(userUpdateReceiver, filter);
    }

    private void unRegisterReceiver() {
        unregisterReceiver(userUpdateReceiver);
    }

    /**
     * This no-argument helper builds the show-toolbar intent. Its call inside passes an Intent, so
     * it goes to the Context version, not back to this helper.
     */
    private void sendBroadcast() {
        Intent actionShowToolbar = new Intent();
        actionShowToolbar.setAction(PostsBaseFragment.BROADCAST_SHOW_TOOLBAR);
        sendBroadcast(actionShowToolbar);
    }
}
