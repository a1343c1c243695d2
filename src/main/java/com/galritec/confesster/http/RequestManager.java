package com.galritec.confesster.http;

import com.squareup.okhttp.OkHttpClient;

/**
 * Holds the one HTTP client that all requests share.
 */
public class RequestManager {

    private static final OkHttpClient sClient = new OkHttpClient();

    public static OkHttpClient getClient() {
        return sClient;
    }
}
