package com.app.arteills;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;



import com.app.arteills.activities.MainActivity;
import com.app.arteills.model.AuthData;
import com.app.arteills.utils.Constants;
import com.app.arteills.utils.Pref;
import com.app.mia.webservices.APIHandler;
import com.google.gson.Gson;

import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Base of the app's tests: the app runs under Robolectric against the backend stand-in (see BackendListener). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Shared across tests so every sign-up in a run gets a different email.
     */
    private static final AtomicInteger USERS = new AtomicInteger();

    /** MainActivity.isDetails is static: a card click in one test must not keep the next test's home from loading. */
    @Before
    public void homeReloadsOnResume() {
        MainActivity.Companion.setDetails(0);
    }

    @After
    public void serverAnswersJson() {
        // Resets after every test, even one that failed before calling this itself, so the next
        // test gets JSON again.
        System.clearProperty("arteills.backend.errorPage");
    }

    /** From now on the backend answers the named call with a 500 HTML error page instead of its JSON. */
    protected static void errorPage(String api) {
        // A JVM-wide property, so it reaches backend code in this process. Only one call name is
        // set at a time.
        System.setProperty("arteills.backend.errorPage", api);
    }

    /** The app's own text for an answer it can't read or a request that failed. */
    protected static final String SOMETHING_WRONG = "Something is wrong, please try again";

    /** Runs the main looper until the latest toast shows the text. */
    protected static void waitForToast(String what, String text) {
        waitFor(what, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // A 15 s budget. idle runs posted main-thread work, and the sleep gives network threads
        // time to answer.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Lets delayed work on the main looper (splash timers, postDelayed) run. */
    protected static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A new account on the backend, made through the app's own SignupApi; role 2 artist, 3 art lover, 4 both. */
    protected static AuthData signUp(String name, int role) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("name", name);
        // The counter and nanoTime keep emails unique across runs. "Detail Artist" first gives
        // "detail.artist1.<nanoTime>@example.com".
        params.put("email", name.toLowerCase().replace(' ', '.') + USERS.incrementAndGet() + "." + System.nanoTime() + "@example.com");
        params.put("password", "secret123");
        params.put("role_id", "" + role);
        params.put("latitude", "48.8566");
        params.put("longitude", "2.3522");
        params.put("device_token", "test-device");
        params.put("device", Constants.PREF_DEVICE_TYPE);
        params.put("timezone", "UTC");
        // A synchronous call on the test thread. A null body fails the assertion below.
        AuthData auth = APIHandler.INSTANCE.getApiService().SignupApi(params).execute().body();
        assertNotNull("sign up answered", auth);
        return auth;
    }

    /** Stores the session the way LoginActivity does after a successful log in. */
    protected static void logIn(AuthData auth) {
        Context c = context();
        // The same keys LoginActivity writes. PREF_IS_SOCIAL_LOGIN is "0", so the session counts
        // as not social.
        Pref.Companion.setValue(c, Constants.PREF_USERDATA, new Gson().toJson(auth.getData()));
        Pref.Companion.setValue(c, Constants.PREF_USERID, auth.getData().getId());
        Pref.Companion.setValue(c, Constants.PREF_NAME, auth.getData().getName());
        Pref.Companion.setValue(c, Constants.PREF_EMAIL, auth.getData().getEmail());
        Pref.Companion.setValue(c, Constants.PREF_ROLE, auth.getData().getRole());
        Pref.Companion.setValue(c, Constants.PREF_TOKEN, auth.getToken());
        Pref.Companion.setValue(c, Constants.PREF_IS_SOCIAL_LOGIN, "0");
    }

    protected static String bearer(AuthData auth) {
        return "Bearer " + auth.getToken();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create, start and resume, so views exist before the test touches them.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(context(), type));
    }

    /** The next activity the given one started, or null. */
    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static String startedClass(Intent intent) {
        // A missing start returns null, so it shows up as a failed assertEquals rather than a
        // crash.
        return intent == null ? null : intent.getComponent().getClassName();
    }
}
