/*
 * Robolectric tests drive the profile, edit-profile and change-password screens and check the
 * results on screen, in the stored Pref values and through the backend service that api() returns.
 * Each test creates its own accounts with signUp and opens screens with helpers shared from
 * FriendsTest and AppTest. changePassword reopens the change-password dialog on every call and
 * returns it, so callers can check whether it stayed open. Some tests depend on call order:
 * errorPage must come before a save so that save fails, and serverAnswersJson must come before the
 * retry so it succeeds.
 */
package com.app.arteills;

import static com.app.arteills.FriendsTest.api;
import static com.app.arteills.FriendsTest.follow;
import static com.app.arteills.FriendsTest.openMyProfile;
import static com.app.arteills.FriendsTest.profile;
import static com.app.arteills.FriendsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.app.arteills.activities.EditProfileActivity;
import com.app.arteills.activities.LoginActivity;
import com.app.arteills.activities.MyProfileActivity;
import com.app.arteills.model.AuthData;
import com.app.arteills.model.UserData;
import com.app.arteills.utils.Constants;
import com.app.arteills.utils.Pref;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J20, J22, J23, J24: my profile, editing it, changing the password, logging out. */
public class ProfileTest extends AppTest {

    /**
     * Reads with "" as the default, so a removed or unset key compares equal to "". The logout
     * checks rely on this.
     */
    private static Object pref(String key) {
        return Pref.Companion.getValue(context(), key, "");
    }

    /**
     * Clicks the change-password row, fills the three fields of the newest dialog and taps submit.
     * It does not wait for the reply, so callers wait for a toast before they check isShowing.
     */
    private static Dialog changePassword(MyProfileActivity profile, String old, String password, String repeat) {
        profile.findViewById(R.id.ll_profile_change_password).performClick();
        // The click must show the dialog before this line runs. Otherwise the dialog from the
        // previous call would be returned and filled again.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_change_old_password)).setText(old);
        ((EditText) dialog.findViewById(R.id.edt_change_new_password)).setText(password);
        ((EditText) dialog.findViewById(R.id.edt_change_re_password)).setText(repeat);
        dialog.findViewById(R.id.ll_change).performClick();
        return dialog;
    }

