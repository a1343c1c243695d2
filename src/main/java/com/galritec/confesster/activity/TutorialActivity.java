/*
 * Shows a three-page swipe tutorial with a row of dot indicators, and goes straight to the main
 * screen when the user has skipped before or login data is stored. onCreate builds the pager from
 * three fragments, adds one dot per fragment, highlights the first dot and then runs the
 * auto-login check, which may finish the activity at once. Page changes move the highlight through
 * selectPoint. Both the skip text and the auto-login path go through skipTutorial, which records
 * the skip in preferences and opens MainActivity.
 */
package com.galritec.confesster.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galritec.confesster.R;
import com.galritec.confesster.adapter.TutorialAdapter;
import com.galritec.confesster.fragment.TutorialFragmentFirst;
import com.galritec.confesster.fragment.TutorialFragmentSecond;
import com.galritec.confesster.fragment.TutorialFragmentThird;
import com.galritec.confesster.preferences.ConfessterPreferences;
import com.galritec.confesster.transformer.ZoomOutPageTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * Slide tutorial activity
 */
public class TutorialActivity extends Activity {

    /**
     * One indicator per tutorial page, in page order, so a pager position indexes it directly.
     */
    private List<View> mPointList;
    /**
     * Filled by getTutorialFragmentList during initViews; initPoints reads its size, so initViews
     * must run first.
     */
    private List<Fragment> mTutorialFragmentList;

    public static void startThisActivity(Activity activity) {
        final Intent intent = new Intent(activity, TutorialActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_tutorial);

        initViews();
        initPoints();
        // Position 0 needs at least one dot, which initPoints has just added.
        selectPoint(0);
        // Runs last; when it finishes the activity, the tutorial views built above are discarded.
        doAutoLogin();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any child activity that returns RESULT_OK closes the tutorial; the request code is not
        // checked.
        if(resultCode == RESULT_OK){
            finish();
        }
    }

    private void initViews() {
        final TutorialAdapter adapter = new TutorialAdapter(getFragmentManager(), getTutorialFragmentList());

        final ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setPageTransformer(true, new ZoomOutPageTransformer());
        pager.setAdapter(adapter);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectPoint(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        final TextView txtSkip = (TextView) findViewById(R.id.txtSkip);
        txtSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skipTutorial(TutorialActivity.this);
                // skipTutorial starts MainActivity, and finishing this screen removes the tutorial
                // from the back stack.
                finish();
            }
        });
    }

    private List<Fragment> getTutorialFragmentList() {
        mTutorialFragmentList = new ArrayList<>();
        final Fragment tutorialFragmentFirst = TutorialFragmentFirst.newInstance();
        final Fragment tutorialFragmentSecond = TutorialFragmentSecond.newInstance();
        final Fragment tutorialFragmentThird = TutorialFragmentThird.newInstance();

        mTutorialFragmentList.add(tutorialFragmentFirst);
        mTutorialFragmentList.add(tutorialFragmentSecond);
        mTutorialFragmentList.add(tutorialFragmentThird);

        return mTutorialFragmentList;
    }

    private void doAutoLogin(){
        final ConfessterPreferences preferences = new ConfessterPreferences(this);

        final boolean isSkipped = preferences.getSkipped();
        final String accessToken = preferences.getAccessToken();
        final String userId = preferences.getUserId();
        // Either a recorded skip, or both a stored access token and a user id, send the user on;
        // if only one of token and id is stored, the tutorial stays.
        if(isSkipped){
            skipTutorial(this);
            finish();
        } else if((accessToken != null) && (userId != null)){
            TutorialActivity.skipTutorial(this);
            finish();
        }
    }

    public static void skipTutorial(Activity activity){
        final ConfessterPreferences preferences = new ConfessterPreferences(activity);
        // The skipped flag is set before MainActivity starts, so later launches take the first
        // branch of doAutoLogin.
        preferences.setSkipped(true);
        MainActivity.startThisActivity(activity);
    }

    private void initPoints(){
        mPointList = new ArrayList<>();
        final LinearLayout layoutPointHolder = (LinearLayout) findViewById(R.id.layoutPointHolder);
        for(int i = 0; i < mTutorialFragmentList.size(); i++){
            layoutPointHolder.addView(getPointView());
        }
    }

    private View getPointView(){
        final View pointView = getLayoutInflater().inflate(R.layout.point_view, null);
        mPointList.add(pointView);
        return pointView;
    }

    private void selectPoint(int position){
        clearAllPoints();
        // Example: selecting page 2 makes all three dots transparent, then turns the third one
        // white.
        mPointList.get(position).setBackgroundResource(R.drawable.shape_circle_white);
    }

    private void clearAllPoints(){
        // The layout params are rebuilt on every selectPoint call. Each dot is sized from
        // R.dimen.point_size, which getDimension returns in pixels and the cast truncates, with
        // 12-pixel side margins, since setMargins takes raw pixels.
        for (View point : mPointList) {
            point.setBackgroundResource(R.drawable.shape_circle_transparent);

            final Resources r = getResources();
            final int px = (int) r.getDimension(R.dimen.point_size);
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(px, px);
            params.setMargins(12, 0, 12, 0);
            point.setLayoutParams(params);
        }
    }
}
