/*
 * Stand-in for the Google Analytics tracker: each sent hit is logged under the tag
 * "GoogleAnalytics" with the current screen name.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    public static final String LOG_TAG = "GoogleAnalytics";

    private String mScreenName;

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i(LOG_TAG, hit.get(HitBuilders.HIT_TYPE) + ": " + mScreenName);
    }
}
