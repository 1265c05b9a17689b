/*
 * Robolectric tests of the home screen (MainActivity) against the backend reached through the
 * shared API service. Each test first builds its state with direct API calls: sign-ups, art
 * uploads, and follow requests with their answers. It then logs in, starts the activity and polls
 * its views until the expected rows appear. The list helpers read a RecyclerView through its
 * adapter, creating and binding one holder per position, so assertions do not depend on what has
 * been laid out or scrolled. Error paths name an API for errorPage before a load and expect the
 * fallback toast, then call serverAnswersJson before the test goes on.
 */
package com.app.arteills;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.arteills.activities.MainActivity;
import com.app.arteills.model.ArtData;
import com.app.arteills.model.AuthData;
import com.app.arteills.model.CategoryData;
import com.app.arteills.model.GetFrameModel;
import com.app.mia.webservices.APIHandler;
import com.app.mia.webservices.APIInterface;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** J8–J11: the home screen. */
public class HomeTest extends AppTest {
    /**
     * Every setup call and every expected-value lookup in these tests goes through this one
     * service, so they see the same backend as the activity.
     */
    static APIInterface api() {
        return APIHandler.INSTANCE.getApiService();
    }

    /** A JPEG picture in the app's cache dir. */
    static File jpeg(String name) throws Exception {
        // A 64x48 RGB image with a filled rectangle, so the written JPEG is a real, decodable
        // picture rather than an empty file.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().fillRect(8, 8, 32, 24);
        // The file name comes only from the argument, so two calls with the same name write to the
        // same cache file, the second overwriting the first.
        File file = new File(context().getCacheDir(), name + ".jpg");
        ImageIO.write(image, "jpg", file);
        return file;
    }

    static ArtData addArt(AuthData artist, String title, String category) throws Exception {
        // The multipart form carries every add-art field; category is the backend's category id as
        // a string, and the text fields are built from the title so each piece of art is
        // distinguishable.
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("title", title).addFormDataPart("category", category).addFormDataPart("size", "2")
                .addFormDataPart("art_gallery", "Gallery of " + title).addFormDataPart("material", "Oil")
                .addFormDataPart("subject", "Subject of " + title).addFormDataPart("about", "About " + title)
                .addFormDataPart("image", "art.jpg", RequestBody.create(MediaType.parse("image/jpeg"), jpeg(title)))
                .build();
        // The call runs synchronously on the test thread, and body() is dereferenced straight
        // away, so setup only goes on if the upload answered with a body.
        return api().AddArtApi(body, bearer(artist)).execute().body().getData();
    }

    /** The lover follows the artist and the artist accepts. */
    static void follow(AuthData lover, AuthData artist) throws Exception {
        // Two calls in a fixed order: the send answer supplies the request id, which the artist's
        // response must name.
        HashMap<String, String> request = new HashMap<>();
        request.put("receiver_id", artist.getData().getId());
        request.put("flag", "follow");
        String id = api().sendRequestApi(request, bearer(lover)).execute().body().getData().getId();
        HashMap<String, String> answer = new HashMap<>();
        answer.put("request_id", id);
        answer.put("status", "accepted");
        // The response is sent with the artist's token because the receiver of the request is the
        // one who accepts it.
        api().respondRequestApi(answer, bearer(artist)).execute();
    }

