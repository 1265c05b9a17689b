/*
 * Robolectric tests of NotificationActivity, borrowing ChatTest's list helpers. Follow requests
 * sent by new users create the notifications. The test lists them, deletes one, then deletes all,
 * and held confirms through the backend that each delete reached the server. A second test checks
 * that an error page for the list gives the fallback toast.
 */
package com.app.arteills;

import static com.app.arteills.ChatTest.count;
import static com.app.arteills.ChatTest.row;
import static com.app.arteills.ChatTest.text;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.app.arteills.activities.NotificationActivity;
import com.app.arteills.model.AuthData;
import com.app.mia.webservices.APIHandler;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J31: notifications. */
public class NotificationTest extends AppTest {

    private static int held(AuthData user) throws Exception {
        return APIHandler.INSTANCE.getApiService().GetNotificationListApi(bearer(user)).execute().body().getData().size();
    }

    /** J31: follow requests show as notifications, newest first; one is deleted, then all are. */
    @Test
    public void listDeleteOneDeleteAll() throws Exception {
        AuthData me = signUp("Nora Notified", 2);
        // Bea's request is sent first and Cy's second, so Cy's notification is expected on top.
        for (String name : new String[] {"Bea Follower", "Cy Follower"}) {
            HashMap<String, String> params = new HashMap<>();
            params.put("receiver_id", ChatTest.id(me));
            params.put("flag", "follow");
            APIHandler.INSTANCE.getApiService().sendRequestApi(params, bearer(signUp(name, 3))).execute();
        }
        logIn(me);

        NotificationActivity screen = start(NotificationActivity.class);
        RecyclerView list = screen.findViewById(R.id.rv_notifications);
        waitFor("the notifications", () -> count(list) == 2);
        View newest = row(list, 0);
        assertEquals("Cy Follower sent you a follow request", text(newest, R.id.tv_notifications_msg));
        assertEquals("Cy Follower", text(newest, R.id.tv_notifications_name));
        assertEquals("Bea Follower sent you a follow request", text(row(list, 1), R.id.tv_notifications_msg));

        // A reload installs a new adapter, so the wait needs both a different adapter and one row;
        // count alone could pass on the old adapter.
        RecyclerView.Adapter<?> shown = list.getAdapter();
        newest.findViewById(R.id.img_cancel_notification).performClick();
        waitFor("the list reloaded", () -> list.getAdapter() != shown && count(list) == 1);
        assertEquals("Notification deleted", ShadowToast.getTextOfLatestToast());
        assertEquals("Bea Follower sent you a follow request", text(row(list, 0), R.id.tv_notifications_msg));
        assertEquals(1, held(me));

        screen.findViewById(R.id.iv_notifications_delete).performClick();
        // Delete all asks for confirmation; pressing the positive button performs it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With no notifications left, the empty text is shown and the list is hidden.
        waitFor("the empty list", () -> screen.findViewById(R.id.tv_notifications_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(0, held(me));
    }

    /** J31: a list answer that is an error page shows the app's fallback text. */
    @Test
    public void listErrorPage() throws Exception {
        logIn(signUp("Erin Errored", 2));
        errorPage("GetNotificationListApi");
        start(NotificationActivity.class);
        waitForToast("the fallback toast", SOMETHING_WRONG);
    }
}
