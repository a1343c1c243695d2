package com.galritec.confesster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.galritec.confesster.activity.MainActivity;
import com.galritec.confesster.activity.TutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsTutorial() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.galritec.confesster");
        ActivityController<TutorialActivity> controller =
                Robolectric.buildActivity(TutorialActivity.class, launch).setup();
        shadowOf(Looper.getMainLooper()).idle();
        TutorialActivity activity = controller.get();
        assertTrue(RuntimeEnvironment.getApplication() instanceof ConfessterApplication);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        LinearLayout points = (LinearLayout) activity.findViewById(R.id.layoutPointHolder);
        assertEquals(3, points.getChildCount());
        activity.findViewById(R.id.txtSkip).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
