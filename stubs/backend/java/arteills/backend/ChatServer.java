/* Stands in for the Arteills app's backend: the chat socket.io server on 127.0.0.1:3800 (netty-socketio) for the
 * events of com.app.arteills.utils.SocketHelper: login, conversation_users, messages, message, typing and
 * mark_messages_read. Each user's sockets join the room named by the user's id. Users are the REST users. */
package arteills.backend;

import arteills.backend.Store.Message;
import arteills.backend.Store.User;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ChatServer {

    private final Store store;
    private final SocketIOServer server;

    ChatServer(Store store) {
        this.store = store;
        Configuration config = new Configuration();
        config.setHostname(Backend.HOST);
        config.setPort(Backend.SOCKET_PORT);
        config.getSocketConfig().setReuseAddress(true);
        server = new SocketIOServer(config);

        // login(userId): join the user's room; ack {user_id, room, name}
        server.addEventListener("login", String.class, (client, userId, ack) -> {
            client.joinRoom(userId);
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("user_id", userId);
            answer.put("room", userId);
            synchronized (store) {
                User u = store.user(userId);
                answer.put("name", u == null ? null : u.name);
            }
            ack.sendAckData(answer);
        });

        // conversation_users(userId): ack [MesseageListModel]
        server.addEventListener("conversation_users", String.class, (client, userId, ack) -> {
            List<Map<String, Object>> list;
            synchronized (store) {
                list = store.conversations(Integer.parseInt(userId.trim()));
            }
            ack.sendAckData((Object) list);
        });

        // messages(senderId, receiverId): ack [MessageModel], the two users' history, oldest first
        server.addMultiTypeEventListener("messages", (client, args, ack) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (store) {
                for (Message m : store.conversation(Integer.parseInt(args.get(0).toString().trim()),
                        Integer.parseInt(args.get(1).toString().trim()))) {
                    list.add(store.messageJson(m));
                }
            }
            ack.sendAckData((Object) list);
        }, String.class, String.class);

        // message({sender_id, receiver_id, message}): store it, ack the stored MessageModel, get_message to the receiver
        server.addEventListener("message", Map.class, (client, data, ack) -> {
            Message m = new Message();
            Map<String, Object> stored;
            synchronized (store) {
                m.id = store.newId();
                m.userId = Integer.parseInt(String.valueOf(data.get("sender_id")).trim());
                m.contactId = Integer.parseInt(String.valueOf(data.get("receiver_id")).trim());
                m.body = String.valueOf(data.get("message"));
                m.createdAt = Store.now();
                store.messages.add(m);
                stored = store.messageJson(m);
            }
            ack.sendAckData(stored);
            Map<String, Object> event = new LinkedHashMap<>(stored);
            event.put("sender_id", String.valueOf(m.userId));
            event.put("receiver_id", String.valueOf(m.contactId));
            server.getRoomOperations(String.valueOf(m.contactId)).sendEvent("get_message", event);
        });

        // typing({sender_id, receiver_id, "typingStatus "}): forwarded as sent to the receiver's room
        server.addEventListener("typing", Map.class, (client, data, ack) -> {
            server.getRoomOperations(String.valueOf(data.get("receiver_id"))).sendEvent("typing", data);
            ack.sendAckData(data);
        });

        // mark_messages_read(senderOfTheMessages, reader): the reader has read what the other user sent
        server.addMultiTypeEventListener("mark_messages_read", (client, args, ack) -> {
            int from = Integer.parseInt(args.get(0).toString().trim());
            int reader = Integer.parseInt(args.get(1).toString().trim());
            int count = 0;
            synchronized (store) {
                for (Message m : store.messages) {
                    if (m.userId == from && m.contactId == reader && m.readAt == null) {
                        m.readAt = Store.now();
                        count++;
                    }
                }
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("sender_id", String.valueOf(from));
            answer.put("receiver_id", String.valueOf(reader));
            answer.put("read_count", count);
            ack.sendAckData(answer);
        }, String.class, String.class);
    }

    void start() {
        server.start();
    }

    void stop() {
        server.stop();
    }
}
