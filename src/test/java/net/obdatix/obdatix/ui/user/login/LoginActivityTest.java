/*
 * Runs LoginActivity against CloudStandIn on AppHarness.CLOUD_PORT, which holds one account, and
 * watches the event bus through Subscriber. open builds a caller activity and lets
 * LoginActivity.start produce the intent. It then builds the login screen from that intent. logIn
 * fills both fields and taps the button, and awaitReply pumps the main looper until the screen
 * finishes, a toast appears or 10 s pass. The tests cover the right password (account stored, one
 * login-succeed event, screen closed), the wrong one (connectfail toast, nothing stored, no event)
 * and empty fields (field errors, no request sent). setUp registers the subscriber and tearDown
 * unregisters it.
 */
package net.obdatix.obdatix.ui.user.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import cloud.CloudStandIn;

import net.obdatix.obdatix.AppHarness;
import net.obdatix.obdatix.HiBulbApplication;
import net.obdatix.obdatix.R;
import net.obdatix.obdatix.event.BaseEventModel;
import net.obdatix.obdatix.event.BulbEvent;
import net.obdatix.obdatix.ui.about.AboutActivity;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;


/** The login screen against the cloud stand-in (stubs/cloud) on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoginActivityTest.App.class)
public class LoginActivityTest {

    /** The app without its SDK start-up (crash reporting, push), which would reach for the network. */
    public static class App extends HiBulbApplication {
        /**
         * Left empty, so nothing of HiBulbApplication.onCreate runs. The tests use only the login
         * state read through isLogin and getAccount.
         */
        @Override
        public void onCreate() {
        }
    }

    /** Stands where MainActivity.onAcceptLoginEvent listens. */
    public static class Subscriber {
        /**
         * Event codes are collected in arrival order. The tests compare against an exact list, so
         * a duplicate post would fail them.
         */
        final List<Integer> codes = new ArrayList<>();

        @Subscribe
        public void onEvent(BaseEventModel event) {
            codes.add(event.getCode());
        }
    }

    private static final String EMAIL = "a@b.example";
    private static final String PASSWORD = "secret";

    private CloudStandIn cloud;
    private final Subscriber subscriber = new Subscriber();
    private HiBulbApplication app;

    @Before
    public void setUp() throws Exception {
        // The app reaches the cloud on AppHarness.CLOUD_PORT, so the simulated cloud must listen
        // there before any login is tried.
        cloud = new CloudStandIn().start(AppHarness.CLOUD_PORT);
        cloud.addAccount(EMAIL, PASSWORD);
        // This cast holds because @Config makes App, a HiBulbApplication subclass, the test's
        // application.
        app = (HiBulbApplication) RuntimeEnvironment.getApplication();
        BulbEvent.register(subscriber);
    }

    @After
    public void tearDown() throws Exception {
        BulbEvent.unregister(subscriber);
        cloud.stop();
    }

    /** Opened from an activity, as MainActivity and the home tab do. */
    private LoginActivity open() {
        // setup() brings the caller to the resumed state, so it can start another activity.
        // Robolectric records that start instead of running it.
        AboutActivity caller = Robolectric.buildActivity(AboutActivity.class).setup().get();
        LoginActivity.start(caller, "login");
        // Taking the recorded intent checks that start() targets LoginActivity and carries its
        // extras into the built screen.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private static void logIn(LoginActivity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.et_login_email)).setText(email);
        ((EditText) activity.findViewById(R.id.et_login_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
    }

    /** Runs the main looper until the reply has been handled (the activity finishes or a toast shows). */
    private static void awaitReply(LoginActivity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // The loop stops at the first of three events: the screen finishes, any toast is shown, or
        // the 10 s deadline passes.
        while (System.currentTimeMillis() < end && !activity.isFinishing() && ShadowToast.getLatestToast() == null) {
            // Idling runs the main-thread work posted when the reply arrives. The sleep gives the
            // request's background thread time to finish.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void rightPasswordStoresTheAccountPostsTheEventAndCloses() throws Exception {
        LoginActivity activity = open();

        logIn(activity, EMAIL, PASSWORD);
        awaitReply(activity);

        assertTrue(activity.isFinishing());
        assertTrue(app.isLogin());
        assertNotNull(app.getAccount());
        assertEquals(EMAIL, app.getAccount().getEmail());
        assertEquals(PASSWORD, app.getAccount().getPassword());
        // openId and token must be the values the cloud issued for this account, not values made
        // up on the phone.
        assertEquals(cloud.account(EMAIL).openId, app.getAccount().getOpen_id());
        assertEquals(cloud.account(EMAIL).token, app.getAccount().getToken());
        assertTrue(app.getAccount().getIsLogin());
        List<Integer> expected = new ArrayList<>();
        expected.add(BulbEvent.CODE_LOGIN_SUCCEED);
        assertEquals(expected, subscriber.codes);
        // This pins the numeric value of CODE_LOGIN_SUCCEED as well, so changing the constant
        // fails the test.
        assertEquals(3355443, BulbEvent.CODE_LOGIN_SUCCEED);
    }

    @Test
    public void wrongPasswordShowsLoginFailedAndStays() throws Exception {
        LoginActivity activity = open();

        logIn(activity, EMAIL, "wrong");
        awaitReply(activity);

        assertEquals(activity.getString(R.string.connectfail), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertFalse(app.isLogin());
        // After a failure getAccount stays null; it does not return an empty account.
        assertNull(app.getAccount());
        assertTrue(subscriber.codes.isEmpty());
    }

    @Test
    public void emptyFieldsAreMarkedAndNothingIsSent() throws Exception {
        LoginActivity activity = open();

        // Each call leaves one field empty and expects an error on exactly that field.
        logIn(activity, "", PASSWORD);
        assertNotNull(((EditText) activity.findViewById(R.id.et_login_email)).getError());
        logIn(activity, EMAIL, "");
        assertNotNull(((EditText) activity.findViewById(R.id.et_login_password)).getError());

        // The sleep and the idle give any request that was started time to reach the cloud before
        // the empty request list is checked.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cloud.requests().isEmpty());
        assertFalse(activity.isFinishing());
        assertTrue(subscriber.codes.isEmpty());
    }
}
