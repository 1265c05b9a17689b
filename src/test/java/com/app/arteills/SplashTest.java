package com.app.arteills;

import static org.junit.Assert.assertEquals;

import com.app.arteills.activities.LoginActivity;
import com.app.arteills.activities.MainActivity;
import com.app.arteills.activities.SplashActivity;
import com.app.arteills.utils.Constants;
import com.app.arteills.utils.Pref;

import org.junit.Test;

/** J1: the splash screen routes to log in without a session and to home with one. */
public class SplashTest extends AppTest {
    @Test
    public void routesToLoginWithoutSessionAndToMainWithOne() throws Exception {
        SplashActivity splash = start(SplashActivity.class);
        // The splash routes after a delay, so advance the clock before looking for the next
        // screen.
        advance(5100);
        assertEquals(LoginActivity.class.getName(), startedClass(nextStarted(splash)));

        // A real sign up and log in give the second splash a stored session.
        logIn(signUp("Ada Artist", 2));
        SplashActivity again = start(SplashActivity.class);
        advance(5100);
        assertEquals(MainActivity.class.getName(), startedClass(nextStarted(again)));
    }

    /** J1: an empty user id read back from the stored preferences is no session: log in. */
    @Test
    public void emptyStoredUserIdRoutesToLogin() {
        // A new String object, not the interned literal, so only a check by content treats it as
        // empty.
        Pref.Companion.setValue(context(), Constants.PREF_USERID, new String(""));
        SplashActivity splash = start(SplashActivity.class);
        advance(5100);
        assertEquals(LoginActivity.class.getName(), startedClass(nextStarted(splash)));
    }
}
