/*
 * Drives sign-up and sign-in through the real screens against the local test server, either from
 * the tutorial's last page or by opening a screen directly. Helpers chain: tapOnLastPage opens the
 * tutorial, started opens the next screen and records its intent in lastStarted, register and
 * login fill the fields and tap, and assertSignedInAndClosed checks the stored session and the
 * drawer footer, then checks that the tutorial finishes once handed the result. Server answers
 * come later, so those checks poll with waitFor.
 */
package com.galritec.confesster;

import static com.galritec.confesster.TestServer.errorShown;
import static com.galritec.confesster.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.galritec.confesster.activity.LoginActivity;
import com.galritec.confesster.activity.MainActivity;
import com.galritec.confesster.activity.RegistrationActivity;
import com.galritec.confesster.activity.TutorialActivity;
import com.galritec.confesster.http.RequestManager;
import com.galritec.confesster.manager.ErrorManager;
import com.galritec.confesster.preferences.ConfessterPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Built on the same application context the activities use, so it reads what they store after
     * sign-in.
     */
    private final ConfessterPreferences prefs = new ConfessterPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        // Starts the server only on the first call; later calls point the shared client back at
        // it.
        TestServer.start();
    }

    /** Opens the tutorial's last page and taps the given button; returns the tutorial. */
    private TutorialActivity tapOnLastPage(int buttonId) {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        ((ViewPager) tutorial.findViewById(R.id.pager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        tutorial.findViewById(buttonId).performClick();
        return tutorial;
    }

    /**
     * Intent of the screen most recently opened by started, kept so the tutorial can be handed its
     * result later.
     */
    private Intent lastStarted;

    private <T extends Activity> T started(Activity from, Class<T> type) {
        // With no starting activity, the screen is opened by an explicit intent of its own, as the
        // rules tests do; otherwise the intent the previous screen started is taken and its target
        // checked.
        lastStarted = from == null ? new Intent(RuntimeEnvironment.getApplication(), type)
                : shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), lastStarted.getComponent().getClassName());
        return Robolectric.buildActivity(type, lastStarted).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private RegistrationActivity register(Activity from, String name, String pass, String again) {
        RegistrationActivity registration = started(from, RegistrationActivity.class);
        type(registration, R.id.edtUsername, name);
        type(registration, R.id.edtPassword, pass);
        type(registration, R.id.edtPasswordAgain, again);
        // Tapping submits; input errors show at once, while a valid form waits for the server's
        // answer.
        registration.findViewById(R.id.txtCreateAccount).performClick();
        return registration;
    }

    private LoginActivity login(Activity from, String name, String pass) {
        LoginActivity login = started(from, LoginActivity.class);
        type(login, R.id.edtUsername, name);
        type(login, R.id.edtPassword, pass);
        login.findViewById(R.id.txtLogin).performClick();
        return login;
    }

    private void assertSignedInAndClosed(TutorialActivity tutorial, Activity screen, String name)
            throws InterruptedException {
        // Saved here because started below replaces lastStarted with MainActivity's intent.
        Intent request = lastStarted;
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(name, prefs.getUserName());
        assertTrue(prefs.getAccessToken().length() > 0);
        // The stored user id is text holding a positive number.
        assertTrue(Long.parseLong(prefs.getUserId()) > 0);
        MainActivity main = started(screen, MainActivity.class);
        // Position 6 is the drawer's footer, after its six items, and it names the signed-in user.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.logged_as) + name,
                ((android.widget.TextView) ((android.widget.ListView) main.findViewById(R.id.listViewDrawer))
                        .getAdapter().getView(6, null, null)).getText().toString());
        // Hands the tutorial the sign-in screen's OK result, which must make it finish.
        shadowOf(tutorial).receiveResult(request, Activity.RESULT_OK, null);
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void registerFromTutorial() throws Exception {
        TutorialActivity tutorial = tapOnLastPage(R.id.txtSignUp);
        RegistrationActivity registration = register(tutorial, "register_user", "secret12", "secret12");
        assertSignedInAndClosed(tutorial, registration, "register_user");
    }

    @Test
    public void signInFromTutorial() throws Exception {
        TutorialActivity first = tapOnLastPage(R.id.txtSignUp);
        // Registers the account first, so the login below has one to use; finishing marks success.
        waitFor(register(first, "login_user", "abc123", "abc123")::isFinishing);
        // Clearing the stored session signs out, so the later checks prove that login stored it
        // again.
        prefs.setUserName(null);
        prefs.setAccessToken(null);
        prefs.setUserId(null);

        TutorialActivity tutorial = tapOnLastPage(R.id.txtSignIn);
        LoginActivity login = login(tutorial, "login_user", "abc123");
        assertSignedInAndClosed(tutorial, login, "login_user");
    }

    @Test
    public void signInRulesAndErrors() throws Exception {
        // No tutorial: each screen is opened directly.
        Activity tutorial = null;
        // These input errors appear without waiting, so they are found before any request is sent.
        assertEquals("Username needs at least 3 characters and no spaces",
                errorShown(login(tutorial, "ab", "secret12")));
        assertEquals("Username needs at least 3 characters and no spaces",
                errorShown(login(tutorial, "a b c", "secret12")));
        assertEquals("Password is too short or has spaces",
                errorShown(login(tutorial, "someone", "short")));

        LoginActivity wrong = login(tutorial, "nobody_here", "secret12");
        // An unknown user needs the server's answer, which arrives later.
        waitFor(() -> errorShown(wrong) != null);
        assertEquals("Username or password is incorrect", errorShown(wrong));
        assertNull(prefs.getAccessToken());

        // Binding port 0 takes a free port, and closing it leaves nothing listening there, so
        // routing the shared client through it as a proxy makes the connection fail.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        RequestManager.getClient().setProxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closed.getLocalPort())));
        try {
            LoginActivity away = login(tutorial, "someone", "secret12");
            waitFor(() -> errorShown(away) != null);
            assertEquals("Login Failed", errorShown(away));
            // The progress dialog must be gone after the failure.
            assertNull(away.getFragmentManager().findFragmentByTag("PROGRESS"));
        } finally {
            // The client is shared by all tests, so the proxy is removed even when an assertion
            // fails.
            RequestManager.getClient().setProxy(null);
        }

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the error shows without a request being sent.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("No network connection", errorShown(login(tutorial, "someone", "secret12")));
    }

    @Test
    public void registrationRulesAndErrors() throws Exception {
        Activity tutorial = null;
        assertEquals("Username needs at least 3 characters and no spaces",
                errorShown(register(tutorial, "ab", "secret12", "secret12")));
        assertEquals("Password is too short or has spaces",
                errorShown(register(tutorial, "someone", "short", "short")));
        assertEquals("Passwords are not the same",
                errorShown(register(tutorial, "someone", "secret12", "secret13")));

        // The first registration of this name succeeds; the second, with the same name, gets the
        // server's taken error.
        waitFor(register(tutorial, "taken_user", "secret12", "secret12")::isFinishing);
        RegistrationActivity taken = register(tutorial, "taken_user", "secret12", "secret12");
        waitFor(() -> errorShown(taken) != null);
        assertEquals("This user already exist", errorShown(taken));
    }

    @Test
    public void errorManagerMapsServerCodes() {
        // Codes match regardless of case and surrounding whitespace, as the upper-case and newline
        // inputs show; unknown codes fall back to a generic failure message.
        assertEquals("Email is already in use", ErrorManager.getRegistrationErrorMessage(" ERROR_MAIL_TAKEN "));
        assertEquals("This user already exist", ErrorManager.getRegistrationErrorMessage("error_user_taken"));
        assertEquals("Registration Failed", ErrorManager.getRegistrationErrorMessage("error_other"));
        assertEquals("Username or password is incorrect", ErrorManager.getLoginErrorMessage("error_incorrect\n"));
        assertEquals("Login Failed", ErrorManager.getLoginErrorMessage("something"));
    }
}
