/*
 * Lets the user write a confession, choose category tags and send them. Tags picked in the
 * categories dialog come back through onDoneClicked and are drawn as tappable chips in
 * mCategoryHolder. mTagList is the one list that is handed to the dialog, shrunk by chip taps and
 * sent with the request. Sending from the menu first requires at least one tag, then trimmed text
 * longer than 20 characters. It then shows a loading dialog and runs ComposeConfessionRequest.
 * Success closes the screen, while failure only hides the dialog.
 */
package com.galritec.confesster.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galritec.confesster.R;
import com.galritec.confesster.dialog.CategoriesDialog;
import com.galritec.confesster.ga.GATracker;
import com.galritec.confesster.http.ComposeConfessionRequest;
import com.galritec.confesster.manager.DialogManager;
import com.galritec.confesster.preferences.ConfessterPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Write Post activity
 */
public class ComposePostActivity extends ActionBarActivity implements CategoriesDialog.OnDoneClickListener, ComposeConfessionRequest.Listener {

    /**
     * The trimmed text must be longer than this. 20 characters is rejected and 21 is accepted.
     */
    private static final int MIN_CONFESSION_SIZE = 20;

    private LinearLayout mCategoryHolder;


    private EditText mEdtConfession;
    /**
     * Current tags. The contents are replaced wholesale in onDoneClicked, and the same list object
     * is kept throughout.
     */
    private ArrayList<String> mTagList;

    public static void startThisActivity(Activity activity) {
        Intent intent = new Intent(activity, ComposePostActivity.class);
        activity.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_compose_post);
        initToolBar();
        initViews();

        GATracker.getTracker().send(getString(R.string.new_post_screen));
    }

    private void initToolBar() {
        Toolbar toolBar = (Toolbar) findViewById(R.id.toolBar);
        toolBar.setTitle(getResources().getString(R.string.compose_confession));
        setSupportActionBar(toolBar);
        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.send_menu, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {

            case android.R.id.home:
                finish();
                break;

            case R.id.action_send:
                sendConfession();
                break;
        }

        // Handled items are still passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }


    private void initViews() {
        mTagList = new ArrayList<>();
        mEdtConfession = (EditText) findViewById(R.id.edtConfession);
        mCategoryHolder = (LinearLayout) findViewById(R.id.layoutCategoryHolder);
        TextView txtPlusCategory = (TextView) findViewById(R.id.txtPlusCategory);
        txtPlusCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current tags go to the dialog. This activity implements the dialog's done
                // listener.
                DialogManager.showCategories(ComposePostActivity.this, mTagList);
            }
        });
    }

    @Override
    public void onDoneClicked(List<String> tags) {
        // Clearing before addAll replaces the selection instead of merging with it, and keeps the
        // list object shared with the dialog.
        mTagList.clear();
        mTagList.addAll(tags);
        addTags(mTagList);
    }

    private void addTags(List<String> tags) {
        // Removes the old chips first, so rebuilding does not duplicate them.
        mCategoryHolder.removeAllViews();
        for (String tag : tags) {
            mCategoryHolder.addView(getTagView(tag));
        }
    }

    private View getTagView(final String tag) {
        // Inflated with the holder for its layout params but not attached, because addTags adds it
        // itself.
        final View tagView = getLayoutInflater().inflate(R.layout.view_tag, mCategoryHolder, false);
        TextView txtTag = (TextView)tagView.findViewById(R.id.txtTag);
        LinearLayout tagLayout = (LinearLayout) tagView.findViewById(R.id.layoutTag);
        tagLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each listener captures its own chip view and tag string.
                onTagClicked(tagView, tag);
            }
        });
        txtTag.setText(tag);
        return tagView;
    }

    private void onTagClicked(View tagView, String tag) {
        // remove(Object) drops only the first equal entry, so a duplicate tag would leave one
        // copy.
        mTagList.remove(tag);
        mCategoryHolder.removeView(tagView);
    }

    private void sendConfession() {

        // The tag check comes first, so a missing tag is reported even when the text is also too
        // short.
        if (mTagList.size() == 0) {
            DialogManager.showError(this, getResources().getString(R.string.no_tag));
        } else {
            String confession = mEdtConfession.getText().toString().trim();
            if (confession.length() <= MIN_CONFESSION_SIZE) {
                DialogManager.showError(this, getString(R.string.confession_too_short));
            } else {
                doComposeConfessionRequest(confession);
            }
        }


    }


    private void doComposeConfessionRequest(String confession) {

        // The loading dialog is hidden again in both onResponse and onFailure.
        DialogManager.showLoadingDialog(this);

        ComposeConfessionRequest request = new ComposeConfessionRequest(this);

        ConfessterPreferences pref = new ConfessterPreferences(this);
        String accessToken = pref.getAccessToken();
        // Empty or missing stored values are replaced with fixed placeholders, and both are
        // trimmed before sending.
        if (TextUtils.isEmpty(accessToken)) {
            accessToken = "notoken";
        }

        String userId = pref.getUserId();
        if (TextUtils.isEmpty(userId)) {
            userId = "0";
        }


        ComposeConfessionRequest.Params params = new ComposeConfessionRequest.Params();
        params.setAccessToken(accessToken.trim());
        params.setUserId(userId.trim());
        params.setConfession(confession);
        params.setCategoryList(mTagList);

        request.run(params, this);
    }


    @Override
    public void onFailure(String status) {
        // On failure the screen stays open with its text and tags, so sending can be tried again.
        DialogManager.hideLoadingDialog(this);
    }

    @Override
    public void onResponse() {
        DialogManager.hideLoadingDialog(this);
        // On success the screen is closed and the user returns to the previous activity.
        finish();
    }
}
