/*
 * Robolectric tests fill and submit the sign-up form and check the screen opened, the toasts and
 * the account as the backend sees it. openSignup grants coarse location before the screen starts,
 * so no permission prompt appears. Tests that need the prompt start the screen directly and answer
 * it with denyLocation, which ProfileTest also uses. submit fills all four fields and taps sign-up
 * without waiting, so callers wait on a started screen or a toast.
 */
package com.app.arteills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.widget.EditText;

import com.app.arteills.activities.MainActivity;
import com.app.arteills.activities.SignupActivity;
import com.app.arteills.model.AuthData;
import com.app.arteills.utils.Constants;
import com.app.arteills.utils.Pref;
import com.app.mia.webservices.APIHandler;
import com.karumi.dexter.DexterActivity;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class SignupTest extends AppTest {

    /**
     * With the permission granted in advance, the screen starts without routing through Dexter's
     * permission activity.
     */
    private static SignupActivity openSignup() {
        shadowOf((Application) context()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        return start(SignupActivity.class);
    }

    /** The user answers the location permission request that Dexter opened for the screen with "deny". */
    static void denyLocation(Activity screen) {
        // The first activity the screen started is Dexter's. It is started for real so that it
        // makes the permission request.
        Activity ask = start(DexterActivity.class, nextStarted(screen));
        // The system permission screen's intent is taken off the queue and dropped.
        nextStarted(ask); // the system's permission screen
        ShadowActivity.PermissionsRequest asked = shadowOf(ask).getLastRequestedPermission();
        // The recorded request is answered with its own code and permissions and a single denied
        // result.
        ask.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
    }

    private static void submit(SignupActivity signup, String name, String email, String password, String confirm) {
        ((EditText) signup.findViewById(R.id.edt_signup_name)).setText(name);
        ((EditText) signup.findViewById(R.id.edt_signup_email)).setText(email);
        ((EditText) signup.findViewById(R.id.edt_signup_password)).setText(password);
        ((EditText) signup.findViewById(R.id.edt_signup_con_password)).setText(confirm);
        signup.findViewById(R.id.ll_signup).performClick();
    }

    /** J7: sign up as an art lover opens home; the account then logs in on the backend; the same email is refused. */
    @Test
    public void signsUpAndAccountCanLogIn() throws Exception {
        // nanoTime makes the email unique for each run, so the first sign-up is accepted and only
        // the second one, using the same email, is refused.
        String email = "sam.signup." + System.nanoTime() + "@example.com";
        SignupActivity signup = openSignup();
        // The art-lover role is chosen before submitting, and the backend later reports it as role
        // 3.
        signup.findViewById(R.id.ll_signup_artlover).performClick();
        submit(signup, "Sam Signup", email, "longpass1", "longpass1");

        // peekNextStartedActivity does not consume the intent, so nextStarted below still receives
        // it.
        waitFor("home", () -> shadowOf(signup).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), startedClass(nextStarted(signup)));
        assertEquals("Signup successful", ShadowToast.getTextOfLatestToast());
        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", "longpass1");
        AuthData login = APIHandler.INSTANCE.getApiService().LoginApi(params).execute().body();
        assertEquals(200, login.getStatus_code());
        // Pref holds the id of the account the backend created.
        assertEquals(login.getData().getId(), Pref.Companion.getValue(context(), Constants.PREF_USERID, ""));
        assertEquals(3, (int) login.getData().getRole());

        SignupActivity again = openSignup();
        submit(again, "Sam Again", email, "longpass1", "longpass1");
        waitForToast("refusal", "The email has already been taken.");
        // null means no screen was opened after the refusal.
        assertNull(nextStarted(again));
    }

    /** J7: sign up validation messages in order (name, email, password length, confirmation). */
    @Test
    public void signupValidatesFields() {
        SignupActivity signup = openSignup();
        // Each call breaks one field, and the toast is read right after the click. Validation
        // therefore runs at once, in the order name, email (no @), password length ("short" has
        // five characters) and confirmation.
        submit(signup, "", "a@example.com", "longpass1", "longpass1");
        assertEquals(signup.getString(R.string.enter_name), ShadowToast.getTextOfLatestToast());
        submit(signup, "Val", "a-example.com", "longpass1", "longpass1");
        assertEquals(signup.getString(R.string.enter_valid_email_address), ShadowToast.getTextOfLatestToast());
        submit(signup, "Val", "a@example.com", "short", "short");
        assertEquals(signup.getString(R.string.enter_valid_password), ShadowToast.getTextOfLatestToast());
        submit(signup, "Val", "a@example.com", "longpass1", "longpass2");
        assertEquals(signup.getString(R.string.password_does_not_match), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(signup));
    }

    /** J7: with location denied, an error page shows the fallback message and the next sign up opens home. */
    @Test
    public void signsUpWithLocationDeniedAfterAnErrorPage() {
        // The screen is started without the grant, so its location request opens Dexter and can be
        // denied.
        SignupActivity signup = start(SignupActivity.class);
        denyLocation(signup);
        // The next SignupApi call answers with an error page, so the first submit shows
        // SOMETHING_WRONG and opens no screen.
        errorPage("SignupApi");
        submit(signup, "Dana Denied", "dana." + System.nanoTime() + "@example.com", "longpass1", "longpass1");
        waitForToast("fallback toast", SOMETHING_WRONG);
        assertNull(nextStarted(signup));
        serverAnswersJson();
        // Once JSON replies are restored, sign-up is tapped again with the same field values still
        // in place.
        signup.findViewById(R.id.ll_signup).performClick();
        waitFor("home", () -> shadowOf(signup).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), startedClass(nextStarted(signup)));
    }
}
