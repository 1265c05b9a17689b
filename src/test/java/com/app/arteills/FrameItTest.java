/*
 * Walks the frame-it flow through real screens against the test backend, reusing HomeTest's art,
 * follow and row helpers and ArtTest's detail screen. Each step follows the app by taking the
 * intent the current screen started with nextStarted and starting that activity itself. Results
 * are checked both in the UI and by reading back what the server stored through the API. Each test
 * ends by making one endpoint fail with errorPage and checking that the screen shows the
 * SOMETHING_WRONG toast.
 */
package com.app.arteills;

import static com.app.arteills.HomeTest.api;
import static com.app.arteills.HomeTest.row;
import static com.app.arteills.HomeTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.app.arteills.activities.ArtDetailActivity;
import com.app.arteills.activities.ChatActivity;
import com.app.arteills.activities.ChooseArtActivity;
import com.app.arteills.activities.ChooseFrameActivity;
import com.app.arteills.activities.MainActivity;
import com.app.arteills.activities.NewFrameItActivity;
import com.app.arteills.model.ArtData;
import com.app.arteills.model.AuthData;
import com.app.arteills.model.GetFrameItModel;
import com.app.arteills.model.GetFrameModel;
import com.app.arteills.utils.Constants;
import com.stickerview.StickerView;

import java.net.URL;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J17: frame an art and send it to its artist. */
public class FrameItTest extends AppTest {
    /** J17a/J17c: detail → choose a frame → compose; the framed image is uploaded and the chat with the artist opens. */
    @Test
    public void frameArtFromDetailAndSendIt() throws Exception {
        AuthData artist = signUp("Framed Artist", 2);
        HomeTest.addArt(artist, "Golden Hour", "2");
        AuthData lover = signUp("Framing Lover", 3);
        // The lover follows the artist before the art list is fetched, and the test takes the
        // first entry of that list as the art.
        HomeTest.follow(lover, artist);
        logIn(lover);
        ArtData art = api().GetUserArtListApi(bearer(lover), "0").execute().body().getData().get(0);
        ArtDetailActivity detail = ArtTest.detail(art, "other");
        detail.findViewById(R.id.ll_frame).performClick();
        ChooseFrameActivity chooseFrame = start(ChooseFrameActivity.class, nextStarted(detail));
        RecyclerView frames = chooseFrame.findViewById(R.id.rv_chooseframe);
        waitFor("the frames", () -> rows(frames, R.id.textFrame).size() > 0);
        // The first frame's name is captured before the click so it can be matched against the
        // stored frame-it later.
        String frameName = rows(frames, R.id.textFrame).get(0);
        row(frames, 0).performClick();
        // The composer is started only after this grant, so it runs with the storage permission
        // already in place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NewFrameItActivity compose = start(NewFrameItActivity.class, nextStarted(chooseFrame));
        // A non-null rotate icon shows the composer has set up its sticker view.
        assertNotNull(((StickerView) compose.findViewById(R.id.stickerView)).getRotateIcon());

        compose.findViewById(R.id.txtFrameIT).performClick();
        // A one-element array lets the lambda store the intent; the chat is polled for because it
        // opens only after the asynchronous upload finishes.
        Intent[] chat = new Intent[1];
        waitFor("the chat with the artist", () -> (chat[0] = nextStarted(compose)) != null);
        assertEquals(ChatActivity.class.getName(), startedClass(chat[0]));
        assertEquals(artist.getData().getId(), chat[0].getStringExtra("ARG_USER_ID"));
        assertEquals("Framed Artist", chat[0].getStringExtra(Constants.ARG_USER_NAME));
        GetFrameItModel.Data framed = api().FrameIt(bearer(lover)).execute().body().getData();
        // Art and frame names are joined with "|", as "Golden Hour|" followed by the frame name,
        // so a single assertion checks both.
        assertEquals("Golden Hour|" + frameName, framed.getArt().getName() + "|" + framed.getFrame().getName());
        // ImageIO.read returns null for data it cannot decode, so this proves the stored URL
        // serves a real image.
        assertNotNull(ImageIO.read(new URL(framed.getImage())));

        errorPage("GetFrameListApi");
        start(ChooseFrameActivity.class);
        waitForToast("the failed frame list", SOMETHING_WRONG);
    }

    /** J10/J17b: a frame card on home → choose an art → the composer gets the frame, the art and its artist. */
    @Test
    public void frameCardLeadsToChooseArtAndComposer() throws Exception {
        AuthData artist = signUp("Chosen Artist", 2);
        ArtData art = HomeTest.addArt(artist, "Evening Tide", "4");
        AuthData lover = signUp("Choosing Lover", 3);
        HomeTest.follow(lover, artist);
        logIn(lover);
        MainActivity home = start(MainActivity.class);
        // The frame card is only clicked once the home tabs are visible.
        waitFor("the home tabs", () -> home.findViewById(R.id.llmani).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.ll_frame).performClick();
        RecyclerView frames = home.findViewById(R.id.rv_frame);
        // Waits for more than one frame because the second row, at index 1, is the one clicked.
        waitFor("the frames", () -> rows(frames, R.id.textFrame).size() > 1);
        row(frames, 1).performClick();
        ChooseArtActivity chooseArt = start(ChooseArtActivity.class, nextStarted(home));
        RecyclerView arts = chooseArt.findViewById(R.id.rv_chooseart);
        waitFor("the art", () -> rows(arts, R.id.tv_title_art).equals(List.of("Evening Tide")));
        row(arts, 0).performClick();

        Intent composeIntent = nextStarted(chooseArt);
        // The frame is read from the API at the same index 1, so its id can be compared with the
        // intent's extra.
        GetFrameModel.Data frame = api().GetFrameListApi(bearer(lover)).execute().body().getData().get(1);
        assertEquals(NewFrameItActivity.class.getName(), startedClass(composeIntent));
        // The default passed here is true, so the assertion holds only if the extra is explicitly
        // set to false.
        assertEquals(false, composeIntent.getBooleanExtra("isFrom", true));
        assertEquals(frame.getId(), composeIntent.getIntExtra("frame_id", 0));
        assertEquals(art.getId(), composeIntent.getStringExtra("art_id"));
        assertEquals(artist.getData().getId(), composeIntent.getStringExtra("user_id"));
        NewFrameItActivity compose = start(NewFrameItActivity.class, composeIntent);
        assertNotNull(((StickerView) compose.findViewById(R.id.stickerView)).getRotateIcon());

        errorPage("GetUserArtListApi");
        start(ChooseArtActivity.class);
        waitForToast("the failed art list", SOMETHING_WRONG);
    }
}
