package com.galritec.confesster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.MenuItem;
import android.app.DialogFragment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.galritec.confesster.data.Post;
import com.galritec.confesster.data.PostsHolder;
import com.galritec.confesster.http.ComposeConfessionRequest;
import com.galritec.confesster.http.ConfessionsRequest;
import com.galritec.confesster.http.RegistrationRequest;
import com.galritec.confesster.http.RequestManager;
import com.galritec.confesster.preferences.ConfessterPreferences;
import com.squareup.okhttp.Dispatcher;
import com.squareup.okhttp.HttpUrl;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.ApiServer;

/**
 * Starts the API server replacement once on a free local port, or takes the one at -Dapi.port, and
 * has the app's HTTP client send its https requests to BASE_URL there over plain http.
 */
public final class TestServer {

    private static HttpServer sServer;
    private static volatile int sPort;

    public static synchronized void start() throws Exception {
        if (sServer == null) {
            sServer = ApiServer.start(0, "src/test/resources/seed.tsv");
            RequestManager.getClient().interceptors().add(chain -> {
                HttpUrl url = chain.request().httpUrl();
                if (!url.isHttps()) {
                    throw new IOException("cleartext request to " + url);
                }
                url = url.newBuilder().scheme("http").host("127.0.0.1").port(sPort).build();
                return chain.proceed(chain.request().newBuilder().url(url).build());
            });
        }
        pointAt(Integer.getInteger("api.port", sServer.getAddress().getPort()));
    }

    /** Sends the app's requests to the server on this local port from now on. */
    public static void pointAt(int port) {
        sPort = port;
    }

    /** Sends the app's requests to a closed local port, as if the server were out of reach. */
    public static void pointAtClosedPort() throws IOException {
        try (ServerSocket closed = new ServerSocket(0)) {
            pointAt(closed.getLocalPort());
        }
    }

    /**
     * Registers a new user through the app's request class, which stores the user as signed in,
     * then posts a confession as that user and returns it as the category list gives it.
     */
    public static Post signUpAndPost(String user, String text, String category) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BlockingQueue<Object> answers = new ArrayBlockingQueue<>(1);
        RegistrationRequest.Params reg = new RegistrationRequest.Params();
        reg.setUsername(user + System.nanoTime());
        reg.setPassword("secret12");
        reg.setPasswordAgain("secret12");
        reg.setRules("Y");
        reg.setGender("4");
        new RegistrationRequest(app).run(reg, new RegistrationRequest.Listener() {
            public void onResponse() { answers.add("ok"); }
            public void onFailure(String message) { answers.add("failed"); }
            public boolean onOptionsItemSelected(int mode, MenuItem item) { return false; }
        });
        assertEquals("ok", answers.poll(10, TimeUnit.SECONDS));
        ConfessterPreferences prefs = new ConfessterPreferences(app);
        ComposeConfessionRequest.Params compose = new ComposeConfessionRequest.Params();
        compose.setConfession(text);
        compose.setCategoryList(Arrays.asList(category));
        compose.setAccessToken(prefs.getAccessToken());
        compose.setUserId(prefs.getUserId());
        new ComposeConfessionRequest(app).run(compose, new ComposeConfessionRequest.Listener() {
            public void onResponse() { answers.add("ok"); }
            public void onFailure(String error) { answers.add("failed"); }
        });
        assertEquals("ok", answers.poll(10, TimeUnit.SECONDS));
        return posts(category).get(0);
    }

    /** The newest posts of a category, as the server lists them now. */
    public static List<Post> posts(String category) throws Exception {
        BlockingQueue<PostsHolder> answers = new ArrayBlockingQueue<>(1);
        ConfessionsRequest.Params params = new ConfessionsRequest.Params();
        params.setCategoryName(category);
        params.setStart("0");
        new ConfessionsRequest(RuntimeEnvironment.getApplication()).run(params, new ConfessionsRequest.Listener() {
            public void onResponse(PostsHolder holder) { answers.add(holder); }
            public void onFailure() { }
        });
        return answers.poll(10, TimeUnit.SECONDS).getPostList();
    }

    /** The message of the error dialog the activity shows, or null when none is shown. */
    public static String errorShown(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("error");
        return dialog == null ? null
                : ((TextView) dialog.getDialog().findViewById(R.id.txtMessage)).getText().toString();
    }

    /** Closes the error dialog, as its button does. */
    public static void closeError(Activity activity) {
        ((DialogFragment) activity.getFragmentManager().findFragmentByTag("error")).dismiss();
        idle();
    }

    /** Runs the main looper's tasks, frames included. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Scrolls the list to its end while the server is out of reach, so the next page fails, then
     * brings the server back and the list to its top.
     */
    public static void failNextPage(ListView list) throws Exception {
        pointAtClosedPort();
        idle();
        list.setSelection(list.getCount() - 1);
        waitForRequests();
        start();
        list.setSelection(0);
        idle();
    }

    /**
     * Runs the main looper, which may start calls, then until the app's HTTP client has no call
     * queued or running.
     */
    public static void waitForRequests() throws InterruptedException {
        idle();
        Dispatcher dispatcher = RequestManager.getClient().getDispatcher();
        waitFor(() -> dispatcher.getRunningCallCount() + dispatcher.getQueuedCallCount() == 0);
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
