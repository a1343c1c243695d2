/*
 * Checks what a first start and a later start show. A first start pages through three tutorial
 * pages with a white dot on the current one, and Skip stores a flag and hands over to
 * MainActivity. A start with that flag, or with a stored access token and user id, finishes at
 * once and opens MainActivity. The last test follows Skip into MainActivity and checks its drawer
 * and tabs.
 */
package com.galritec.confesster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galritec.confesster.activity.MainActivity;
import com.galritec.confesster.activity.TutorialActivity;
import com.galritec.confesster.preferences.ConfessterPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as its host does: the launcher activity from the manifest, with the real
 * Application.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Uses the same application context as the activities, so settings made here are what the
     * tutorial reads.
     */
    private final ConfessterPreferences prefs = new ConfessterPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    private TutorialActivity launch() {
        // The intent comes from the package manager, so the start matches what the manifest
        // declares for the launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.galritec.confesster");
        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class, launch).setup().get();
        // Runs work posted during setup before the checks read the views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Integer pointColor(LinearLayout points, int index) {
        GradientDrawable shape = (GradientDrawable) points.getChildAt(index).getBackground();
        // Null when the dot's shape has no color set, as for dots that are not current.
        return shape.getColor() == null ? null : shape.getColor().getDefaultColor();
    }

    @Test
    public void launcherShowsTutorialAndSkipOpensMain() {
        TutorialActivity activity = launch();
        assertTrue(RuntimeEnvironment.getApplication() instanceof ConfessterApplication);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        LinearLayout points = (LinearLayout) activity.findViewById(R.id.layoutPointHolder);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, points.getChildCount());
        // Page 0 is shown first, so its dot is white.
        assertEquals(Integer.valueOf(Color.WHITE), pointColor(points, 0));

        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // After moving to page 2, the first dot loses its color and the third turns white.
        assertNull(pointColor(points, 0));
        assertEquals(Integer.valueOf(Color.WHITE), pointColor(points, 2));
        assertTrue(activity.findViewById(R.id.txtSignIn).isShown());

        activity.findViewById(R.id.txtSkip).performClick();
        // Skip stores the flag that makes later starts bypass the tutorial.
        assertTrue(prefs.getSkipped());
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterStartGoesStraightToMain() {
        // Set before launch, so the tutorial sees it during its startup.
        prefs.setSkipped(true);
        TutorialActivity skipped = launch();
        assertTrue(skipped.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(skipped).getNextStartedActivity().getComponent().getClassName());

        prefs.setSkipped(false);
        // A stored token and user id alone also skip the tutorial, with the flag cleared.
        prefs.setAccessToken("token");
        prefs.setUserId("7");
        TutorialActivity signedIn = launch();
        assertTrue(signedIn.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(signedIn).getNextStartedActivity().getComponent().getClassName());

        // the flag now stands beside the token: main is still started once
        TutorialActivity both = launch();
        // Each call takes one started intent, so a null on the second call shows that MainActivity
        // was started only once.
        assertNotNull(shadowOf(both).getNextStartedActivity());
        assertNull(shadowOf(both).getNextStartedActivity());
    }

    @Test
    public void mainOpensWithDrawerAndHomeTabs() {
        TutorialActivity tutorial = launch();
        // The intent Skip started is used to build MainActivity as the tutorial would open it.
        tutorial.findViewById(R.id.txtSkip).performClick();
        Intent next = shadowOf(tutorial).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ListView drawer = (ListView) main.findViewById(R.id.listViewDrawer);
        // Six drawer items, followed by the footer at position 6.
        assertEquals(6, drawer.getAdapter().getCount() - drawer.getFooterViewsCount());
        TextView footer = (TextView) drawer.getAdapter().getView(6, null, drawer);
        // With no one signed in, the footer names Guest.
        assertEquals("Signed in as: Guest", footer.getText().toString());

        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        assertEquals(8, pager.getAdapter().getCount());
        // The pager has eight tabs and opens on tab 1, Trending, while the action bar title reads
        // Home.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Trending", pager.getAdapter().getPageTitle(1));
        assertEquals("Home", main.getSupportActionBar().getTitle());
    }
}
