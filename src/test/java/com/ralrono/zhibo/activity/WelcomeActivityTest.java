/*
 * Checks where the launcher screen goes after its delay. With no stored token it starts the login
 * screen, and with a token in shared preferences it starts the home screen. If it is finished and
 * destroyed first, it starts nothing.
 */
package com.ralrono.zhibo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ralrono.zhibo.common.Common;
import com.ralrono.zhibo.common.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The start: the launcher screen opens the login screen or, with a stored login, the home screen. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /**
     * Builds the welcome screen and moves the main looper's clock three seconds ahead, past the
     * delay, so the delayed start runs. Returns the class name of the screen that was started.
     */
    private String startedAfterWelcome() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return shadowOf(welcome).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void withoutSessionLandsOnLogin() {
        assertEquals(LoginActivity.class.getName(), startedAfterWelcome());
    }

    @Test
    public void leavingWithinTwoSecondsOpensNothing() {
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        welcome.get().finish();
        // Taking the controller through pause, stop and destroy lets the screen's teardown run
        // before the clock moves ahead.
        welcome.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(welcome.get()).getNextStartedActivity());
    }

    @Test
    public void withStoredSessionLandsOnHome() {
        // commit writes synchronously, so the token is already stored when the welcome screen is
        // built and reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences(Common.SHARED_PREF, Context.MODE_PRIVATE)
                .edit().putString(Common.USER_TOKEN, "stored-token").commit();
        assertEquals(HomeActivity.class.getName(), startedAfterWelcome());
    }
}
