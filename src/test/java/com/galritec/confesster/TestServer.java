package com.galritec.confesster;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.ApiServer;

/**
 * Starts the API server replacement once on a free local port and points the JVM proxy settings
 * at it, so the app's requests to its BASE_URL reach it.
 */
public final class TestServer {

    private static HttpServer sServer;

    public static synchronized void start() throws Exception {
        if (sServer == null) {
            sServer = ApiServer.start(0, "src/test/resources/seed.tsv");
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(sServer.getAddress().getPort()));
    }

    /** The message of the error dialog the activity shows, or null when none is shown. */
    public static String errorShown(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("error");
        return dialog == null ? null
                : ((TextView) dialog.getDialog().findViewById(R.id.txtMessage)).getText().toString();
    }

    /** Runs the main looper's tasks, frames included. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        idle();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
