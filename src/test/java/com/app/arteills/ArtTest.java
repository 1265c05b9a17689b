/*
 * Drives the art screens end to end under Robolectric. Each test signs up fresh accounts, stores a
 * session with logIn and starts activities by hand from the intents the app produced. It then
 * checks both the screen and what the backend's own list call returns. Network answers arrive off
 * the main thread, so every check that depends on one waits through waitFor or waitForToast.
 * Failure paths use errorPage to make one named call answer with an HTML page. Calling
 * serverAnswersJson, the base class's @After step, in the middle of a test ends that early, so the
 * same action can be retried and succeed.
 */
package com.app.arteills;

import static com.app.arteills.HomeTest.api;
import static com.app.arteills.HomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.app.arteills.activities.AddEditArtActivity;
import com.app.arteills.activities.ArtDetailActivity;
import com.app.arteills.activities.MainActivity;
import com.app.arteills.model.ArtData;
import com.app.arteills.model.AuthData;
import com.app.arteills.model.CategoryData;
import com.app.arteills.model.PaintingData;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J12–J16: an art's detail, adding, editing, deleting and reporting art. */
public class ArtTest extends AppTest {
    /** The detail as ArtListAdapter opens it from a card of the "my" or "other" list. */
    static ArtDetailActivity detail(ArtData art, String from) {
        // With "my" the detail is expected to show the owner's edit and delete buttons; with
        // "other" it shows the report and Frame controls.
        return start(ArtDetailActivity.class, new Intent(context(), ArtDetailActivity.class)
                .putExtra("artData", art).putExtra("from", from));
    }

