/*
 * Drives the chat list and an open conversation against the test backend's socket.io server, with
 * a second, separate socket.io client playing the other user. The app's own singleton socket is
 * connected by online(), while client() opens an independent connection and logs it in as another
 * user. call() turns an emit into a blocking request by appending an Ack and polling until it
 * fires; say() builds on it to send a message. Each test signs users up, logs one in and calls
 * online() before starting a screen, because the screens expect an already connected socket.
 */
package com.app.arteills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.arteills.activities.ChatActivity;
import com.app.arteills.activities.UserChatListActivity;
import com.app.arteills.model.AuthData;
import com.app.arteills.utils.Constants;
import com.app.arteills.utils.SetListenEventsSingleListener;
import com.app.arteills.utils.SetListenEventsTypingListener;
import com.app.arteills.utils.SocketHelper;
import com.github.nkzawa.socketio.client.Ack;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** J32, J33: the chat list and a conversation over the socket.io stand-in. */
public class ChatTest extends AppTest {

    static String id(AuthData user) {
        return user.getData().getId();
    }

    /** The app's socket, connected as home (MainActivity.onResume) leaves it before a chat screen opens. */
    static void online() {
        // Connecting is asynchronous, so the next line polls until isConnect reports true.
        SocketHelper.INSTANCE.connectSocket(null);
        waitFor("the app's socket", SocketHelper.INSTANCE::isConnect);
    }

    /** Another user's own socket.io client, logged in to the chat. */
    static Socket client(String userId) throws Exception {
        // forceNew gives this client its own connection instead of sharing one with the app's
        // socket, so the two sides act as different users.
        IO.Options opts = new IO.Options();
        opts.forceNew = true;
        opts.transports = new String[] {"websocket"};
        Socket socket = IO.socket(Constants.SOCKET_URL, opts);
        socket.connect();
        waitFor("the other user's socket", socket::connected);
        // Blocks until the login ack arrives, so the returned socket is already logged in and its
        // messages are attributed to userId.
        call(socket, "login", userId);
        return socket;
    }

    /** Emits an event and waits for its ack; returns the ack's first argument as text. */
    static String call(Socket socket, String event, Object... args) {
        AtomicReference<String> answer = new AtomicReference<>();
        // The args are copied into an array one slot longer, and the Ack goes last because
        // socket.io treats a trailing Ack as the acknowledgement callback; call(s, "messages",
        // "5", "7") emits "5", "7", ack.
        Object[] all = Arrays.copyOf(args, args.length + 1);
        // The ack runs on the socket's thread, so the AtomicReference carries its reply back to
        // the polling test thread.
        all[args.length] = (Ack) reply -> answer.set(String.valueOf(reply[0]));
        socket.emit(event, all);
        // Polling on a non-null value means the method only returns once the server has
        // acknowledged the event.
        waitFor("the ack of " + event, () -> answer.get() != null);
        return answer.get();
    }

    /**
     * Sender and receiver ids are sent as numbers, so they must be numeric strings or parseInt
     * throws; the text goes out already URL-encoded, and the screens show it decoded, as
     * "Hi%20Lena" shows as "Hi Lena".
     */
    static void say(Socket socket, String from, String to, String urlEncodedText) throws Exception {
        call(socket, "message", new JSONObject().put("sender_id", Integer.parseInt(from))
                .put("receiver_id", Integer.parseInt(to)).put("message", urlEncodedText));
    }