    /** Row i of the shown list, as the list draws it when scrolled to it. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static View row(RecyclerView list, int i) {
        // A fresh holder of the item's view type is created and bound for position i, so any row
        // can be read, including ones the list has not laid out; the returned view is not attached
        // to the list.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
    }

    /** The texts of the given view in each row of the shown list. */
    static List<String> rows(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        // The condition is rechecked on every pass, and a hidden list or one without an adapter
        // yields no texts, so an empty result means both "nothing shown" and "list GONE".
        for (int i = 0; list.getVisibility() == View.VISIBLE && list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            // The given id must be a TextView in every row, or the cast fails the test.
            texts.add(((TextView) row(list, i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Items are matched by toString, the same text the spinner shows. Asking for a missing item
     * throws an AssertionError naming it, so a missing category fails with a clear message.
     */
    static int position(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(item)) return i;
        }
        throw new AssertionError(item + " not in the spinner");
    }

    /** J8: an artist sees their art book; the spinner lists the backend's categories and filters the list. */
    @Test
    public void artistSeesOwnArtBookByCategory() throws Exception {
        // One artist with two pieces in different categories; the test later finds "Hill Side"
        // under Landscape, so category id "2" is Landscape here.
        AuthData artist = signUp("Home Artist", 2);
        addArt(artist, "Red Square", "1");
        addArt(artist, "Hill Side", "2");
        logIn(artist);
        // The first start gets the error page for the categories and must show the fallback toast.
        // The second start, after serverAnswersJson, is the one the rest of the test uses.
        errorPage("GetCategoryListApis");
        start(MainActivity.class);
        waitForToast("the categories' error page", SOMETHING_WRONG);
        serverAnswersJson();
        MainActivity home = start(MainActivity.class);
        RecyclerView list = home.findViewById(R.id.rv_art_book_list);
        waitFor("the art book", () -> rows(list, R.id.tv_title_art).size() == 2);
        assertEquals("My Art Book", text(home, R.id.txt_home_header1));
        // The piece added second is listed first.
        assertEquals(List.of("Hill Side", "Red Square"), rows(list, R.id.tv_title_art));

        Spinner spinner = home.findViewById(R.id.sp_addart_categorys);
        // The expected spinner entries come straight from the backend and are compared position by
        // position, so both count and order must match.
        List<CategoryData> categories = api().GetCategoryListApis(bearer(artist)).execute().body().getData();
        assertEquals(categories.size(), spinner.getCount());
        for (int i = 0; i < categories.size(); i++) {
            assertEquals(categories.get(i).getName(), spinner.getItemAtPosition(i).toString());
        }
        // Selecting a category makes the screen reload the list for it; only "Hill Side" is in
        // Landscape.
        spinner.setSelection(position(spinner, "Landscape"), false);
        waitFor("the Landscape art", () -> rows(list, R.id.tv_title_art).equals(List.of("Hill Side")));
        assertEquals("Landscape", rows(list, R.id.tv_title_art_category).get(0));

        spinner.setSelection(position(spinner, "Portrait"), false);
        // Portrait has no art, so the list is hidden and the empty text is shown instead of an
        // empty list.
        waitFor("the empty Portrait category", () -> list.getVisibility() == View.GONE);
        assertEquals(context().getString(R.string.no_yet), text(home, R.id.tv_arts_empty));

        // The listener is called directly with a null view and the current position, which checks
        // that a pick without a selected view still loads Portrait's empty result.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, spinner.getSelectedItemPosition(), 0);
        waitFor("Portrait again, picked with no selected view", () -> list.getVisibility() == View.GONE);
        // The next Portrait selection is expected to reload the art list, whose answer is now the
        // error page.
        errorPage("GetMyArtListApi");
        spinner.setSelection(position(spinner, "Portrait"), false);
        waitForToast("the art book's error page", SOMETHING_WRONG);
    }

    /** J8: an art lover sees the art of the artists they follow in the user art book, without add-art. */
    @Test
    public void artLoverSeesFollowedArtistsArt() throws Exception {
        // The artist's piece is in category "2" and the lover (role 3) follows the artist; follow
        // also makes the artist accept, which the lover's list needs.
        AuthData artist = signUp("Followed Artist", 2);
        addArt(artist, "Blue Lake", "2");
        AuthData lover = signUp("Home Lover", 3);
        follow(lover, artist);
        logIn(lover);
        MainActivity home = start(MainActivity.class);
        RecyclerView list = home.findViewById(R.id.rv_art_book_list);
        waitFor("the user art book", () -> rows(list, R.id.tv_title_art).equals(List.of("Blue Lake")));
        assertEquals("User Art Book", text(home, R.id.txt_home_header1));
        // An art lover gets no add-art button, and each row shows the artist's profile frame.
        assertEquals(View.GONE, home.findViewById(R.id.iv_add_art).getVisibility());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.fl_art_user_profile).getVisibility());
        errorPage("GetUserArtListApi");
        Spinner spinner = home.findViewById(R.id.sp_addart_categorys);
        spinner.setSelection(position(spinner, "Portrait"), false);
        waitForToast("the user art book's error page", SOMETHING_WRONG);
    }

    /** J9: a role-4 user switches between their own art and the art of the artists they follow, also after a category change. */
    @Test
    public void bothRolesSwitchBetweenArtBooks() throws Exception {
        // The followed artist's piece is in category "2" and the role-4 user's own piece is in
        // category "4", so a Landscape filter later matches only the followed art.
        AuthData artist = signUp("Claire Monet", 2);
        addArt(artist, "Rue de Lyon", "2");
        AuthData both = signUp("Both Roles", 4);
        addArt(both, "Own Work", "4");
        follow(both, artist);
        logIn(both);
        MainActivity home = start(MainActivity.class);
        RecyclerView list = home.findViewById(R.id.rv_art_book_list);
        View switcher = home.findViewById(R.id.txt_home_sec_header);
        waitFor("my art book", () -> rows(list, R.id.tv_title_art).equals(List.of("Own Work")));
        assertEquals("My Art Book", text(home, R.id.txt_home_header2));
        assertEquals("User Art Book", text(home, R.id.txt_home_sec_header));

        // Each click on the second header toggles which book is shown, and the two header texts
        // swap.
        switcher.performClick();
        waitFor("the user art book", () -> rows(list, R.id.tv_title_art).equals(List.of("Rue de Lyon")));
        assertEquals("User Art Book", text(home, R.id.txt_home_header2));
        assertEquals("My Art Book", text(home, R.id.txt_home_sec_header));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.fl_art_user_profile).getVisibility());

