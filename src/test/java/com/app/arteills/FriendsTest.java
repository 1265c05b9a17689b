/*
 * Exercises the follower, following, request, user-discovery, profile and blocked-user screens.
 * Static helpers call the API synchronously through Retrofit's execute(), both to set up state
 * before a screen opens and to check what the server stored after UI clicks. request() creates a
 * follow request, and follow() has the receiver accept it. Screens are reached the way the app
 * reaches them: open my profile, click an entry, then start the FriendsActivity from the captured
 * intent. Several tests make an endpoint fail with errorPage, check the toast and that nothing
 * changed, then restore it with serverAnswersJson and retry.
 */
package com.app.arteills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.arteills.activities.FriendsActivity;
import com.app.arteills.activities.MyProfileActivity;
import com.app.arteills.activities.ProfileForBlockedFollowFollowersActivity;
import com.app.arteills.model.ArtData;
import com.app.arteills.model.AuthData;
import com.app.arteills.model.BlockedUserData;
import com.app.arteills.model.FriendData;
import com.app.arteills.model.UserData;
import com.app.mia.webservices.APIHandler;
import com.app.mia.webservices.APIInterface;

import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J25-J30: followers, following, requests, discovering users, friend and artist profiles, blocked users. */
public class FriendsTest extends AppTest {

    static APIInterface api() {
        return APIHandler.INSTANCE.getApiService();
    }

    static FriendData request(AuthData from, AuthData to) throws Exception {
        HashMap<String, String> p = new HashMap<>();
        p.put("receiver_id", to.getData().getId());
        p.put("flag", "follow");
        // Returns the created request, whose id follow() uses to answer it.
        return api().sendRequestApi(p, bearer(from)).execute().body().getData();
    }

    static void follow(AuthData from, AuthData to) throws Exception {
        HashMap<String, String> p = new HashMap<>();
        // The request is accepted with the receiver's token, since only the receiver answers a
        // request.
        p.put("request_id", request(from, to).getId());
        p.put("status", "accepted");
        api().respondRequestApi(p, bearer(to)).execute();
    }

    /**
     * The flag picks which side's requests are returned; the tests use "sent".
     */
    static List<FriendData> requests(AuthData user, String flag) throws Exception {
        HashMap<String, String> p = new HashMap<>();
        p.put("flag", flag);
        return api().GetRequestListApi(p, bearer(user)).execute().body().getData();
    }

    static UserData profile(AuthData user) throws Exception {
        return api().GetProfile(bearer(user)).execute().body().getData();
    }