    static EditText field(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * Asks the backend directly for the artist's own art, bypassing every screen, so a test can
     * check what was really stored; the second argument is sent as "0".
     */
    static List<ArtData> myArt(AuthData artist) throws Exception {
        return api().GetMyArtListApi(bearer(artist), "0").execute().body().getData();
    }

    /**
     * Only VISIBLE counts as shown; both INVISIBLE and GONE read as hidden.
     */
    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** J12: an art card opens the detail; others get report and Frame, the owner edit and delete. */
    @Test
    public void artCardOpensDetail() throws Exception {
        AuthData artist = signUp("Detail Artist", 2);
        ArtData art = HomeTest.addArt(artist, "Quiet Harbour", "2");
        AuthData lover = signUp("Detail Lover", 3);
        // The lover follows the artist first, and the home list is then expected to hold exactly
        // this one card.
        HomeTest.follow(lover, artist);
        logIn(lover);
        MainActivity home = start(MainActivity.class);
        RecyclerView list = home.findViewById(R.id.rv_art_book_list);
        waitFor("the art card", () -> HomeTest.rows(list, R.id.tv_title_art).size() == 1);
        HomeTest.row(list, 0).performClick();
        // Robolectric only records the started intent, so the detail is launched by hand from the
        // intent the card click produced.
        ArtDetailActivity detail = start(ArtDetailActivity.class, nextStarted(home));
        assertEquals("Quiet Harbour", text(detail, R.id.tv_art_detail_title));
        // The expected texts are the ones addArt stored for this title and its argument "2".
        assertEquals("Landscape", text(detail, R.id.tv_art_detail_category));
        assertEquals("11 x 14 in", text(detail, R.id.tv_art_detail_paiting_size));
        assertEquals("Gallery of Quiet Harbour", text(detail, R.id.tv_art_detail_art_gallery));
        assertEquals("Subject of Quiet Harbour", text(detail, R.id.tv_art_detail_subject));
        assertEquals("Oil", text(detail, R.id.tv_art_detail_material));
        assertEquals("About Quiet Harbour", text(detail, R.id.tv_art_detail_about));
        assertTrue(shown(detail, R.id.iv_art_book_report) && shown(detail, R.id.ll_frame));
        assertTrue(!shown(detail, R.id.iv_art_detail_edit) && !shown(detail, R.id.iv_art_detail_delete));

        // Switching the stored session to the artist makes the second detail one that the owner
        // views.
        logIn(artist);
        ArtDetailActivity own = detail(art, "my");
        assertTrue(shown(own, R.id.iv_art_detail_edit) && shown(own, R.id.iv_art_detail_delete));
        assertTrue(!shown(own, R.id.iv_art_book_report) && !shown(own, R.id.ll_frame));
    }

    /** J13: add art with a picked image; the backend then holds the art with its image. */
    @Test
    public void addArtWithImage() throws Exception {
        AuthData artist = signUp("Adding Artist", 2);
        logIn(artist);
        MainActivity home = start(MainActivity.class);
        home.findViewById(R.id.iv_add_art).performClick();
        AddEditArtActivity add = start(AddEditArtActivity.class, nextStarted(home));
        Spinner category = add.findViewById(R.id.sp_addart_category);
        Spinner size = add.findViewById(R.id.sp_addart_painting);
        // The size callback requests the categories once it has filled its own spinner, so a
        // filled category spinner means both lists have loaded.
        waitFor("the categories", () -> category.getCount() > 0);

        add.findViewById(R.id.iv_addart_cover).performClick();
        // Tapping the cover must ask for content with ACTION_GET_CONTENT. The chooser's answer is
        // then fed back as a file Uri of a JPEG.
        ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(HomeTest.jpeg("picked"))));
        field(add, R.id.edt_addart_name).setText("Morning Fields");
        field(add, R.id.edt_addart_gallery).setText("City Gallery");
        field(add, R.id.edt_addart_subject).setText("Fields");
        field(add, R.id.edt_addart_material).setText("Acrylic");
        field(add, R.id.edt_addart_about).setText("Painted at dawn");
        // Passing false selects without animation. Idling the looper afterwards lets the spinner
        // listeners update selCategory and selPainting before the save.
        category.setSelection(HomeTest.position(category, "Portrait"), false);
        size.setSelection(HomeTest.position(size, "16 x 20 in"), false);
        shadowOf(Looper.getMainLooper()).idle();
        // The first save meets an HTML error page, whose unreadable body falls back to the generic
        // toast, and the form must stay open for a retry.
        errorPage("AddArtApi");
        add.findViewById(R.id.iv_addart_edit).performClick();
        waitForToast("the failed save", SOMETHING_WRONG);
        assertFalse(add.isFinishing());
        // Clears the error page early so the second tap reaches the real add call.
        serverAnswersJson();
        add.findViewById(R.id.iv_addart_edit).performClick();
        waitFor("the art to be saved", add::isFinishing);
        assertEquals("Art added successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // get(0) is the new art, because this artist was just signed up and owns nothing else.
        ArtData saved = myArt(artist).get(0);
        assertEquals("Morning Fields", saved.getTitle());
        assertEquals("Portrait", saved.getCategoryData().getName());
        assertEquals("16 x 20 in", saved.getPaintingData().getSize());
        assertEquals("City Gallery|Fields|Acrylic|Painted at dawn",
                saved.getArt_gallery() + "|" + saved.getSubject() + "|" + saved.getMaterial() + "|" + saved.getAbout());
        // Downloads the stored image from its URL; a readable picture 64 pixels wide is what the
        // test takes as proof that the picked file was uploaded.
        BufferedImage image = ImageIO.read(new URL(saved.getImage()));
        assertEquals(64, image.getWidth());
    }

