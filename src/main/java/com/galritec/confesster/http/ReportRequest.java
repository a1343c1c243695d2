/*
 * Reports a comment by POSTing its id to the base URL plus "ex/report_comment", then tells the
 * Listener whether the server accepted it. A null message in onFailure marks a network failure, an
 * error status or an unreadable body, and server error text is passed on unchanged.
 */
package com.galritec.confesster.http;

import android.content.Context;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class ReportRequest extends ConfessterRequest {

    public ReportRequest(@NotNull Context context) {
        super(context);
    }

    public void run(long commentId, @NotNull final Listener listener) {

        RequestBody formBody = new FormEncodingBuilder()
                .add("id", String.valueOf(commentId)).build();

        String url = getBaseUrl() + "ex/report_comment";

        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        RequestManager.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // A null message keeps network failures apart from the server's own "error…" text.
                listener.onFailure(null);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseString = null;
                    try {
                        responseString = response.body().string();
                    } catch (IOException ignore) {
                    }

                    // Any body starting with "error" after trimming counts as failure and is
                    // passed on as the message; an unsuccessful status fails with no message.
                    if (responseString == null || responseString.trim().startsWith("error")) {
                        listener.onFailure(responseString);
                    } else {
                        listener.onResponse();
                    }
                } else {
                    response.body().close();
                    listener.onFailure(null);
                }
            }
        });
    }

    /**
     * onFailure may receive null, so implementations must handle a missing message.
     */
    public interface Listener{
        void onResponse();

        void onFailure(String message);
    }
}
