/*
 * Runs a full round trip through the request classes against TestServer: register, log in, compose
 * a confession in two categories, read it back, comment on it, load the comments and search for
 * it. Each listener pushes one object into answers, and answer() waits up to 10 seconds for it,
 * failing with "no answer" otherwise. Order matters: the login stores the token and user id in
 * preferences, and compose and comment read them from there.
 */
package com.galritec.confesster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.view.MenuItem;

import com.galritec.confesster.data.CommentHolder;
import com.galritec.confesster.data.Post;
import com.galritec.confesster.data.PostsHolder;
import com.galritec.confesster.http.CommentsRequest;
import com.galritec.confesster.http.ComposeConfessionRequest;
import com.galritec.confesster.http.ConfessionsRequest;
import com.galritec.confesster.http.LoginRequest;
import com.galritec.confesster.http.PostCommentRequest;
import com.galritec.confesster.http.RegistrationRequest;
import com.galritec.confesster.http.SearchRequest;
import com.galritec.confesster.preferences.ConfessterPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ServerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Capacity 4; each step reads its answer before the next request runs.
     */
    private final BlockingQueue<Object> answers = new ArrayBlockingQueue<>(4);

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    private Object answer() throws InterruptedException {
        Object answer = answers.poll(10, TimeUnit.SECONDS);
        assertNotNull("no answer", answer);
        return answer;
    }

    /**
     * Asks for the first page, start "0", filtered by type or category; either may be null. A
     * failure answer makes the cast throw ClassCastException.
     */
    private PostsHolder latest(String type, String category) throws InterruptedException {
        ConfessionsRequest.Params params = new ConfessionsRequest.Params();
        params.setType(type);
        params.setCategoryName(category);
        params.setStart("0");
        new ConfessionsRequest(app).run(params, new ConfessionsRequest.Listener() {
            public void onResponse(PostsHolder holder) { answers.add(holder); }
            public void onFailure() { answers.add("failed"); }
        });
        return (PostsHolder) answer();
    }

    @Test
    public void signUpSignInPostCommentAndSearch() throws Exception {
        RegistrationRequest.Params reg = new RegistrationRequest.Params();
        reg.setUsername("server_user");
        reg.setPassword("secret12");
        reg.setPasswordAgain("secret12");
        reg.setRules("Y");
        reg.setGender("4");
        new RegistrationRequest(app).run(reg, new RegistrationRequest.Listener() {
            public void onResponse() { answers.add("registered"); }
            public void onFailure(String message) { answers.add("failed " + message); }
            public boolean onOptionsItemSelected(int mode, MenuItem item) { return false; }
        });
        assertEquals("registered", answer());

        LoginRequest.Params login = new LoginRequest.Params();
        login.setUsername("server_user");
        login.setPassword("secret12");
        new LoginRequest(app).run(login, new LoginRequest.Listener() {
            public void onResponse() { answers.add("signed in"); }
            public void onFailure(String error) { answers.add("failed " + error); }
        });
        assertEquals("signed in", answer());
        ConfessterPreferences prefs = new ConfessterPreferences(app);

        // nanoTime makes the text unique, so the newest post found is this test's own.
        String text = "A confession about the server replacement " + System.nanoTime();
        ComposeConfessionRequest.Params compose = new ComposeConfessionRequest.Params();
        compose.setConfession(text);
        compose.setCategoryList(Arrays.asList("sport", "opinions"));
        compose.setAccessToken(prefs.getAccessToken());
        compose.setUserId(prefs.getUserId());
        new ComposeConfessionRequest(app).run(compose, new ComposeConfessionRequest.Listener() {
            public void onResponse() { answers.add("posted"); }
            public void onFailure(String error) { answers.add("failed " + error); }
        });
        assertEquals("posted", answer());

        Post post = latest("latest", null).getPostList().get(0);
        assertEquals(text, post.getConfession());
        assertEquals("sport", post.getCat1());
        assertEquals("opinions", post.getCat2());
        // With no type and category "opinions", the post is still found, though that is its second
        // category.
        assertEquals(text, latest(null, "opinions").getPostList().get(0).getConfession());

        PostCommentRequest.Params comment = new PostCommentRequest.Params();
        comment.setPostId(String.valueOf(post.getId()));
        comment.setNickname("nick");
        comment.setComment("a comment");
        comment.setUserId(prefs.getUserId());
        new PostCommentRequest(app).run(comment, (id, isAuthor) -> answers.add(id + "/" + isAuthor));
        String posted = (String) answer();
        new CommentsRequest(app).run(post.getId(), new CommentsRequest.Listener() {
            public void onResponse(CommentHolder holder) { answers.add(holder); }
            public void onFailure() { answers.add("failed"); }
        });
        CommentHolder comments = (CommentHolder) answer();
        // The comment answer's id matches the first loaded comment, and the author flag is 1 for
        // the poster's own user id.
        assertEquals(comments.getCommentList().get(0).getId() + "/1", posted);
        assertEquals("a comment", comments.getCommentList().get(0).getComment());

        SearchRequest.Params search = new SearchRequest.Params();
        // The upper-case search text still finds the post, whose text has those words in lower
        // case, so search ignores case.
        search.setSearchText("SERVER REPLACEMENT");
        search.setStart("0");
        new SearchRequest(app).run(search, new SearchRequest.Listener() {
            public void onResponse(PostsHolder holder) { answers.add(holder); }
            public void onFailure() { answers.add("failed"); }
        });
        assertEquals(post.getId(), ((PostsHolder) answer()).getPostList().get(0).getId());
    }
}