    /** J20: my profile with my details and follower/following counts. */
    @Test
    public void showsMyProfile() throws Exception {
        AuthData me = signUp("Polly Profile", 4), fan = signUp("Fabian Fan", 3), star = signUp("Stella Star", 2);
        follow(fan, me);
        follow(me, star);
        MyProfileActivity profile = openMyProfile(me);
        assertEquals(me.getData().getEmail(), text(profile, R.id.txt_profile_mail));
        assertEquals("1", text(profile, R.id.txt_profile_followers));
        assertEquals("1", text(profile, R.id.txt_profile_following));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.ll_profile_change_password).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.iv_profile_edit).getVisibility());
        // On my own profile the edit icon and the password row show, and the follow button does
        // not.
        assertEquals(View.GONE, profile.findViewById(R.id.tv_profile_follow).getVisibility());
    }

    /** J20: an artist has no following section, an art lover no followers section, a social login no password change. */
    @Test
    public void hidesSectionsByRoleAndSocialLogin() throws Exception {
        // Per this test's own description, role 2 is the artist, and the account built here has no
        // following section.
        MyProfileActivity artist = openMyProfile(signUp("Arty Artist", 2));
        assertEquals(View.GONE, artist.findViewById(R.id.ll_profile_following).getVisibility());
        AuthData lover = signUp("Lova Lover", 3);
        logIn(lover);
        // The social-login flag is written after logIn and before the screen starts, so the new
        // screen reads it.
        Pref.Companion.setValue(context(), Constants.PREF_IS_SOCIAL_LOGIN, "1");
        // The screen is started directly with the "from"="my" extra. waitFor then holds until the
        // name loaded from the backend is on screen, so the visibility checks run on the loaded
        // layout.
        MyProfileActivity social = start(MyProfileActivity.class, new Intent(context(), MyProfileActivity.class).putExtra("from", "my"));
        waitFor("profile", () -> text(social, R.id.txt_profile_name).equals("Lova Lover"));
        assertEquals(View.GONE, social.findViewById(R.id.ll_profile_followers).getVisibility());
        assertEquals(View.VISIBLE, social.findViewById(R.id.ll_profile_following).getVisibility());
        assertEquals(View.GONE, social.findViewById(R.id.ll_profile_change_password).getVisibility());
    }

    /** J22: name, about and phone saved on the backend and in Pref, a picked image uploaded, my profile redrawn. */
    @Test
    public void editsProfileAndUploadsThePickedImage() throws Exception {
        AuthData me = signUp("Eddie Edit", 4);
        MyProfileActivity profile = openMyProfile(me);
        MapTest.locate();
        profile.findViewById(R.id.iv_profile_edit).performClick();
        // The intent the edit click launched is kept. It is needed later to deliver the edit
        // screen's result back to the profile.
        Intent editIntent = nextStarted(profile);
        EditProfileActivity edit = start(EditProfileActivity.class, editIntent);
        // Idling the main looper lets the edit screen fill its fields before the name is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Eddie Edit", text(edit, R.id.edt_edit_name));
        ((EditText) edit.findViewById(R.id.edt_edit_name)).setText("Eddie Edited");
        ((EditText) edit.findViewById(R.id.edt_edit_aboutme)).setText("Paints the sea");
        ((EditText) edit.findViewById(R.id.edt_edit_mobile)).setText("5551234567");
        // The mobile field formats ten digits as they are typed, so "5551234567" shows as "(555)
        // 123-4567". The backend and Pref still keep the bare digits, as checked below.
        assertEquals("(555) 123-4567", text(edit, R.id.edt_edit_mobile));
        // Tapping the picture starts a picker. Its intent is answered below with a result that
        // holds a file URI.
        edit.findViewById(R.id.iv_edit_profile).performClick();
        File jpeg = new File(context().getCacheDir(), "picked.jpg");
        // A real 64x48 JPEG is written to the cache directory, so the upload has decodable image
        // bytes.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        // RESULT_OK with the file URI stands for the user picking that image.
        shadowOf(edit).receiveResult(nextStarted(edit), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        edit.findViewById(R.id.iv_edit_save).performClick();
        // Saving is asynchronous, and the screen finishing marks the end of the save.
        waitFor("profile saved", edit::isFinishing);
        assertEquals("Profile updated successfully", ShadowToast.getTextOfLatestToast());
        UserData saved = profile(me);
        assertEquals("Eddie Edited", saved.getName());
        assertEquals("Paints the sea", saved.getAbout());
        assertEquals("5551234567", saved.getPhone());
        assertEquals("Eddie Edited", pref(Constants.PREF_NAME));
        assertEquals("Paints the sea", pref(Constants.PREF_ABOUT));
        assertEquals("5551234567", pref(Constants.PREF_PHONE));
        // Pref holds the same picture URL the backend returned.
        assertEquals(saved.getProfile_pic(), pref(Constants.PREF_PROFILE_PIC));
        // Opening the stored URL and reading a non-empty body shows the upload produced a real
        // file.
        try (InputStream in = new URL(saved.getProfile_pic()).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
        // The edit screen's result is handed back to the profile as the answer to editIntent. The
        // profile is redrawn from it, and the two checks below depend on this step.
        shadowOf(profile).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals("Eddie Edited", text(profile, R.id.txt_profile_name));
        assertEquals("5551234567", text(profile, R.id.txt_profile_mobile));
    }

    /** J22: with location denied, an error page shows the fallback message and the next save goes through. */
    @Test
    public void savesProfileWithLocationDeniedAfterAnErrorPage() throws Exception {
        AuthData me = signUp("Lola Located", 3);
        logIn(me);
        EditProfileActivity edit = start(EditProfileActivity.class);
        // The save must still work with no location, so location is refused here through the
        // shared Dexter helper.
        SignupTest.denyLocation(edit);
        ((EditText) edit.findViewById(R.id.edt_edit_name)).setText("Lola Unlocated");
        // The next UpdateProfileApi call answers with an error page. The screen then shows
        // SOMETHING_WRONG and stays open.
        errorPage("UpdateProfileApi");
        edit.findViewById(R.id.iv_edit_save).performClick();
        waitForToast("fallback toast", SOMETHING_WRONG);
        assertFalse(edit.isFinishing());
        // Normal JSON replies are restored. The second tap on save, with the edited name still in
        // the field, should then finish the screen.
        serverAnswersJson();
        edit.findViewById(R.id.iv_edit_save).performClick();
        waitFor("profile saved", edit::isFinishing);
        assertEquals("Lola Unlocated", profile(me).getName());
    }

    /** J23: a wrong old password shows the backend's message; the right one changes the password for LoginApi. */
    @Test
    public void changesPassword() throws Exception {
        AuthData me = signUp("Cass Change", 3);
        MyProfileActivity profile = openMyProfile(me);
        // With a wrong old password the backend's own message is toasted and the dialog stays
        // open.
        Dialog wrong = changePassword(profile, "not-my-password", "newsecret9", "newsecret9");
        waitForToast("refusal", "The old password is incorrect.");
        assertTrue(wrong.isShowing());
        // The old password "secret123" is the one the signUp helper sets, so this attempt succeeds
        // and closes the dialog.
        Dialog right = changePassword(profile, "secret123", "newsecret9", "newsecret9");
        waitForToast("password changed", "Password changed successfully");
        assertFalse(right.isShowing());
        HashMap<String, String> login = new HashMap<>();
        login.put("email", me.getData().getEmail());
        login.put("password", "newsecret9");
        // A direct LoginApi call with the new password returning 200 proves the backend changed
        // it.
        assertEquals(200, api().LoginApi(login).execute().body().getStatus_code());
    }

    /** J23: the change-password form's messages for an empty, short or unmatched entry. */
    @Test
    public void changePasswordValidation() throws Exception {
        // Each call opens a fresh dialog. The toast is read straight after the click with no wait,
        // so these checks happen on the device before any request. The order is old password, new
        // password, length ("short" has five characters and fails), confirmation, then match.
        MyProfileActivity profile = openMyProfile(signUp("Val Validate", 3));
        changePassword(profile, "", "", "");
        assertEquals(profile.getString(R.string.enter_old_password), ShadowToast.getTextOfLatestToast());
        changePassword(profile, "secret123", "", "");
        assertEquals(profile.getString(R.string.enter_new_pass), ShadowToast.getTextOfLatestToast());
        changePassword(profile, "secret123", "short", "short");
        assertEquals(profile.getString(R.string.enter_valid_password), ShadowToast.getTextOfLatestToast());
        changePassword(profile, "secret123", "longenough1", "");
        assertEquals(profile.getString(R.string.enter_con__new_password), ShadowToast.getTextOfLatestToast());
        changePassword(profile, "secret123", "longenough1", "longenough2");
        assertEquals(profile.getString(R.string.password_both_not_match), ShadowToast.getTextOfLatestToast());
    }

    /** J24: logging out clears Pref, opens LoginActivity and the backend no longer accepts the token. */
    @Test
    public void logsOut() throws Exception {
        AuthData me = signUp("Lou Logout", 3);
        MyProfileActivity profile = openMyProfile(me);
        // Logout asks for confirmation first. The next line taps the positive button.
        profile.findViewById(R.id.ll_profile_logout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait ends once the token reads "", whether it was removed or set empty.
        waitFor("logged out", () -> "".equals(pref(Constants.PREF_TOKEN)));
        assertEquals("", pref(Constants.PREF_USERID));
        assertEquals(LoginActivity.class.getName(), startedClass(nextStarted(profile)));
        // A 401 for the old token shows the backend revoked the session as well.
        assertEquals(401, api().GetProfile(bearer(me)).execute().code());
    }

    /** J24: logging out with a token the backend no longer knows still clears Pref and opens LoginActivity. */
    @Test
    public void logsOutWithExpiredToken() throws Exception {
        AuthData me = signUp("Ex Pired", 3);
        MyProfileActivity profile = openMyProfile(me);
        // The token is revoked on the backend first, so the app's logout request fails. The app
        // must still clear Pref and open the log-in screen.
        api().Logout(new HashMap<>(), bearer(me)).execute();
        profile.findViewById(R.id.ll_profile_logout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("logged out", () -> "".equals(pref(Constants.PREF_TOKEN)));
        assertEquals(LoginActivity.class.getName(), startedClass(nextStarted(profile)));
    }
}
