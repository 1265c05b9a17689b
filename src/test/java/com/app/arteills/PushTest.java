/*
 * Robolectric tests start the push services directly with intents and read back what the shadow
 * NotificationManager recorded. push wraps a body for MyFirebaseMessagingServiceNew and returns
 * every notification posted so far, so counts add up within a test. open fires a notification's
 * content PendingIntent and follows it through SplashActivity and MainActivity to the screen home
 * opens. Native graphics mode lets bitmaps really decode, which the large-icon check needs.
 */
package com.app.arteills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.app.arteills.activities.ChatActivity;
import com.app.arteills.activities.MainActivity;
import com.app.arteills.activities.NotificationActivity;
import com.app.arteills.activities.SplashActivity;
import com.app.arteills.activities.UserChatListActivity;
import com.app.arteills.firebase.MyFirebaseMessagingService;
import com.app.arteills.firebase.MyFirebaseMessagingServiceNew;
import com.app.arteills.model.AuthData;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** J34: push messages. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushTest extends AppTest {

    /**
     * create and then startCommand delivers the intent with its "body" extra to the service. The
     * list returned holds all posted notifications, not only the new one.
     */
    private static List<Notification> push(String body) {
        Robolectric.buildService(MyFirebaseMessagingServiceNew.class, new Intent().putExtra("body", body)).create().startCommand(0, 1);
        return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Taps the notification and follows splash and home; returns the screen home opens. */
    private static String open(Notification notification) throws Exception {
        // Clearing the queue first makes the next started activity the one the tap launched.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        notification.contentIntent.send();
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), startedClass(tap));
        // Splash is started with the tap's intent and must route to home.
        Intent home = nextStarted(start(SplashActivity.class, tap));
        assertEquals(MainActivity.class.getName(), startedClass(home));
        MainActivity main = start(MainActivity.class, home);
        // advance(1000) lets MainActivity's pending work run before its next started screen is
        // read.
        advance(1000);
        return startedClass(nextStarted(main));
    }

    /** J34: a push posts a notification titled with the app name and with its large icon; a tap opens the notifications, or the chat list for a chat message. */
    @Test
    public void pushNotifiesAndRoutes() throws Exception {
        logIn(signUp("Pia Pushed", 3));
        List<Notification> posted = push("Bob sent you a follow request");
        assertEquals(1, posted.size());
        Notification follow = posted.get(0);
        assertEquals(context().getString(R.string.app_name), follow.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Bob sent you a follow request", follow.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The decoded large icon is non-null only because of the native graphics mode set on the
        // class.
        assertNotNull("notifica decodes as the large icon", follow.getLargeIcon());
        assertEquals(NotificationActivity.class.getName(), open(follow));

        posted = push("You have new message");
        // The follow notification is still posted, so there are two. Their order in the list is
        // not relied on: the chat one is picked by identity.
        assertEquals(2, posted.size());
        Notification chat = posted.get(0) == follow ? posted.get(1) : posted.get(0);
        assertEquals(UserChatListActivity.class.getName(), open(chat));
    }

    /** J34: no notification while a chat screen is open. */
    @Test
    public void noPushWhileAChatIsOpen() throws Exception {
        AuthData me = signUp("Cleo Chatting", 2);
        logIn(me);
        // Both checks push while a chat screen is in front: first the chat list, then a
        // conversation with another account.
        start(UserChatListActivity.class);
        assertEquals(0, push("You have new message").size());
        start(ChatActivity.class, ChatTest.chatWith(signUp("Dan Writing", 3)));
        assertEquals(0, push("You have new message").size());
    }

    /** J34: a push without the is_type entry, data only or with a notification body, still posts its notification. */
    @Test
    public void pushWithoutTypeNotifies() throws Exception {
        // The task list is made to report MainActivity on top, not a chat screen, so the open-chat
        // check does not stop these notifications.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(context(), MainActivity.class);
        shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        // This is a data-only message that carries just a "message" extra.
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent().putExtra("message", "Hi")).create().startCommand(0, 1);
        // "gcm.notification.body" is the extra Firebase uses for a notification payload's body.
        // This one also carries a user_id.
        Robolectric.buildService(MyFirebaseMessagingService.class,
                new Intent().putExtra("gcm.notification.body", "Hello").putExtra("user_id", "7")).create().startCommand(0, 1);
        // Each of the two starts must post its own notification.
        assertEquals(2, shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());
    }
}
