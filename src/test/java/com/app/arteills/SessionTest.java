package com.app.arteills;

import static org.junit.Assert.assertEquals;

import com.app.arteills.activities.LoginActivity;
import com.app.arteills.activities.MainActivity;
import com.app.arteills.utils.Constants;
import com.app.arteills.utils.Pref;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SessionTest extends AppTest {

    /** J24 forced logout: a stored token the backend does not know shows "Token has expired", clears Pref, opens log in. */
    @Test
    public void unknownTokenLogsOut() throws Exception {
        logIn(signUp("Stale Session", 2));
        // Only the token changes; the user id from the real login stays, so the app still sees a
        // session to check.
        Pref.Companion.setValue(context(), Constants.PREF_TOKEN, "bogus-token");
        MainActivity main = start(MainActivity.class);

        waitFor("forced logout", () -> ShadowToast.showedToast("Token has expired"));
        // The login stored a user id, so an empty one here shows that the logout cleared Pref.
        assertEquals("", Pref.Companion.getValue(context(), Constants.PREF_USERID, ""));
        assertEquals(LoginActivity.class.getName(), startedClass(nextStarted(main)));
    }
}
