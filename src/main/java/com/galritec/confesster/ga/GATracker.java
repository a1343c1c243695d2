package com.galritec.confesster.ga;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galritec.confesster.R;

import org.jetbrains.annotations.NotNull;

/**
 * Helper class to send current screen events to Google Analytics
 */
public class GATracker {

    private Tracker mTracker;

    private GATracker(@NotNull Context context) {
        mTracker = GoogleAnalytics.getInstance(context).newTracker(R.xml.ga_tracker);
    }

    private static GATracker sInstance;

    /**
     * Initialize a new instance of the tracker
     */
    public static synchronized void initializeInstance(@NotNull Context context) {
        if (sInstance == null) {
            sInstance = new GATracker(context);
        }
    }

    /**
     * Get the instance of currently initialized tracker
     */
    public static synchronized @NotNull GATracker getTracker() {
        if (sInstance == null) {
            throw new IllegalStateException(GATracker.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }
        return sInstance;
    }

    /**
     * Sends a current screen name view event to Google Analytics
     */
    public void send(@NotNull String screenName) {
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.AppViewBuilder().build());
    }

}
