/*
 * Robolectric tests of LoginActivity covering email log in, refused and failed log in, field
 * validation and the password eye, the forgot-password dialog, and Facebook and Google log in.
 * Social log in runs without the real SDKs. socialLogIn clicks the button, checks the action and
 * request code of the activity started for result, and feeds a prepared answer intent back as
 * RESULT_OK. Outcomes are read from the next started activity, the latest toast, and the stored
 * prefs. The role is also read back from the backend with the stored token, which proves that
 * token works.
 */
package com.app.arteills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ImageView;

import com.app.arteills.activities.LoginActivity;
import com.app.arteills.activities.MainActivity;
import com.app.arteills.model.AuthData;
import com.app.arteills.utils.Constants;
import com.app.arteills.utils.Pref;
import com.app.mia.webservices.APIHandler;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    /**
     * Fills both fields and presses sign-in without waiting for the answer; it returns the same
     * activity so attempts can be chained.
     */
    private static LoginActivity logInWith(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.edt_signin_email)).setText(email);
        ((EditText) login.findViewById(R.id.edt_signin_password)).setText(password);
        login.findViewById(R.id.ll_signin).performClick();
        return login;
    }

    private static Intent awaitStarted(Activity activity) {
        // Peeking does not consume the started intent, so nextStarted can still return it once one
        // appears.
        waitFor("next screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return nextStarted(activity);
    }

    private static LoginActivity socialLogIn(int button, String action, int requestCode, Intent answer) {
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(button).performClick();
        // The request code comes from the for-result record and the action from the started
        // intent; both must match the provider's expected values.
        ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(action, nextStarted(login).getAction());
        assertEquals(requestCode, asked.requestCode);
        // The prepared answer goes back with RESULT_OK, as if the provider's screen had finished.
        shadowOf(login).receiveResult(asked.intent, Activity.RESULT_OK, answer);
        return login;
    }

    private static Dialog awaitUserTypeDialog() {
        // Waits for a dialog that has the user-type confirm view, so a different dialog that
        // happens to be the latest does not match.
        waitFor("user type dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.ll_social) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static String pref(String key) {
        // Concatenation turns whatever type the pref holds into a String for comparison.
        return "" + Pref.Companion.getValue(context(), key, "");
    }

    private static int storedRoleOnBackend() throws Exception {
        // The profile is fetched with the session token the app stored, so the role returned is
        // the one the backend holds for that session.
        return APIHandler.INSTANCE.getApiService().GetProfile("Bearer " + pref(Constants.PREF_TOKEN))
                .execute().body().getData().getRole();
    }

    /** J2: email and password log in opens home and stores the session the backend knows. */
    @Test
    public void logsInWithEmailAndPassword() throws Exception {
        AuthData account = signUp("Lena Login", 3);
        // The test expects signUp to have set the password "secret123".
        LoginActivity login = logInWith(start(LoginActivity.class), account.getData().getEmail(), "secret123");

        assertEquals(MainActivity.class.getName(), startedClass(awaitStarted(login)));
        assertEquals("Login successful", ShadowToast.getTextOfLatestToast());
        assertEquals(account.getData().getId(), pref(Constants.PREF_USERID));
        // "0" marks a non-social session; the social tests expect "1".
        assertEquals("0", pref(Constants.PREF_IS_SOCIAL_LOGIN));
        assertEquals(3, storedRoleOnBackend());
    }

    /** J2: a refused log in (or an error page) shows the backend's message (or the fallback) and stays on the screen. */
    @Test
    public void refusedLoginShowsBackendMessage() throws Exception {
        AuthData account = signUp("Wrong Password", 2);
        // The first attempt gets the error page and the fallback toast. After serverAnswersJson, a
        // wrong password gets the backend's own message.
        errorPage("LoginApi");
        LoginActivity login = logInWith(start(LoginActivity.class), account.getData().getEmail(), "secret123");
        waitForToast("fallback toast", SOMETHING_WRONG);
        serverAnswersJson();
        logInWith(login, account.getData().getEmail(), "not-the-password");

        waitForToast("error toast", "The password is incorrect.");
        // A refused log in starts no screen and stores no user id.
        assertNull(nextStarted(login));
        assertEquals("", pref(Constants.PREF_USERID));
    }

    /** J2: log in validation messages in order, and the eye toggle showing/hiding the password. */
    @Test
    public void loginValidatesFieldsAndTogglesPassword() {
        // Each press reports only the first failed check, in this order: missing email, invalid
        // email, then missing password.
        LoginActivity login = logInWith(start(LoginActivity.class), "", "secret123");
        assertEquals(login.getString(R.string.enter_email_address), ShadowToast.getTextOfLatestToast());
        logInWith(login, "not-an-email", "secret123");
        assertEquals(login.getString(R.string.enter_valid_email_address), ShadowToast.getTextOfLatestToast());
        logInWith(login, "ok@example.com", "");
        assertEquals(login.getString(R.string.enter_password), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(login));

        ImageView eye = login.findViewById(R.id.iv_pwd_hide_show);
        EditText password = login.findViewById(R.id.edt_signin_password);
        // The password starts hidden; each eye click flips the transformation, and the tag records
        // which drawable is shown.
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        eye.performClick();
        assertEquals(R.drawable.eye, eye.getTag());
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        eye.performClick();
        assertEquals(R.drawable.close_eye, eye.getTag());
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    /** J3: forgot password sends the email to ForgotApi, closes the dialog and shows the answer. */
    @Test
    public void forgotPasswordSendsEmail() throws Exception {
        AuthData account = signUp("Forgetful Fred", 2);
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.txt_signin_forgot).performClick();
        // The dialog opened by the click is taken as the latest dialog.
        Dialog forgot = ShadowDialog.getLatestDialog();
        ((EditText) forgot.findViewById(R.id.edt_forgot_email)).setText(account.getData().getEmail());
        forgot.findViewById(R.id.ll_forgot).performClick();

        // The backend's exact answer text is what the app must show.
        String expected = "Password reset requested for " + account.getData().getEmail() + " (this backend sends no mail).";
        waitForToast("forgot answer", expected);
        assertFalse(forgot.isShowing());
    }

    /** J3: forgot password flags an empty or invalid email and shows the backend's refusal of an unknown one. */
    @Test
    public void forgotPasswordValidatesEmail() {
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.txt_signin_forgot).performClick();
        Dialog forgot = ShadowDialog.getLatestDialog();
        EditText email = forgot.findViewById(R.id.edt_forgot_email);
        forgot.findViewById(R.id.ll_forgot).performClick();
        // Validation errors here are set on the field rather than toasted; concatenation makes the
        // error comparable as a String.
        assertEquals(login.getString(R.string.enter_email_address), "" + email.getError());
        email.setText("nobody-at-example");
        forgot.findViewById(R.id.ll_forgot).performClick();
        assertEquals(login.getString(R.string.enter_valid_email_address), "" + email.getError());

        // The nanoTime part gives an address no account has, so the backend refuses it.
        email.setText("nobody." + System.nanoTime() + "@example.com");
        forgot.findViewById(R.id.ll_forgot).performClick();
        waitForToast("refusal", "We can't find a user with that email address.");
        // On a refusal the dialog stays open.
        assertTrue(forgot.isShowing());
    }

    /** J4, J6: first Facebook log in asks the user type (art lover), UpdateProfileApi sets it; the next goes home directly. */
    @Test
    public void facebookLoginAsksUserTypeOnceThenGoesHome() throws Exception {
        // A fresh token per run makes the first log in a new account; the same answer is reused
        // for the second log in so it finds that account.
        Intent answer = new Intent().putExtra("token", "fb-" + System.nanoTime()).putExtra("userId", "42");
        LoginActivity first = socialLogIn(R.id.facebook, "com.facebook.LOGIN", 64256, answer);
        Dialog userType = awaitUserTypeDialog();
        userType.findViewById(R.id.ll_social_artlover).performClick();
        userType.findViewById(R.id.ll_social).performClick();

        assertEquals(MainActivity.class.getName(), startedClass(awaitStarted(first)));
        assertEquals("1", pref(Constants.PREF_IS_SOCIAL_LOGIN));
        assertEquals(3, storedRoleOnBackend());
        String userId = pref(Constants.PREF_USERID);

        // Clearing the prefs ends the session. The second Facebook log in must then skip the
        // user-type dialog and restore the same user id and role 3.
        Pref.Companion.clearAll(context());
        LoginActivity second = socialLogIn(R.id.facebook, "com.facebook.LOGIN", 64256, answer);
        assertEquals(MainActivity.class.getName(), startedClass(awaitStarted(second)));
        assertEquals(userId, pref(Constants.PREF_USERID));
        assertEquals(3, Pref.Companion.getValue(context(), Constants.PREF_ROLE, 0));
    }

    /** J5, J6: Google log in passes the account's token to SocialApi; choosing "both" sets role 4 and opens home. */
    @Test
    public void googleLoginAsksUserType() throws Exception {
        // The Google answer carries an email and an id token, both unique per run.
        Intent answer = new Intent().putExtra("email", "gina." + System.nanoTime() + "@gmail.com")
                .putExtra("idToken", "google-" + System.nanoTime());
        LoginActivity login = socialLogIn(R.id.google, "com.google.android.gms.auth.SIGN_IN", 101, answer);
        Dialog userType = awaitUserTypeDialog();
        userType.findViewById(R.id.ll_social_both).performClick();
        userType.findViewById(R.id.ll_social).performClick();

        assertEquals(MainActivity.class.getName(), startedClass(awaitStarted(login)));
        assertEquals(4, storedRoleOnBackend());
        assertEquals(4, Pref.Companion.getValue(context(), Constants.PREF_ROLE, 0));
    }
}