    /** J13: the add-art form's checks, in the order it makes them; nothing reaches the backend. */
    @Test
    public void addArtValidation() throws Exception {
        AuthData artist = signUp("Careless Artist", 2);
        logIn(artist);
        // The category list fails first, so the spinner stays empty and selCategory stays null.
        errorPage("GetCategoryListApi");
        AddEditArtActivity failed = start(AddEditArtActivity.class);
        // The answer is a 500 with an HTML body, so showListError skips the 401 branch.
        // fromErrorBody then cannot read the body and returns null, and the toast falls back to
        // the generic text.
        waitForToast("the failed categories", SOMETHING_WRONG);
        field(failed, R.id.edt_addart_name).setText("Untitled");
        // With a name filled in and no categories loaded, saving stops at the category check.
        failed.findViewById(R.id.iv_addart_edit).performClick();
        assertEquals(failed.getString(R.string.select_art_category), ShadowToast.getTextOfLatestToast());
        serverAnswersJson();
        AddEditArtActivity add = start(AddEditArtActivity.class);
        Spinner category = add.findViewById(R.id.sp_addart_category);
        waitFor("the categories", () -> category.getCount() > 0);
        View save = add.findViewById(R.id.iv_addart_edit);

        // Each tap on save stops at the first failing check; the steps below satisfy the checks
        // one at a time, in the form's own order.
        save.performClick();
        assertEquals(add.getString(R.string.enter_art_name), field(add, R.id.edt_addart_name).getError().toString());
        field(add, R.id.edt_addart_name).setText("Untitled");
        CategoryData chosen = add.getSelCategory();
        // A category with an empty id counts as none chosen even though it has a name; the real
        // choice is put back afterwards.
        add.setSelCategory(new CategoryData("", "None"));
        save.performClick();
        assertEquals(add.getString(R.string.select_art_category), ShadowToast.getTextOfLatestToast());
        add.setSelCategory(chosen);
        PaintingData sized = add.getSelPainting();
        // In the same way, a size with an empty id and empty text counts as no size.
        add.setSelPainting(new PaintingData("", ""));
        save.performClick();
        assertEquals(add.getString(R.string.select_art_painting), ShadowToast.getTextOfLatestToast());
        add.setSelPainting(sized);
        int[] fields = {R.id.edt_addart_gallery, R.id.edt_addart_subject, R.id.edt_addart_material, R.id.edt_addart_about};
        int[] errors = {R.string.enter_art_gallery, R.string.enter_art_subject, R.string.enter_art_material, R.string.enter_art_about};
        // Each round shows the error on the next empty field, in the order gallery, subject,
        // material, about, then fills that field so the following tap moves on.
        for (int i = 0; i < fields.length; i++) {
            save.performClick();
            assertEquals(add.getString(errors[i]), field(add, fields[i]).getError().toString());
            field(add, fields[i]).setText("Filled");
        }
        // With every field filled, only the missing image is left, and the form reports it by
        // toast. No save request is made, so the artist's list is still empty.
        save.performClick();
        assertEquals(add.getString(R.string.select_art), ShadowToast.getTextOfLatestToast());
        assertTrue(!add.isFinishing() && myArt(artist).isEmpty());
    }

