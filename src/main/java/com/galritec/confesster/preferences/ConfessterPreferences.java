/*
 * Reads and writes four values (two id strings, a user name and a skipped flag) in one private
 * SharedPreferences file. The object holds only the Context, so every instance shares its state
 * through that file. Each accessor reopens the file through preferences(). Each setter saves with
 * commit(), which writes to disk before returning.
 */
package com.galritec.confesster.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfessterPreferences {
    private static final String PREF_NAME = "pref.confesster";

    private static final String ACCESS_TOKEN = "ACCESS_TOKEN";
    private static final String USER_ID = "USER_ID";
    private static final String SKIPPED = "SKIPPED";
    private static final String USER_NAME = "USER_NAME";

    private Context mContext;

    public ConfessterPreferences(Context context) {
        this.mContext = context;
    }

    private SharedPreferences preferences() {
        return mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public String getAccessToken() {
        // Returns null until setAccessToken stores a value; the user id and user name getters
        // behave the same way.
        return preferences().getString(ACCESS_TOKEN, null);
    }

    public void setAccessToken(String accessToken) {
        preferences().edit().putString(ACCESS_TOKEN, accessToken).commit();
    }

    public String getUserId() {
        return preferences().getString(USER_ID, null);
    }

    public void setUserId(String userId) {
        preferences().edit().putString(USER_ID, userId).commit();
    }

    public boolean getSkipped() {
        // A flag that has never been set reads as false.
        return preferences().getBoolean(SKIPPED, false);
    }

    public void setSkipped(boolean skip) {
        preferences().edit().putBoolean(SKIPPED, skip).commit();
    }

    public String getUserName() {
        return preferences().getString(USER_NAME, null);
    }

    public void setUserName(String userName) {
        preferences().edit().putString(USER_NAME, userName).commit();
    }
}