        switcher.performClick();
        waitFor("my art book again", () -> rows(list, R.id.tv_title_art).equals(List.of("Own Work")));
        assertEquals("My Art Book", text(home, R.id.txt_home_header2));

        switcher.performClick();
        waitFor("the user art book again", () -> rows(list, R.id.tv_title_art).equals(List.of("Rue de Lyon")));
        Spinner spinner = home.findViewById(R.id.sp_addart_categorys);
        // A category change while on the user art book goes back to my art book (header "My Art
        // Book"), which has no Landscape art. The next switch shows the followed art with the
        // Landscape filter still applied.
        spinner.setSelection(position(spinner, "Landscape"), false);
        waitFor("no own Landscape art", () -> list.getVisibility() == View.GONE);
        assertEquals("My Art Book", text(home, R.id.txt_home_header2));
        switcher.performClick();
        waitFor("the followed artist's Landscape art", () -> rows(list, R.id.tv_title_art).equals(List.of("Rue de Lyon")));
        assertEquals("User Art Book", text(home, R.id.txt_home_header2));
    }

    /** J10: the Frame tab lists the backend's frames. */
    @Test
    public void frameTabListsBackendFrames() throws Exception {
        AuthData lover = signUp("Frame Browser", 3);
        logIn(lover);
        MainActivity home = start(MainActivity.class);
        // Waits until the home section has loaded before touching the Frame tab, so the click is
        // not lost to the first load.
        waitFor("the home categories", () -> home.findViewById(R.id.llmani).getVisibility() == View.VISIBLE);
        // The first click on the Frame tab meets the error page; the second, after
        // serverAnswersJson, loads the real list.
        errorPage("GetFrameListApi");
        home.findViewById(R.id.ll_frame).performClick();
        waitForToast("the frames' error page", SOMETHING_WRONG);
        serverAnswersJson();
        home.findViewById(R.id.ll_frame).performClick();
        RecyclerView frames = home.findViewById(R.id.rv_frame);
        List<String> names = new ArrayList<>();
        // The expected frame names come from the backend in its order, and the rows must match
        // that exact list.
        for (GetFrameModel.Data frame : api().GetFrameListApi(bearer(lover)).execute().body().getData()) {
            names.add(frame.getName());
        }
        waitFor("the frames", () -> rows(frames, R.id.textFrame).equals(names));
        // On the Frame tab the category spinner is made INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.sp_addart_categorys).getVisibility());
    }

    /** J11: the badge shows once another user's follow request made a notification, and hides once it is read. */
    @Test
    public void notificationBadgeShowsUnreadNotifications() throws Exception {
        // The request is only sent, never answered; the pending request alone is what makes the
        // artist's notification.
        AuthData artist = signUp("Badge Artist", 2);
        AuthData lover = signUp("Badge Lover", 3);
        HashMap<String, String> request = new HashMap<>();
        request.put("receiver_id", artist.getData().getId());
        request.put("flag", "follow");
        api().sendRequestApi(request, bearer(lover)).execute();
        logIn(artist);
        // The controller is kept so the activity can later be paused and resumed.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        View badge = home.get().findViewById(R.id.txtCount);
        waitFor("the badge", () -> badge.getVisibility() == View.VISIBLE);

        // The test relies on the artist's notification list fetch counting as reading them. The
        // pause and resume then make the screen recheck the badge.
        api().GetNotificationListApi(bearer(artist)).execute();
        home.pause().resume();
        waitFor("the badge to hide", () -> badge.getVisibility() == View.INVISIBLE);
    }
}
