/*
 * Robolectric tests of MapActivity and of another user's MyProfileActivity opened from a map
 * marker. openMap signs up two users, logs in, grants location and sets the last known position,
 * builds the activity, and captures the GoogleMap through getMapAsync. It then runs the main
 * looper and the clock until markers exist. The fields are filled by openMap, so it must run
 * before markerOf or any field is used. A marker is identified by the UserData in its tag.
 */
package com.app.arteills;

import static com.app.arteills.FriendsTest.api;
import static com.app.arteills.FriendsTest.requests;
import static com.app.arteills.FriendsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.app.arteills.activities.MapActivity;
import com.app.arteills.activities.MyProfileActivity;
import com.app.arteills.model.AuthData;
import com.app.arteills.model.UserData;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J18, J19, J21: the map of nearby users, following from a marker, another user's profile. */
public class MapTest extends AppTest {
    private AuthData me;
    private AuthData nora;
    private ActivityController<MapActivity> controller;
    private MapActivity map;
    private GoogleMap googleMap;

    /** Grants the location permissions and sets the device's last known position (Paris, where signUp puts users). */
    static void locate() {
        // Permissions are granted on the application before the activity starts, so its first
        // location request succeeds.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.8566);
        here.setLongitude(2.3522);
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    private void openMap() throws Exception {
        me = signUp("Mara Mapper", 3);
        nora = signUp("Nora Nearby", 2);
        logIn(me);
        locate();
        controller = Robolectric.buildActivity(MapActivity.class).setup();
        map = controller.get();
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> googleMap = m);
        // Runs queued main-looper work, then advances the clock by 200 so delayed work can run
        // before the poll.
        shadowOf(Looper.getMainLooper()).idle();
        advance(200);
        waitFor("markers", () -> googleMap != null && !googleMap.getMarkers().isEmpty());
    }

    private Marker markerOf(AuthData user) {
        for (Marker marker : googleMap.getMarkers()) {
            // Every marker's tag must be a UserData; the match is by user id, and a missing user
            // fails with their name.
            if (((UserData) marker.getTag()).getId().equals(user.getData().getId())) return marker;
        }
        throw new AssertionError("no marker for " + user.getData().getName());
    }

    /** J18: one marker per nearby user the backend returns. */
    @Test
    public void showsOneMarkerPerNearbyUser() throws Exception {
        // With invalid image data no longer allowed, the three-byte profile picture given to this
        // user cannot decode, so the test checks their marker still appears.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        AuthData blurry = signUp("Bea Blurry", 2);
        api().UpdateProfileApi(new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("profile_pic", "blurry.jpg", RequestBody.create(MediaType.parse("image/jpeg"), new byte[]{1, 2, 3}))
                .build(), bearer(blurry)).execute();
        openMap();
        // The marker count must equal the size of the backend's list for the same coordinates.
        assertEquals(api().GetMapListApi("48.8566", "2.3522", bearer(me)).execute().body().getData().size(), googleMap.getMarkers().size());
        markerOf(nora);
        markerOf(blurry);
    }

    /** J18: leaving the map stops its location updates. */
    @Test
    public void leavingTheMapStopsLocationUpdates() throws Exception {
        openMap();
        LocationManager locationManager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        // A location listener is registered while the map is open and none remain after pause,
        // stop and destroy.
        assertFalse(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        controller.pause().stop().destroy();
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    /** J18: the loading dialog ends when there is no position, nobody near, or the list fails. */
    @Test
    public void loadingEndsWithoutUsersToShow() throws Exception {
        // Three cases run in order: permission granted but no known position, a position with
        // nobody near, and a position whose list answer is the error page. Each uses a fresh
        // activity.
        logIn(signUp("Lone Looker", 3));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        waitForLoading();
        Location far = new Location(LocationManager.GPS_PROVIDER);
        far.setLatitude(-54.8);
        far.setLongitude(-68.3);
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, far);
        waitForLoading();
        locate();
        errorPage("GetMapListApi");
        waitForLoading();
    }

    private static void waitForLoading() {
        start(MapActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        advance(200);
        // The latest dialog right after start is taken to be the loading dialog.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor("the loading dialog to end", () -> !loading.isShowing());
    }

    /** J19: follow from the marker dialog, then cancel the request. */
    @Test
    public void followsAndCancelsFromTheMarkerDialog() throws Exception {
        openMap();
        // Clicking the marker opens the detail dialog with the user's name and a follow option.
        googleMap.clickMarker(markerOf(nora));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Nora Nearby", text(dialog.findViewById(R.id.tv_markerdetail_name)));
        TextView option = dialog.findViewById(R.id.tv_markerdetail_option);
        assertEquals("Follow", text(option));
        // A failed send shows the fallback toast and leaves the option on "Follow". The next click
        // succeeds, and a click on "Cancel Request" withdraws the request.
        errorPage("sendRequestApi");
        option.performClick();
        waitForToast("the failed request", SOMETHING_WRONG);
        assertEquals("Follow", text(option));
        serverAnswersJson();
        option.performClick();
        waitFor("request sent", () -> text(option).equals("Cancel Request"));
        assertEquals("Follow request sent to Nora Nearby", ShadowToast.getTextOfLatestToast());
        assertEquals(nora.getData().getId(), requests(me, "sent").get(0).getReceiver_id());
        option.performClick();
        waitFor("request cancelled", () -> text(option).equals("Follow"));
        assertTrue(requests(me, "sent").isEmpty());
    }

    /** J21: another user's profile from the marker dialog, following them, the user handed back to the map. */
    @Test
    public void opensAnotherUsersProfileAndFollows() throws Exception {
        openMap();
        googleMap.clickMarker(markerOf(nora));
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_markerdetail_main).performClick();
        // The profile is started with the intent the map fired, so it opens for the marker's user.
        MyProfileActivity profile = start(MyProfileActivity.class, nextStarted(map));
        assertEquals("Nora Nearby", text(profile, R.id.txt_profile_name));
        // Another user's profile hides the logout row.
        assertEquals(View.GONE, profile.findViewById(R.id.ll_profile_logout).getVisibility());
        TextView follow = profile.findViewById(R.id.tv_profile_follow);
        assertEquals("Follow", text(follow));
        follow.performClick();
        waitFor("request sent", () -> text(follow).equals("Cancel Request"));
        assertEquals(nora.getData().getId(), requests(me, "sent").get(0).getReceiver_id());
        profile.findViewById(R.id.iv_profile_back).performClick();
        // Back returns RESULT_OK with the user's data, whose first connection now carries the
        // app's pending status string "pendding".
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        Intent result = shadowOf(profile).getResultIntent();
        assertEquals("pendding", result.<UserData>getParcelableExtra("userData").getConnections().get(0).getStatus());
    }
}
