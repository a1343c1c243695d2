/*
 * Runs each request class against a local com.sun HttpServer that answers every path with one
 * fixed body and status. serverAnswers binds a fresh server on a free port, points TestServer at
 * it and evicts OkHttp's pooled connections. The login, register and comment helpers run one
 * request, turn its listener callbacks into strings in results, and poll for up to 10 seconds, so
 * a missing callback shows up as null. The parsing cases show that a token answer splits on "^^^"
 * and needs text on both sides. A 500 status fails every request, whatever the body.
 */
package com.galritec.confesster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.view.MenuItem;

import com.galritec.confesster.data.CommentHolder;
import com.galritec.confesster.data.PostsHolder;
import com.galritec.confesster.http.CommentsRequest;
import com.galritec.confesster.http.ComposeConfessionRequest;
import com.galritec.confesster.http.ConfessionsRequest;
import com.galritec.confesster.http.FavoritePostsRequest;
import com.galritec.confesster.http.LoginRequest;
import com.galritec.confesster.http.MyConfessionsRequest;
import com.galritec.confesster.http.PostCommentRequest;
import com.galritec.confesster.http.RegistrationRequest;
import com.galritec.confesster.http.SearchRequest;
import com.squareup.okhttp.ConnectionPool;
import com.galritec.confesster.preferences.ConfessterPreferences;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * How the request classes read the server's plain-text answers, against a local server that gives
 * a fixed answer.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestParsingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ConfessterPreferences prefs = new ConfessterPreferences(app);
    /**
     * Capacity 2: add throws IllegalStateException if two results are left unread, and poll gives
     * null after 10 seconds if none arrives.
     */
    private final BlockingQueue<String> results = new ArrayBlockingQueue<>(2);
    private HttpServer server;
    /**
     * The handler reads this field on each exchange, so a test sets it before calling a helper.
     */
    private int status = 200;

    private void serverAnswers(String body) throws Exception {
        // Stops the previous server, so each call leaves only one running.
        if (server != null) {
            server.stop(0);
        }
        // Port 0 lets the system pick a free port, which is read back for pointAt.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Drains the request body before answering, so the exchange is complete before the
            // reply goes out.
            exchange.getRequestBody().readAllBytes();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The exact byte length is sent as the content length, since the body is known in
            // full.
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        TestServer.start();
        TestServer.pointAt(server.getAddress().getPort());
        // pooled connections still lead to the previous server
        ConnectionPool.getDefault().evictAll();
    }

    @After
    public void tearDown() throws Exception {
        // Needs a server from serverAnswers; every test here starts one.
        server.stop(0);
        TestServer.start();
        // Evicts pooled connections again, since they lead to the server just stopped.
        ConnectionPool.getDefault().evictAll();
    }

    private String login(String answer) throws Exception {
        serverAnswers(answer);
        LoginRequest.Params params = new LoginRequest.Params();
        params.setUsername("name");
        params.setPassword("password");
        new LoginRequest(app).run(params, new LoginRequest.Listener() {
            public void onResponse() { results.add("ok"); }
            public void onFailure(String error) { results.add("failed " + error); }
        });
        // Returns null if no callback arrives within 10 seconds.
        return results.poll(10, TimeUnit.SECONDS);
    }

    private String register(String answer) throws Exception {
        serverAnswers(answer);
        RegistrationRequest.Params params = new RegistrationRequest.Params();
        params.setUsername("name");
        params.setPassword("password");
        params.setPasswordAgain("password");
        params.setRules("Y");
        params.setGender("4");
        new RegistrationRequest(app).run(params, new RegistrationRequest.Listener() {
            public void onResponse() { results.add("ok"); }
            public void onFailure(String error) { results.add("failed " + error); }
            // Registration's listener also declares a menu callback; this test does not use it.
            public boolean onOptionsItemSelected(int mode, MenuItem item) { return false; }
        });
        return results.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void loginTokenParsing() throws Exception {
        // Text missing on either side of "^^^", no divider at all, or a plain error word each fail
        // with the whole body as the error.
        assertEquals("failed ^^^5", login("^^^5"));
        assertEquals("failed tok^^^", login("tok^^^"));
        assertEquals("failed no divider", login("no divider"));
        assertEquals("failed error_incorrect", login("error_incorrect"));
        // No failed answer may store a token or user id.
        assertNull(prefs.getAccessToken());
        assertNull(prefs.getUserId());

        // "tok^^^9" splits into token "tok" and user id "9", and the user name comes from the
        // request parameters.
        assertEquals("ok", login("tok^^^9"));
        assertEquals("tok", prefs.getAccessToken());
        assertEquals("9", prefs.getUserId());
        assertEquals("name", prefs.getUserName());
    }

    @Test
    public void registrationTokenParsing() throws Exception {
        assertEquals("failed ^^^5", register("^^^5"));
        assertEquals("failed tok^^^", register("tok^^^"));
        assertEquals("failed error_mail_taken", register("error_mail_taken"));
        assertNull(prefs.getAccessToken());

        // "abc^^^17" gives token "abc" and user id "17".
        assertEquals("ok", register("abc^^^17"));
        assertEquals("abc", prefs.getAccessToken());
        assertEquals("17", prefs.getUserId());
    }

    private String comment(String answer) throws Exception {
        serverAnswers(answer);
        PostCommentRequest.Params params = new PostCommentRequest.Params();
        params.setPostId("3");
        params.setNickname("nick");
        params.setComment("comment");
        params.setUserId("-1");
        // The listener receives the new comment's id and author flag, joined as "id/flag".
        new PostCommentRequest(app).run(params, (id, isAuthor) -> results.add(id + "/" + isAuthor));
        return results.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void postCommentAnswerParsing() throws Exception {
        // "ok^^^42^^^1" gives id 42 from the second part and flag 1 from the third.
        assertEquals("42/1", comment("ok^^^42^^^1"));
        // fewer than two dividers is a failure, as a network failure is
        assertEquals("null/null", comment("error^^^"));
    }

    /** An error status reaches each listener as a failure, so no screen waits for good. */
    @Test
    public void errorStatusesFail() throws Exception {
        // Each body would parse as a success under 200, so these failures come from the status
        // alone: fixed messages for login and registration, nulls for a comment, and a null error
        // for compose.
        status = 500;
        assertEquals("failed Login Failed", login("tok^^^9"));
        assertEquals("failed Registration Failed", register("tok^^^9"));
        assertEquals("null/null", comment("ok^^^42^^^1"));
        ComposeConfessionRequest.Params compose = new ComposeConfessionRequest.Params();
        compose.setConfession("confession");
        compose.setCategoryList(Arrays.asList("sad"));
        new ComposeConfessionRequest(app).run(compose, new ComposeConfessionRequest.Listener() {
            public void onResponse() { results.add("ok"); }
            public void onFailure(String error) { results.add("failed " + error); }
        });
        assertEquals("failed null", results.poll(10, TimeUnit.SECONDS));
        // A valid-looking token body under 500 still stores nothing.
        assertNull(prefs.getAccessToken());
    }

    /**
     * One listener serves all five list requests: comments and post lists add their own word, and
     * every failure adds "failed".
     */
    private class Lists implements CommentsRequest.Listener, SearchRequest.Listener,
            ConfessionsRequest.Listener, FavoritePostsRequest.Listener, MyConfessionsRequest.Listener {
        public void onResponse(CommentHolder holder) { results.add("comments"); }
        public void onResponse(PostsHolder holder) { results.add("posts"); }
        public void onFailure() { results.add("failed"); }
    }

    /** Each list load fails on an error status, so no list spins for good. */
    @Test
    public void listErrorStatusesFail() throws Exception {
        status = 500;
        // The "[]" body does not matter; the 500 status decides the outcome.
        serverAnswers("[]");
        Lists lists = new Lists();
        new CommentsRequest(app).run(3, lists);
        assertEquals("failed", results.poll(10, TimeUnit.SECONDS));
        SearchRequest.Params search = new SearchRequest.Params();
        search.setSearchText("school");
        new SearchRequest(app).run(search, lists);
        assertEquals("failed", results.poll(10, TimeUnit.SECONDS));
        new ConfessionsRequest(app).run(new ConfessionsRequest.Params(), lists);
        assertEquals("failed", results.poll(10, TimeUnit.SECONDS));
        new FavoritePostsRequest(app).run(new FavoritePostsRequest.Params(), lists);
        assertEquals("failed", results.poll(10, TimeUnit.SECONDS));
        new MyConfessionsRequest(app).run(new MyConfessionsRequest.Params(), lists);
        assertEquals("failed", results.poll(10, TimeUnit.SECONDS));
    }
}
