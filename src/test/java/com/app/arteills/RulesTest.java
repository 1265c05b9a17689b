/*
 * Tests check the helpers that the chat, notification and push features use: SocketHelper's
 * filtering by user pair, Pref's typed storage, TimeAgo's wording and ChatListAdapter's local-time
 * headers. Helpers shared from ChatTest (id, online, listener, row, text) create accounts and read
 * rendered rows. The time-zone test changes the JVM default and always restores it in finally, so
 * later tests are not affected.
 */
package com.app.arteills;

import static com.app.arteills.ChatTest.id;
import static com.app.arteills.ChatTest.online;
import static com.app.arteills.ChatTest.row;
import static com.app.arteills.ChatTest.text;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.arteills.adapter.ChatListAdapter;
import com.app.arteills.utils.Constants;
import com.app.arteills.utils.Pref;
import com.app.arteills.utils.SocketHelper;
import com.app.arteills.utils.TimeAgo;
import com.app.kinect.ui.model.MessageModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

/** The rules the chat, notification and push jobs rest on. */
public class RulesTest extends AppTest {

    /** J33: a chat's socket listener gets only the messages and typing of its own pair of users. */
    @Test
    public void socketKeepsToTheOpenConversation() throws Exception {
        String me = id(signUp("Mo Listener", 2)), bob = id(signUp("Bob Pair", 3)), cat = id(signUp("Cat Other", 3));
        online();
        SocketHelper socket = SocketHelper.INSTANCE;
        socket.screenOffListener();
        // The socket joins both my room and Cat's room, so it receives traffic for both.
        // setListenEvents then limits the listener to the me-Bob pair, which is what this test
        // checks.
        socket.joinRoom(me);
        socket.joinRoom(cat);
        socket.setListenEvents(me, bob);
        List<String> heard = new CopyOnWriteArrayList<>();
        // The proxy listener records only message bodies and typing flags and ignores every other
        // callback.
        SocketHelper.OnMessageReceiveListener listener = ChatTest.listener((proxy, method, args) -> {
            if (method.getName().equals("onReceiveSingleMessage")) {
                heard.add(((MessageModel) args[0]).getBody());
            } else if (method.getName().equals("onTyping")) {
                heard.add("typing " + args[0]);
            }
            return null;
        });
        socket.updateListener(listener);

        // The first argument is the sender. Cat to me, Bob to Cat and the two typing events for
        // those pairs fall outside the me-Bob pair and must not be heard. Bodies arrive still
        // encoded, exactly as sent.
        socket.sendMessage(cat, me, "from%20Cat", listener);
        socket.sendMessage(bob, cat, "Bob%20to%20Cat", listener);
        socket.sendTypingEvent(cat, me, true);
        socket.sendTypingEvent(bob, cat, true);
        socket.sendMessage(bob, me, "from%20Bob", listener);
        socket.sendTypingEvent(bob, me, true);
        // The wait ends at two events. The exact-list check below then catches any outside event
        // that arrived before them.
        waitFor("Bob's message and typing", () -> heard.size() >= 2);
        assertEquals(Arrays.asList("from%20Bob", "typing true"), heard);
    }

    /** Pref keeps Strings, Ints and Booleans by type, and gives the default when a key is unset or set to null. */
    @Test
    public void prefKeepsTypedValues() {
        Context c = context();
        // Before any write, each type returns its own default: "", 0 or false.
        assertEquals("", Pref.Companion.getValue(c, Constants.PREF_USERID, ""));
        assertEquals(0, Pref.Companion.getValue(c, Constants.PREF_ROLE, 0));
        assertEquals(false, Pref.Companion.getValue(c, "is_notify", false));
        Pref.Companion.setValue(c, Constants.PREF_USERID, "42");
        Pref.Companion.setValue(c, Constants.PREF_ROLE, 4);
        Pref.Companion.setValue(c, "is_notify", true);
        assertEquals("42", Pref.Companion.getValue(c, Constants.PREF_USERID, ""));
        assertEquals(4, Pref.Companion.getValue(c, Constants.PREF_ROLE, 0));
        assertEquals(true, Pref.Companion.getValue(c, "is_notify", false));
        // Writing null makes the key read back as the default again.
        Pref.Companion.setValue(c, Constants.PREF_USERID, null);
        assertEquals("", Pref.Companion.getValue(c, Constants.PREF_USERID, ""));
        // clearAll removes the stored keys, so the role falls back to 0.
        Pref.Companion.clearAll(c);
        assertEquals(0, Pref.Companion.getValue(c, Constants.PREF_ROLE, 0));
    }

