package com.galritec.confesster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.view.MenuItem;

import com.galritec.confesster.http.LoginRequest;
import com.galritec.confesster.http.PostCommentRequest;
import com.galritec.confesster.http.RegistrationRequest;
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
    private final BlockingQueue<String> results = new ArrayBlockingQueue<>(2);
    private HttpServer server;

    private void serverAnswers(String body) throws Exception {
        if (server != null) {
            server.stop(0);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        // pooled connections still lead to the previous server
        ConnectionPool.getDefault().evictAll();
    }

    @After
    public void tearDown() throws Exception {
        server.stop(0);
        TestServer.start();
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
            public boolean onOptionsItemSelected(int mode, MenuItem item) { return false; }
        });
        return results.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void loginTokenParsing() throws Exception {
        assertEquals("failed ^^^5", login("^^^5"));
        assertEquals("failed tok^^^", login("tok^^^"));
        assertEquals("failed no divider", login("no divider"));
        assertEquals("failed error_incorrect", login("error_incorrect"));
        assertNull(prefs.getAccessToken());
        assertNull(prefs.getUserId());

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

        assertEquals("ok", register("abc^^^17"));
        assertEquals("abc", prefs.getAccessToken());
        assertEquals("17", prefs.getUserId());
    }

    @Test
    public void postCommentAnswerParsing() throws Exception {
        serverAnswers("ok^^^42^^^1");
        PostCommentRequest.Params params = new PostCommentRequest.Params();
        params.setPostId("3");
        params.setNickname("nick");
        params.setComment("comment");
        params.setUserId("-1");
        new PostCommentRequest(app).run(params, (id, isAuthor) -> results.add(id + "/" + isAuthor));
        assertEquals("42/1", results.poll(10, TimeUnit.SECONDS));
    }
}
