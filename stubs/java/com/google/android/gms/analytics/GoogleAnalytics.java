/*
 * Stand-in for the Google Analytics service (play-services-analytics is not served): it hands
 * out trackers that write each hit to the log. Nothing leaves the machine.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    /**
     * The tracker's settings would come from this XML resource; the stand-in needs none of them.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