    /** J32: the chat list's time-ago text. */
    @Test
    public void timeAgo() {
        // Each offset sits mid-range so the small delay before each call cannot cross a boundary.
        // For example, 30 s gives "just now", 90 s "a minute ago", 5 min 30 s "5 minutes ago", 90
        // min "an hour ago", 5 h 30 min "5 hours ago", 30 h "yesterday" and 3 days 1 h "3 days
        // ago".
        long now = System.currentTimeMillis(), minute = 60_000L, hour = 60 * minute, day = 24 * hour;
        assertEquals("just now", TimeAgo.Companion.getTime(now - 30_000L));
        assertEquals("a minute ago", TimeAgo.Companion.getTime(now - 90_000L));
        assertEquals("5 minutes ago", TimeAgo.Companion.getTime(now - 5 * minute - 30_000L));
        assertEquals("an hour ago", TimeAgo.Companion.getTime(now - 90 * minute));
        assertEquals("5 hours ago", TimeAgo.Companion.getTime(now - 5 * hour - 30 * minute));
        assertEquals("yesterday", TimeAgo.Companion.getTime(now - 30 * hour));
        assertEquals("3 days ago", TimeAgo.Companion.getTime(now - 3 * day - hour));
    }

    /** J33: a chat's day headers (Today, Yesterday, the date) and times follow the phone's time zone, not UTC. */
    @Test
    public void chatDayHeadersAndTimesAreLocal() {
        // The old default is saved and restored in finally, so other tests do not run in Tokyo
        // time.
        TimeZone saved = TimeZone.getDefault();
        // Tokyo is UTC+9 all year with no daylight saving, so the expected local times are fixed.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            // The timestamps use the ISO pattern with a literal Z and are formatted in UTC.
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            long now = System.currentTimeMillis();
            ArrayList<MessageModel> messages = new ArrayList<>();
            // In Tokyo, 10:00Z is 19:00 on 1 Mar, 16:30Z is 01:30 on 2 Mar, and 20:00Z is 05:00 on
            // 2 Mar, the same local day as the message before it. The last two entries are now
            // minus 24 h and now, which are yesterday and today locally.
            for (String at : new String[] {"2024-03-01T10:00:00.000Z", "2024-03-01T16:30:00.000Z", "2024-03-01T20:00:00.000Z",
                    utc.format(new Date(now - 24 * 3600_000L)), utc.format(new Date(now))}) {
                // Every message has the same sender, receiver and body, with the list index as its
                // id, so only the timestamp varies.
                messages.add(new MessageModel("" + messages.size(), "1", "2", "Hello", null, at, null));
            }
            RecyclerView list = new RecyclerView(context());
            list.setLayoutManager(new LinearLayoutManager(context()));
            list.setAdapter(new ChatListAdapter(context(), messages, "1", "2"));

            // null means the header is hidden because the message falls on the same local day as
            // the one before. The trailing spaces in "Yesterday " and "Today " are part of the
            // expected text.
            String[] headers = {"01 Mar 2024", "02 Mar 2024", null, "Yesterday ", "Today "};
            // Times are checked only for the three fixed dates, because the last two depend on the
            // current clock.
            String[] times = {"07:00 PM", "01:30 AM", "05:00 AM"};
            for (int i = 0; i < headers.length; i++) {
                View message = row(list, i);
                View header = message.findViewById(R.id.txt_message_time);
                assertEquals("header " + i, headers[i] == null ? View.GONE : View.VISIBLE, header.getVisibility());
                if (headers[i] != null) {
                    assertEquals(headers[i], text(message, R.id.txt_message_time));
                }
                if (i < times.length) {
                    assertEquals(times[i], text(message, R.id.txt_message_left_time));
                }
            }
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}