    /** J14: edit art from its detail; the detail shows and the backend holds the new values. */
    @Test
    public void editArtFromDetail() throws Exception {
        AuthData artist = signUp("Editing Artist", 2);
        logIn(artist);
        // Adding with "1" is expected to give the category Abstract and the size 11 x 14 in that
        // are checked below.
        ArtDetailActivity detail = detail(HomeTest.addArt(artist, "First Title", "1"), "my");
        detail.findViewById(R.id.iv_art_detail_edit).performClick();
        // The edit screen is opened for a result, so its answer can later be handed back to the
        // detail by hand.
        ShadowActivity.IntentForResult open = shadowOf(detail).getNextStartedActivityForResult();
        AddEditArtActivity edit = start(AddEditArtActivity.class, open.intent);
        Spinner category = edit.findViewById(R.id.sp_addart_category);
        waitFor("the categories", () -> category.getCount() > 0);
        assertEquals("Edit Art", text(edit, R.id.txt_addart_header));
        assertEquals("First Title", field(edit, R.id.edt_addart_name).getText().toString());
        assertEquals("Abstract", category.getSelectedItem().toString());
        assertEquals("11 x 14 in", ((Spinner) edit.findViewById(R.id.sp_addart_painting)).getSelectedItem().toString());
        // With ids "1" and "11", the id "1" must give position 0, so "11" is not taken as its
        // match.
        assertEquals(0, edit.getIndexCa(new ArrayList<>(List.of(new CategoryData("1", "Abstract"), new CategoryData("11", "Mixed"))), "1"));

        field(edit, R.id.edt_addart_name).setText("Second Title");
        // Moves to Modern and idles so the spinner listener stores the new selCategory before the
        // save.
        category.setSelection(HomeTest.position(category, "Modern"), false);
        shadowOf(Looper.getMainLooper()).idle();
        errorPage("EditArtApi");
        edit.findViewById(R.id.iv_addart_edit).performClick();
        waitForToast("the failed edit", SOMETHING_WRONG);
        // After the failed edit, the screen stays open and its progress dialog must already be
        // dismissed.
        assertFalse(edit.isFinishing() || edit.getMDialog().isShowing());
        serverAnswersJson();
        edit.findViewById(R.id.iv_addart_edit).performClick();
        waitFor("the edit to be saved", edit::isFinishing);
        // Robolectric does not pass results between activities, so the edit's result code and
        // intent are handed to the detail by hand, and the detail's texts are then expected to
        // show the new values.
        shadowOf(detail).receiveResult(open.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("Second Title", text(detail, R.id.tv_art_detail_title));
        assertEquals("Modern", text(detail, R.id.tv_art_detail_category));
        assertEquals("Second Title|Modern", myArt(artist).get(0).getTitle() + "|" + myArt(artist).get(0).getCategoryData().getName());
        // Leaving by the back button reports "edited" in the detail's own result.
        detail.findViewById(R.id.iv_art_detail_back).performClick();
        assertEquals("edited", shadowOf(detail).getResultIntent().getStringExtra("action"));
    }

    /** J15: delete art from its detail after confirming. */
    @Test
    public void deleteArtFromDetail() throws Exception {
        AuthData artist = signUp("Deleting Artist", 2);
        logIn(artist);
        ArtData art = HomeTest.addArt(artist, "Short Lived", "3");
        ArtDetailActivity detail = detail(art, "my");
        // The first confirmed delete meets an HTML error page and must leave the detail open.
        errorPage("DeleteArtApi");
        detail.findViewById(R.id.iv_art_detail_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("the failed delete", SOMETHING_WRONG);
        assertFalse(detail.isFinishing());
        serverAnswersJson();
        detail.findViewById(R.id.iv_art_detail_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(detail.getString(R.string.delete_art_alert), shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the delete", detail::isFinishing);
        assertEquals("Art deleted successfully", ShadowToast.getTextOfLatestToast());
        Intent result = shadowOf(detail).getResultIntent();
        // The result carries both the action and the art's id, joined here so one assertion checks
        // both.
        assertEquals("deleted|" + art.getId(), result.getStringExtra("action") + "|" + result.getStringExtra("art_id"));
        assertTrue(myArt(artist).isEmpty());
    }

    /** J16: report an art to the admin from its card on home and from its detail. */
    @Test
    public void reportArtFromCardAndDetail() throws Exception {
        AuthData artist = signUp("Reported Artist", 2);
        ArtData art = HomeTest.addArt(artist, "Stolen Sun", "5");
        AuthData lover = signUp("Reporting Lover", 3);
        HomeTest.follow(lover, artist);
        logIn(lover);
        String reported = "\"Stolen Sun\" has been reported to the admin";
        MainActivity home = start(MainActivity.class);
        RecyclerView list = home.findViewById(R.id.rv_art_book_list);
        waitFor("the art card", () -> HomeTest.rows(list, R.id.tv_title_art).size() == 1);
        errorPage("reportToAdminApi");
        HomeTest.row(list, 0).findViewById(R.id.iv_art_book_report).performClick();
        // Tapping tv_user_option_remove sends the report; this first one goes out with the reason
        // left empty and fails on the error page.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_user_option_remove).performClick();
        waitForToast("the report's error page", SOMETHING_WRONG);
        serverAnswersJson();
        HomeTest.row(list, 0).findViewById(R.id.iv_art_book_report).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.tv_user_resion)).setText("Copied from a book");
        dialog.findViewById(R.id.tv_user_option_remove).performClick();
        waitForToast("the report from the card", reported);

        // Both reports show the same text, so the toast record is cleared first; otherwise the
        // card's toast would satisfy the detail's wait at once.
        ShadowToast.reset();
        // Opened as "other", the detail offers this visitor the report button.
        ArtDetailActivity detail = detail(art, "other");
        detail.findViewById(R.id.iv_art_book_report).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.tv_user_resion)).setText("Still copied");
        dialog.findViewById(R.id.tv_user_option_remove).performClick();
        waitForToast("the report from the detail", reported);
    }
}