    /** A row as the list shows it, after a layout pass of the list. */
    static View row(RecyclerView list, int position) {
        // Measuring at an exact 1080x1920 and laying out makes the RecyclerView bind its view
        // holders; without this pass findViewHolderForAdapterPosition returns null and the next
        // line fails.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** A chat listener that hands each call to the handler. */
    static SocketHelper.OnMessageReceiveListener listener(InvocationHandler handler) {
        // A dynamic proxy implements the listener interface and routes every interface method to
        // the handler, so a test can record calls and choose whether to forward them.
        return (SocketHelper.OnMessageReceiveListener) Proxy.newProxyInstance(ChatTest.class.getClassLoader(),
                new Class<?>[] {SocketHelper.OnMessageReceiveListener.class}, handler);
    }

    static int count(RecyclerView list) {
        // Returns 0 while no adapter is attached yet, so waitFor conditions can poll before the
        // screen has set one up.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    static Intent chatWith(AuthData other) {
        // The user id extra uses the literal key "ARG_USER_ID", while name and image use Constants
        // keys; the profile image is left empty.
        return new Intent(context(), ChatActivity.class).putExtra("ARG_USER_ID", id(other))
                .putExtra(Constants.ARG_USER_NAME, other.getData().getName()).putExtra(Constants.ARG_USER_PROFILE_IMAGE, "");
    }

    /** J32: another user's messages show as one conversation with its last message and unread count; a tap opens it. */
    @Test
    public void chatListShowsTheConversation() throws Exception {
        // Both messages are sent before me logs in, so they wait on the server as unread and the
        // list later shows an unread count of 2.
        AuthData me = signUp("Lena Lister", 3);
        AuthData bob = signUp("Bob Sender", 2);
        Socket other = client(id(bob));
        say(other, id(bob), id(me), "Hi%20Lena");
        say(other, id(bob), id(me), "Are%20you%20there%3F");
        other.disconnect();
        logIn(me);
        online();

        UserChatListActivity screen = start(UserChatListActivity.class);
        advance(200);
        RecyclerView list = screen.findViewById(R.id.recycler);
        // Waits for exactly one conversation row and a visible list, since the list loads
        // asynchronously after the screen starts.
        waitFor("the conversation", () -> count(list) == 1 && list.getVisibility() == View.VISIBLE);
        View conversation = row(list, 0);
        assertEquals("Bob Sender", text(conversation, R.id.txtUsername));
        assertEquals("Are you there?", text(conversation, R.id.txtLastMsg));
        assertEquals("2", text(conversation, R.id.txt_unread_msg_count));
        assertEquals(View.GONE, screen.findViewById(R.id.txtNoMessage).getVisibility());

        // A fresh client is needed because the first one was disconnected; this message arrives
        // live while the list is open.
        other = client(id(bob));
        say(other, id(bob), id(me), "Still%20here");
        waitFor("the new last message", () -> "Still here".equals(text(row(list, 0), R.id.txtLastMsg)));
        other.disconnect();
        // The private socket field is read by reflection to check that exactly one get_message
        // listener is registered after the live update.
        Field socket = SocketHelper.class.getDeclaredField("socket");
        socket.setAccessible(true);
        assertEquals("get_message listeners", 1, ((Socket) socket.get(SocketHelper.INSTANCE)).listeners("get_message").size());

        // The row captured before the live update still opens the chat when clicked.
        conversation.performClick();
        Intent opened = nextStarted(screen);
        assertEquals(ChatActivity.class.getName(), startedClass(opened));
        assertEquals(id(bob), opened.getStringExtra("ARG_USER_ID"));
        assertEquals("Bob Sender", opened.getStringExtra(Constants.ARG_USER_NAME));
    }

    /** J33: a typed message is sent, shown and stored for the other user; the other user's reply arrives in the open chat. */
    @Test
    public void chatSendsAndReceives() throws Exception {
        AuthData me = signUp("Ada Chatter", 2);
        AuthData bob = signUp("Bob Replier", 3);
        Socket other = client(id(bob));
        logIn(me);
        online();

        ChatActivity chat = start(ChatActivity.class, chatWith(bob));
        assertEquals("Bob Replier", text(chat.getWindow().getDecorView(), R.id.textChatName));
        RecyclerView list = chat.findViewById(R.id.chatlist);
        // Gives the screen time to load its history before a message is typed.
        advance(1000);
        EditText input = chat.findViewById(R.id.chat_send);
        // Space and ampersand are in the text so the stored body shows how it is encoded: "Hi Bob
        // & co" is stored as "Hi%20Bob%20%26%20co".
        input.setText("Hi Bob & co");
        chat.findViewById(R.id.chat_img_send).performClick();
        // The wait needs both the new row and an emptied input, so it holds only after the send
        // has gone through.
        waitFor("the sent message", () -> count(list) == 1 && input.getText().length() == 0);
        assertEquals("Hi Bob & co", text(row(list, 0), R.id.txt_message_right));
        assertTrue(call(other, "messages", id(bob), id(me)).contains("\"body\":\"Hi%20Bob%20%26%20co\""));

        say(other, id(bob), id(me), "Hello%20Ada");
        waitFor("Bob's reply", () -> count(list) == 2);
        // The reply lands at position 1 in the left-hand bubble, after the sent message in the
        // right-hand bubble at position 0.
        assertEquals("Hello Ada", text(row(list, 1), R.id.txt_message_left));
        other.disconnect();
    }

    /** J33: the typing status the other side sends with sendTypingEvent reaches the open chat's listener. */
    @Test
    public void typingStatusReachesTheOpenChat() throws Exception {
        AuthData me = signUp("Tia Typist", 2);
        AuthData bob = signUp("Bob Typist", 3);
        logIn(me);
        online();
        ChatActivity chat = start(ChatActivity.class, chatWith(bob));
        List<Boolean> typing = new CopyOnWriteArrayList<>();
        // The proxy records the first argument of each onTyping call and forwards every call to
        // the chat, so the screen keeps working while the test observes it.
        SocketHelper.INSTANCE.updateListener(listener((proxy, method, args) -> {
            if (method.getName().equals("onTyping")) {
                typing.add((Boolean) args[0]);
            }
            return method.invoke(chat, args);
        }));

        // The app's socket emits a typing event from bob to me, and the server routes it back to
        // me's listener.
        SocketHelper.INSTANCE.sendTypingEvent(id(bob), id(me), true);
        waitFor("the typing event", () -> !typing.isEmpty());
        // Exactly one event with status true must arrive.
        assertEquals(Collections.singletonList(true), typing);
    }

    /** J33: after the chat pauses and resumes, the other user's message still arrives in it. */
    @Test
    public void chatReceivesAfterResume() throws Exception {
        AuthData me = signUp("Rita Resumed", 2);
        AuthData bob = signUp("Bob Later", 3);
        Socket other = client(id(bob));
        logIn(me);
        online();
        // setup() runs create, start and resume, so the screen is already live before it is paused
        // and resumed.
        ActivityController<ChatActivity> screen = Robolectric.buildActivity(ChatActivity.class, chatWith(bob)).setup();
        advance(1000);
        screen.pause().resume();
        RecyclerView list = screen.get().findViewById(R.id.chatlist);
        say(other, id(bob), id(me), "Still%20there%3F");
        waitFor("Bob's message", () -> count(list) == 1);
        assertEquals("Still there?", text(row(list, 0), R.id.txt_message_left));
        other.disconnect();
    }

    /** J33: another contact's typing status and message stay out of the open chat with Bob (20) of me (10). */
    @Test
    public void anotherContactStaysOutOfTheChat() throws Exception {
        // This listener only records method names and returns null, forwarding nothing, so any
        // call at all makes the final assertion fail.
        List<String> heard = new CopyOnWriteArrayList<>();
        SocketHelper.INSTANCE.updateListener(listener((proxy, method, args) -> {
            heard.add(method.getName());
            return null;
        }));
        // The typing listener takes the other user first and me second ("20", "10"), while the
        // single-message listener below takes me first ("10", "20"); in both, the event comes from
        // user 30, so neither should reach the listener.
        new SetListenEventsTypingListener("20", "10").call(
                new JSONObject().put("sender_id", "30").put("receiver_id", "10").put("typingStatus", true).toString());
        new SetListenEventsSingleListener("10", "20").call(new JSONArray().put(
                new JSONObject().put("id", "5").put("user_id", "30").put("contact_id", "10").put("body", "Hi")).toString());
        assertEquals(Collections.emptyList(), heard);
    }
}