    static List<BlockedUserData> blocked(AuthData user) throws Exception {
        // The blocked users sit inside the first element of the response's data list.
        return api().getBlockedUserListApi(bearer(user)).execute().body().getData().get(0).getBlockedUsers();
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    static MyProfileActivity openMyProfile(AuthData me) {
        logIn(me);
        MyProfileActivity profile = start(MyProfileActivity.class, new Intent(context(), MyProfileActivity.class).putExtra("from", "my"));
        // Waits until my name is shown, so the profile has loaded before any entry is clicked.
        waitFor("my profile", () -> text(profile, R.id.txt_profile_name).equals(me.getData().getName()));
        return profile;
    }

    private static FriendsActivity openList(AuthData me, int entry) {
        MyProfileActivity profile = openMyProfile(me);
        profile.findViewById(entry).performClick();
        return start(FriendsActivity.class, nextStarted(profile));
    }

    private static FriendsActivity openFrom(FriendsActivity list, int entry) {
        list.findViewById(entry).performClick();
        return start(FriendsActivity.class, nextStarted(list));
    }

    private static int rows(Activity list) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) list.findViewById(R.id.rv_friends)).getAdapter();
        // Returns -1 while no adapter is attached, so "not loaded yet" stays distinct from an
        // empty list of 0.
        return adapter == null ? -1 : adapter.getItemCount();
    }

    private static View row(Activity list, int position) {
        RecyclerView rv = list.findViewById(R.id.rv_friends);
        // Scrolling first lets a far position fall inside the 720x1600 layout, so its view holder
        // exists; otherwise findViewHolderForAdapterPosition can return null.
        rv.scrollToPosition(position);
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 1600);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void waitForStrip(Activity list) {
        waitFor("request strip", () -> list.findViewById(R.id.ll_friend_request).getVisibility() == View.VISIBLE);
    }

    private static ProfileForBlockedFollowFollowersActivity openFriend(Intent intent, String name) {
        ProfileForBlockedFollowFollowersActivity friend = start(ProfileForBlockedFollowFollowersActivity.class, intent);
        waitFor("friend's profile", () -> text(friend, R.id.txt_profile_name).equals(name));
        return friend;
    }

    private static void clickAndWait(Activity activity, int click, int watch, String expected) {
        activity.findViewById(click).performClick();
        // The expected text doubles as the wait's label, and the wait holds once the watched view
        // shows exactly that text.
        waitFor(expected, () -> text(activity, watch).equals(expected));
    }

    /** J25: my followers, the received-requests strip, removing a follower. */
    @Test
    public void followersListAndRemovingAFollower() throws Exception {
        AuthData me = signUp("Rita Receiver", 4), fan = signUp("Fred Follower", 3), asker = signUp("Ann Asker", 3);
        follow(fan, me);
        // The asker only sends a request that stays pending, so the strip counts 1 and the
        // followers list holds only Fred.
        request(asker, me);
        FriendsActivity list = openList(me, R.id.ll_profile_followers);
        waitForStrip(list);
        assertEquals("1", text(list, R.id.tv_friend_request_count));
        View row = row(list, 0);
        assertEquals("Fred Follower", text(row.findViewById(R.id.tv_friends_name)));
        // Removing goes through a confirmation dialog, which is taken as the latest one shown.
        row.findViewById(R.id.img_remove_friend).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Remove", text(dialog.findViewById(R.id.tv_user_option_remove)));
        dialog.findViewById(R.id.tv_user_option_remove).performClick();
        waitFor("empty followers", () -> list.findViewById(R.id.tv_friends_empty).getVisibility() == View.VISIBLE);
        assertEquals("No followers yet", text(list, R.id.tv_friends_empty));
        assertTrue(profile(me).getFollower().isEmpty());
    }

    /** J26: the users I follow, unfollowing one. */
    @Test
    public void followingListAndUnfollowing() throws Exception {
        AuthData me = signUp("Uma Unfollow", 3), star = signUp("Sam Star", 2);
        follow(me, star);
        FriendsActivity list = openList(me, R.id.ll_profile_following);
        View row = row(list, 0);
        assertEquals("Sam Star", text(row.findViewById(R.id.tv_friends_name)));
        assertEquals("Following", text(row.findViewById(R.id.tv_friends_option)));
        row.findViewById(R.id.tv_friends_option).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Unfollow", text(dialog.findViewById(R.id.tv_user_option_remove)));
        dialog.findViewById(R.id.tv_user_option_remove).performClick();
        waitFor("empty following", () -> list.findViewById(R.id.tv_friends_empty).getVisibility() == View.VISIBLE);
        assertEquals("No following users yet", text(list, R.id.tv_friends_empty));
        assertTrue(profile(me).getFollowing().isEmpty());
    }

    /** J27a, J27b: cancelling a sent request, approving a received one. */
    @Test
    public void sentAndReceivedRequests() throws Exception {
        AuthData me = signUp("Reqa Requests", 4), wanted = signUp("Wendy Wanted", 2), asker = signUp("Abe Asker", 3);
        request(me, wanted);
        request(asker, me);
        FriendsActivity following = openList(me, R.id.ll_profile_following);
        waitForStrip(following);
        FriendsActivity sent = openFrom(following, R.id.ll_friend_request);
        View row = row(sent, 0);
        assertEquals("Wendy Wanted", text(row.findViewById(R.id.tv_friends_name)));
        assertEquals("Cancel Request", text(row.findViewById(R.id.tv_friends_option)));
        // Cancelling a sent request goes through respondRequestApi, so failing it must leave the
        // row in place, which the count of 1 checks.
        errorPage("respondRequestApi");
        row.findViewById(R.id.tv_friends_option).performClick();
        waitForToast("the failed cancel", SOMETHING_WRONG);
        assertEquals(1, rows(sent));
        serverAnswersJson();
        row.findViewById(R.id.tv_friends_option).performClick();
        waitFor("sent request cancelled", () -> rows(sent) == 0);
        assertTrue(requests(me, "sent").isEmpty());

        // The followers list is opened fresh from my profile, not reused from the sent-requests
        // screen.
        FriendsActivity followers = openList(me, R.id.ll_profile_followers);
        waitForStrip(followers);
        FriendsActivity received = openFrom(followers, R.id.ll_friend_request);
        row = row(received, 0);
        assertEquals("Abe Asker", text(row.findViewById(R.id.tv_friends_name)));
        assertEquals("Approve", text(row.findViewById(R.id.tv_friends_option)));
        row.findViewById(R.id.tv_friends_option).performClick();
        // Once the only request is approved, the list shows its empty text "No Request Found".
        waitFor("request approved", () -> text(received, R.id.tv_friends_empty).equals("No Request Found"));
        assertEquals(asker.getData().getId(), profile(me).getFollower().get(0).getSender_id());
    }

    /** J27c: discovering users from the following screen and sending one a request. */
    @Test
    public void discoversUsersAndSendsARequest() throws Exception {
        AuthData me = signUp("Dora Discover", 3), artist = signUp("Dex Discovered", 2);
        FriendsActivity following = openList(me, R.id.ll_profile_following);
        // The failure is set before the users screen opens, so its first load fails; the screen is
        // then opened again from the same following list.
        errorPage("GetUserListApi");
        openFrom(following, R.id.iv_friends_add);
        waitForToast("the failed users list", SOMETHING_WRONG);
        serverAnswersJson();
        FriendsActivity users = openFrom(following, R.id.iv_friends_add);
        waitFor("users", () -> rows(users) > 0);
        // The artist's position is searched for because the list also holds other users; if the
        // artist is missing, found stays -1 and row() fails.
        int found = -1;
        for (int i = 0; i < users.getUsers().size(); i++) {
            if (users.getUsers().get(i).getId().equals(artist.getData().getId())) found = i;
        }
        final int position = found;
        assertEquals("Follow", text(row(users, position).findViewById(R.id.tv_friends_option)));
        row(users, position).findViewById(R.id.tv_friends_option).performClick();
        // The row is fetched again on each poll, because rebinding can replace the view that was
        // clicked.
        waitFor("pending", () -> text(row(users, position).findViewById(R.id.tv_friends_option)).equals("Pending"));
        assertEquals(artist.getData().getId(), requests(me, "sent").get(0).getReceiver_id());
    }

    /** J28: a followed friend's profile from the following list: unfollow, block, unblock, follow, cancel. */
    @Test
    public void friendsProfileFromTheFollowingList() throws Exception {
        AuthData me = signUp("Pia Profile", 3), friend = signUp("Finn Friend", 2);
        follow(me, friend);
        FriendsActivity list = openList(me, R.id.ll_profile_following);
        row(list, 0).performClick();
        ProfileForBlockedFollowFollowersActivity p = openFriend(nextStarted(list), "Finn Friend");
        assertEquals("Following", text(p, R.id.tv_profile_follow));
        clickAndWait(p, R.id.ll_profile_follow, R.id.tv_profile_follow, "Follow");
        assertTrue(profile(me).getFollowing().isEmpty());
        clickAndWait(p, R.id.tv_profile_block, R.id.tv_profile_block, "Unblock");
        assertEquals(friend.getData().getId(), blocked(me).get(0).getId());
        clickAndWait(p, R.id.tv_profile_block, R.id.tv_profile_block, "Block");
        assertTrue(blocked(me).isEmpty());
        // Following again only creates a pending request, so the button shows "Cancel Request"
        // instead of "Following".
        clickAndWait(p, R.id.ll_profile_follow, R.id.tv_profile_follow, "Cancel Request");
        assertEquals(1, requests(me, "sent").size());
        p.findViewById(R.id.ll_profile_follow).performClick();
        // Cancelling from this screen finishes it, which the wait checks.
        waitFor("request cancelled", p::isFinishing);
        assertTrue(requests(me, "sent").isEmpty());
    }

    /** J28: a follower's profile from the followers list: follow back, then cancel that request. */
    @Test
    public void followersProfileFollowBackAndCancel() throws Exception {
        AuthData me = signUp("Ola Owner", 2), fan = signUp("Fay Fan", 3);
        follow(fan, me);
        FriendsActivity list = openList(me, R.id.ll_profile_followers);
        row(list, 0).performClick();
        ProfileForBlockedFollowFollowersActivity p = openFriend(nextStarted(list), "Fay Fan");
        clickAndWait(p, R.id.ll_profile_follow, R.id.tv_profile_follow, "Cancel Request");
        assertEquals(fan.getData().getId(), requests(me, "sent").get(0).getReceiver_id());
        p.findViewById(R.id.ll_profile_follow).performClick();
        waitFor("request cancelled", p::isFinishing);
        assertTrue(requests(me, "sent").isEmpty());
    }

    /** J28: a friend's profile opened on a request still pending: its Cancel Request cancels that request. */
    @Test
    public void pendingRequestCancelledFromTheProfile() throws Exception {
        AuthData me = signUp("Penny Pending", 3), star = signUp("Stan Starred", 2);
        FriendData pending = request(me, star);
        logIn(me);
        // The screen is opened on the pending request itself, passed as the FriendData extra with
        // from set to "FriendData".
        Intent intent = new Intent(context(), ProfileForBlockedFollowFollowersActivity.class)
                .putExtra("FriendData", pending).putExtra("from", "FriendData").putExtra("listType", "following");
        ProfileForBlockedFollowFollowersActivity p = openFriend(intent, "Stan Starred");
        assertEquals("Cancel Request", text(p, R.id.tv_profile_follow));
        errorPage("respondRequestApi");
        p.findViewById(R.id.ll_profile_follow).performClick();
        waitForToast("the failed cancel", SOMETHING_WRONG);
        // A failed cancel leaves the profile open.
        assertFalse(p.isFinishing());
        serverAnswersJson();
        p.findViewById(R.id.ll_profile_follow).performClick();
        waitFor("request cancelled", p::isFinishing);
        assertTrue(requests(me, "sent").isEmpty());
    }

    /** J29: the artist's profile from an art card: unfollow, block, follow again and cancel. */
    @Test
    public void artistProfileFromAnArtCard() throws Exception {
        AuthData me = signUp("Ari Admirer", 3), artist = signUp("Vera Painter", 2);
        follow(me, artist);
        // The artist uploads an art with a three-byte image so the admirer's art list has an entry
        // whose user data can open the profile.
        api().AddArtApi(new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("title", "Sea")
                .addFormDataPart("category", "1").addFormDataPart("size", "1")
                .addFormDataPart("image", "sea.jpg", RequestBody.create(MediaType.parse("image/jpeg"), new byte[]{1, 2, 3}))
                .build(), bearer(artist)).execute();
        logIn(me);
        ArtData art = api().GetUserArtListApi(bearer(me), "0").execute().body().getData().get(0);
        Intent intent = new Intent(context(), ProfileForBlockedFollowFollowersActivity.class)
                .putExtra("userData", art.getUserdata()).putExtra("from", "artLis").putExtra("listType", "profile");
        ProfileForBlockedFollowFollowersActivity p = openFriend(intent, "Vera Painter");
        // The count shows 1, from the single follow set up above.
        assertEquals("1", text(p, R.id.txt_follow_count));
        assertEquals("Following", text(p, R.id.tv_profile_follow));
        clickAndWait(p, R.id.ll_profile_follow, R.id.tv_profile_follow, "Follow");
        assertTrue(profile(me).getFollowing().isEmpty());
        clickAndWait(p, R.id.tv_profile_block, R.id.tv_profile_block, "Unblock");
        clickAndWait(p, R.id.tv_profile_block, R.id.tv_profile_block, "Block");
        clickAndWait(p, R.id.ll_profile_follow, R.id.tv_profile_follow, "Cancel Request");
        assertEquals(artist.getData().getId(), requests(me, "sent").get(0).getReceiver_id());
        p.findViewById(R.id.ll_profile_follow).performClick();
        waitFor("request cancelled", p::isFinishing);
        assertTrue(requests(me, "sent").isEmpty());
    }

    /** J30: the blocked users list and unblocking one. */
    @Test
    public void blockedUsersListAndUnblocking() throws Exception {
        AuthData me = signUp("Bea Blocker", 3), gil = signUp("Gil Blocked", 2), hal = signUp("Hal Blocked", 2);
        api().blockUserApi(bearer(me), gil.getData().getId()).execute();
        api().blockUserApi(bearer(me), hal.getData().getId()).execute();
        // Only the first opening of the blocked list fails; the list is then opened again through
        // my profile.
        errorPage("getBlockedUserListApi");
        FriendsActivity failed = openList(me, R.id.ll_profile_blocked);
        waitForToast("the failed blocked list", SOMETHING_WRONG);
        // After the failure the progress dialog must have been dismissed, not left showing.
        assertFalse(failed.getMDialog().isShowing());
        serverAnswersJson();
        FriendsActivity list = openList(me, R.id.ll_profile_blocked);
        waitFor("blocked users", () -> rows(list) == 2);
        View row = row(list, 0);
        // Hal, blocked second, appears in the first row.
        assertEquals("Hal Blocked", text(row.findViewById(R.id.tv_friends_name)));
        assertEquals("Unblock", text(row.findViewById(R.id.tv_friends_option)));
        row.findViewById(R.id.tv_friends_option).performClick();
        waitFor("list reloaded", () -> rows(list) == 1);
        // The toast names the user that was unblocked.
        assertEquals("Hal Blocked has been unblocked", ShadowToast.getTextOfLatestToast());
        assertEquals("Gil Blocked", text(row(list, 0).findViewById(R.id.tv_friends_name)));
        // Only Gil remains blocked on the server.
        assertEquals(gil.getData().getId(), blocked(me).get(0).getId());
    }
}
