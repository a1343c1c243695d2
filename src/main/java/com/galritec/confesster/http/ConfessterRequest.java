/*
 * Holds what each API request subclass shares: the Context given at construction, used for
 * preferences and string resources, and the base URL to which each endpoint path is appended.
 */
package com.galritec.confesster.http;

import android.content.Context;

import org.jetbrains.annotations.NotNull;

/**
 * Base class for all API requests
 */
public class ConfessterRequest {

    private static final String BASE_URL = "https://api.app-backend.example/";

    private Context mContext;

    public ConfessterRequest(@NotNull Context context) {
        mContext = context;
    }

    protected Context getContext() {
        return mContext;
    }

    protected String getBaseUrl() {
        return BASE_URL;
    }
}
